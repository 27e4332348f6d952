/*
 * Decides whether to show a server-supplied welcome message and shows it as a full-screen,
 * non-cancelable dialog. initWMParams stores the activity, culture, app version and listener, and
 * clCheckWelcomeMessage then runs an AsyncTask: its background step fetches the message when
 * online and sets showPopup from the stored message ID, launch count and last-shown date, and
 * onPostExecute calls showDialog and notifies the listener. The activity, version, listener,
 * fetched model, showPopup flag and dialog are static, so every caller shares them. initWMParams
 * has to run first, because showDialog calls _context.isFinishing() and the background step reads
 * the stored ID through _context.
 */
package com.garvirio.welcomemessagelib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.model.CLModelWelcomeMessage;
import com.garvirio.corelib.persistance.WMPersistance;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.ws.CLGetWelcomeMessageWS;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WMManager {

    public static Activity _context;
    private String culture;
    static String app_version;
    static CLCoreDelegate WMListener;
    static CLModelWelcomeMessage modelInfo;

    /**
     * Result of the background decision, read in onPostExecute and cleared once the dialog has
     * been shown.
     */
    static boolean showPopup = false;

    private static WMManager instanceWmsgManager = null;
    /**
     * The single dialog currently on screen. showWelcomeMessage replaces it, and the dismiss
     * methods act on it.
     */
    static Dialog dialog;

    private WMManager(){}

    /**
     * Created lazily on the first call; after that the same instance is returned.
     */
    public static WMManager getInstance() {
        if(instanceWmsgManager == null)
            instanceWmsgManager = new WMManager();
        return  instanceWmsgManager;
    }


    /**
     * Dismisses any dialog that is still showing before building a new one, so at most one welcome
     * dialog is visible. The new dialog is shown only when the stored _context is not finishing.
     */
    public static void showDialog(CLModelWelcomeMessage model, Activity context) {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            WMsgPopupParams.getInstance().setContext(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = WMManager.showWelcomeMessage(context, model);
        if (dialog != null)
            if (!_context.isFinishing()) {
                dialog.show();
                // Runs after show so the size change is applied to the window that is already on
                // screen.
                doKeepDialog(dialog);
            }
    }

    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only the width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        //This makes the dialog take up the full width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);


    }


    /**
     * Also stores the new dialog in the static field that showDialog and the dismiss methods use.
     * Returns it unshown.
     */
    public static Dialog showWelcomeMessage(final Activity context, CLModelWelcomeMessage model) {


        // Devices on API 26 (Oreo) and newer get a separate dialog style.
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            dialog = new Dialog(context, R.style.WMDialogStyleOreo);
        }else
        {
            dialog = new Dialog(context, R.style.WelcomeMessageDialogStyle);
        }



        //setting custom layout to dialog
        dialog.setContentView(R.layout.mplus_popup_wm);
        // Together with setCanceledOnTouchOutside(false), neither the back key nor a tap outside
        // the dialog closes it; only the OK button does.
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = dialog.findViewById(R.id.wm_title);
        TextView content = dialog.findViewById(R.id.wm_content);

        Button ok = dialog.findViewById(R.id.wm_positive_button);
        title.setText(model.getWm_title());
        content.setText(model.getWm_message());
        ok.setText(model.getDismiss_btn_text());
        content.setMovementMethod(new ScrollingMovementMethod()); //to make the text scrollable

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the listener, so the listener sees the dialog
                // already closed.
                dialog.dismiss();
                if (WMListener != null) {
                    WMListener.WMPopupDismissed();
                }
            }
        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        System.out.println("addialogWidth finished  :  " + lp.width);
        System.out.println("addialogHeight finished  :  " + lp.height);

        return dialog;
    }


    public void initWMParams(Activity activity, String culture, String mAppVersion, CLCoreDelegate listener) {
        // initialize the welcome message params

        _context=activity;
        this.culture=culture;
        app_version=mAppVersion;
        WMListener=listener;


    }

    /**
     * The given activity supplies the application context for the network and persistence calls,
     * and it is also the dialog host passed to showDialog.
     */
    public void clCheckWelcomeMessage(final Activity activity) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
                // Reset on each run, so an offline device or a response without a message ends in
                // WMNoWMAvailable.
                showPopup = false;
                if (CLUtilities.getInstance().getStatusConnection(activity.getApplicationContext())) {
                    System.out.println("offline doInBackground  is onLigne *************");

                    modelInfo = CLGetWelcomeMessageWS.getInstance().getWelcomeM(activity.getApplicationContext(), culture, app_version);

                    try {
                        // Only a model whose has_wm equals "1" can lead to a popup. Any exception
                        // here is printed, and showPopup keeps whatever value it had reached.
                        if (modelInfo != null && (modelInfo.getHas_wm().equals("1"))) {

                            String ID = WMPersistance.getWMsgID(_context);


                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");

                            String todayTime = sdf.format(calendar.getTime());

                            String date = todayTime;


                            // A message ID different from the stored one is always shown, and it
                            // restarts both the launch count and the last-shown date.
                            if (!modelInfo.getWm_id().equals(ID)) {

                                showPopup = true;
                                WMPersistance.getInstance().saveLastLaunchPopup(date, activity.getApplicationContext());
                                WMPersistance.getInstance().saveLaunchCount(0, activity.getApplicationContext());

                            } else {
                                int nbr_launchApp = WMPersistance.getInstance().getLaunchCount(activity.getApplicationContext());
                                System.out.println("offline doInBackground  nbr_launchApp : " + nbr_launchApp + "   *************");

                                // Shows the popup once the stored launch count reaches
                                // wm_display_launch. For example, a threshold of 3 triggers when
                                // the count is 3 or more.
                                if (nbr_launchApp >= modelInfo.getWm_display_launch()) {

                                    showPopup = true;
                                    WMPersistance.getInstance().saveLaunchCount(0, activity.getApplicationContext());
                                    WMPersistance.getInstance().saveLastLaunchPopup(date, activity.getApplicationContext());
                                    WMPersistance.getInstance().saveLaunchCount(0, activity.getApplicationContext());
                                }
                                String date_lastLaunch = WMPersistance.getInstance().getLastLaunchPopup(activity.getApplicationContext());

                                Date today = WMDateUtils.getInstance().stringTodate(todayTime);
                                // A missing last-shown date means the popup is shown. Otherwise
                                // the popup is shown when at least wm_display_every days have
                                // passed, and only if that setting is positive; with a setting of
                                // 3 and a last display 4 days ago, 4 >= 3 shows it.
                                if (date_lastLaunch != null && date_lastLaunch.length() > 0) {
                                    int diffNbrDay = WMDateUtils.getInstance().differenceBetweenDateInDay(WMDateUtils.getInstance().stringTodate(date_lastLaunch), today);

                                    if (diffNbrDay >= modelInfo.getWm_display_every()
                                            && modelInfo.getWm_display_every() > 0) {
                                        showPopup = true;
                                        WMPersistance.getInstance().saveLastLaunchPopup(date, activity.getApplicationContext());
                                        WMPersistance.getInstance().saveLaunchCount(0, activity.getApplicationContext());
                                    }

                                } else {
                                    showPopup = true;
                                    WMPersistance.getInstance().saveLastLaunchPopup(date, activity.getApplicationContext());
                                    WMPersistance.getInstance().saveLaunchCount(0, activity.getApplicationContext());
                                }


                            }
                            // The current message ID is saved after every decision, so the next
                            // run compares against it.
                            WMPersistance.getInstance().saveWMsgID(modelInfo.getWm_id(),_context);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                System.out.println("offline doInBackground  return showPopup : " + showPopup + "   *************");

                if (showPopup && modelInfo != null) {
                    showDialog(modelInfo, activity);
                    showPopup=false;
                    if (WMListener != null) {
                        WMListener.WMPopupShown();
                    }
                }else {
                    if (WMListener != null) {
                        WMListener.WMNoWMAvailable();
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Any exception thrown by the dismiss is printed and swallowed.
     */
    public void dismissPopup() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
