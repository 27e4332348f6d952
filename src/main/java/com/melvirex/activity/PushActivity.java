package com.melvirex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.CustomPushCallBack;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.http.CLIResponseHttp;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.ws.CLGetURL;
import com.garvirio.push.MEPush;
import com.garvirio.pushlib.R;
import com.puch.statics.PublicMethod;
import com.puch.statics.Singleton;

import java.util.ArrayList;

public class PushActivity extends Activity {

    public static String ACTION = "action notification";
    AlertDialog dialogError = null;
    ProgressDialog getUrlProgress;
    Bundle extras = null;
    /**
     * Set true by the dismiss listener of dialoge and false by its show listener; being static, it
     * is shared by every instance of this activity, and onPause reads it to decide whether dialoge
     * is dropped.
     */
    public static boolean DialogIsDismiss;
    String url = "";
    public static Context context = null;
    /**
     * Set to the current instance in onCreate and onNewIntent; the web-service callbacks, the
     * handler and createAndShowAlertError show their dialogs on it, so once a newer instance has
     * set it they use that one.
     */
    public static Activity activity = null;
    /**
     * The push dialog currently held; onResume shows it again when it is not showing, and onPause
     * clears it only once the dismiss listener has reported it dismissed.
     */
    Dialog dialoge = null;
    /**
     * Callbacks post an empty message here instead of calling createAndShowAlertError directly, so
     * the error dialog is built on the looper of the thread that created the activity; any spinner
     * or earlier error dialog is dismissed and cleared first so only one error is up.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialogError != null)
                dialogError.dismiss();
            if (getUrlProgress != null)
                getUrlProgress.dismiss();
            getUrlProgress = null;
            dialogError = null;
            System.out.println("error showed before");
            createAndShowAlertError(activity, activity.getString(R.string.error_get_url));
            System.out.println("error showed after");
        }
    };
    private boolean isShown = false;

    @Override
    protected void onNewIntent(Intent intent) {
        // The new extras replace the stored ones, and the web-service callbacks read the field
        // when they run, so a callback still pending from an earlier push sees the new push's
        // message and title.
        extras = intent.getExtras();
        activity = this;
        // A serialized CLModelNotificationInfo under "push" is reported as opened before anything
        // is shown, even when there is no message to display.
        if (extras != null && extras.containsKey("push")) {
            CLMainCoreLManager.clRegisterOpenedNotification((CLModelNotificationInfo) extras.getSerializable("push"), activity);
        }

        // Nothing is shown unless a "message" string is present; most branches below also read
        // "title" with toString and so expect it to be present.
        if (extras != null && extras.getString("message") != null) {
            // autoPush stays false unless the extras carry the key; it only affects the alert
            // fallbacks, which run when shouldShowPopupPushNotif is set or the push was not
            // automatic.
            boolean autoPush = false;
            if (extras.containsKey("autoPush")) {
                autoPush = extras.getBoolean("autoPush");
            }
            if (extras.getString("at") == null) {
                // With no "at" action the push is a plain alert whose button uses the close
                // string; PublicMethod's alert is shown only when the interface returns null and
                // the fallback condition holds.
                dialoge = MEPush.mPushInterface.showAlertFlash(activity, getString(R.string.button_fermer), extras.getString("message").toString(),
                        extras.getString("title").toString());
                if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !autoPush)) {
                    dialoge = PublicMethod.getInstance().showAlertPush(activity, getString(R.string.button_fermer), extras.getString("message").toString(),
                            extras.getString("title").toString());
                }
            } else if (extras.getString("at").equals("c")) {
                // A custom push shows nothing here: the raw "payload" goes to the callback
                // registered with ForegroundManager, and is dropped when none is registered.
                CustomPushCallBack callback = ForegroundManager.get().getCustomPushCallBack();
                if (callback != null) {
                    callback.onCustomPushCallBack(extras.getString("payload"));
                }
            } else {
                if (extras.getString("at").equals("l")) {

                    // For a link, "tv" equal to "p" selects a confirmation dialog and any other
                    // value a modal link; the true passed to showAlertConfirmation below marks the
                    // link case, against false in the video branch.
                    if (extras.getString("tv").equals("p")) {

                        url = extras.getString("av");

                        // URLs without an http(s) scheme are resolved by the web service first
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            // An existing spinner is reused, so a second push arriving while a URL
                            // is still resolving does not stack another one; it is made
                            // non-cancelable so the user waits for onSuccess or onFailed.
                            if (getUrlProgress == null)
                                getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
                            getUrlProgress.setCancelable(false);
                            // A final copy is needed because the anonymous callback can capture
                            // only effectively final locals, and autoPush is reassigned above.
                            final boolean isautoPush = autoPush;
                            // Only the callbacks continue the flow from here; the rest of this
                            // method, including the listener setup at its end, runs before either
                            // of them.
                            CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url, new CLIResponseHttp() {

                                @Override
                                public void onSuccess(String sData) {
                                    // The whole success path is wrapped so an exception from
                                    // dismissing the spinner or building a dialog is printed
                                    // instead of leaving the callback.
                                    try {
                                        getUrlProgress.dismiss();
                                        getUrlProgress = null;
                                        // An answer that is itself not an http or https URL counts
                                        // as a failure and takes the same error path as onFailed.
                                        if (!sData.startsWith("http://") && !sData.startsWith("https://")) {
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            // The resolved address in sData, not the stored url
                                            // field, is what the dialog opens.
                                            dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, sData, extras.getString("message").toString(),
                                                    extras.getString("title").toString(), true, extras.getString("ab").toString());
                                            if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !isautoPush))
                                                dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, sData, extras.getString("message"),
                                                        extras.getString("title"), true, extras.getString("ab").toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessageKey, String errorMessage) {
                                    // The spinner may already be gone, for example after
                                    // onSaveInstanceState cleared the field, so it is checked
                                    // before dismissing; the error is then posted to the handler
                                    // rather than shown here.
                                    if (getUrlProgress != null)
                                        getUrlProgress.dismiss();
                                    getUrlProgress = null;
                                    handler.sendEmptyMessage(0);
                                }

                            });
                        } else {
                            // A URL that already has a scheme needs no request and goes straight
                            // to the confirmation dialog.
                            dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, url, extras.getString("message").toString(),
                                    extras.getString("title").toString(), true, extras.getString("ab").toString());
                            if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !autoPush))
                                dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, url, extras.getString("message"),
                                        extras.getString("title"), true, extras.getString("ab").toString());
                        }
                    } else {

                        url = extras.getString("av");

                        // Without the "p" variant the link opens as a modal; the interface reports
                        // with a boolean whether it handled it, and PublicMethod's modal is used
                        // only when that is false and shouldShowPopupPushNotif is set, autoPush
                        // not being consulted here.
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (getUrlProgress == null)
                                getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
                            getUrlProgress.setCancelable(false);
                            CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url, new CLIResponseHttp() {

                                @Override
                                public void onSuccess(String sData) {
                                    try {
                                        getUrlProgress.dismiss();
                                        getUrlProgress = null;
                                        // Same scheme check as the confirmation path: a
                                        // scheme-less answer is treated as an error.
                                        if (!sData.startsWith("http://") && !sData.startsWith("https://")) {
                                            handler.sendEmptyMessage(0);
                                        } else if (!MEPush.mPushInterface.showModalLink(activity, sData, extras.getString("message")))
                                            if (MEPush.shouldShowPopupPushNotif)
                                                PublicMethod.getInstance().showModalLink(activity, sData, extras.getString("message"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessageKey, String errorMessage) {
                                    if (getUrlProgress != null)
                                        getUrlProgress.dismiss();
                                    getUrlProgress = null;
                                    handler.sendEmptyMessage(0);
                                }

                            });
                        } else {
                            if (!MEPush.mPushInterface.showModalLink(activity, url, extras.getString("message")))
                                if (MEPush.shouldShowPopupPushNotif)
                                    PublicMethod.getInstance().showModalLink(activity, url, extras.getString("message"));
                        }
                    }

                } else if (extras.getString("at").equals("v")) {
                    // The video branch mirrors the link branch, passing false to
                    // showAlertConfirmation and using showModalVideo in place of showModalLink.
                    url = extras.getString("av");
                    if (extras.getString("tv").equals("p")) {

                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (getUrlProgress == null)
                                getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
                            getUrlProgress.setCancelable(false);
                            // Copied for the anonymous callback for the same reason as in the link
                            // branch.
                            final boolean isautoPush = autoPush;
                            CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url, new CLIResponseHttp() {

                                @Override
                                public void onSuccess(String sData) {
                                    try {
                                        getUrlProgress.dismiss();
                                        getUrlProgress = null;
                                        if (!sData.startsWith("http://") && !sData.startsWith("https://")) {
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, sData, extras.getString("message"),
                                                    extras.getString("title"), false, extras.getString("ab").toString());
                                            if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !isautoPush))
                                                dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, sData, extras.getString("message"),
                                                        extras.getString("title"), false, extras.getString("ab").toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessageKey, String errorMessage) {
                                    if (getUrlProgress != null)
                                        getUrlProgress.dismiss();
                                    getUrlProgress = null;
                                    handler.sendEmptyMessage(0);
                                }

                            });
                        } else {
                            // Direct confirmation dialog for a video URL that already has a
                            // scheme.
                            dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, url, extras.getString("message"),
                                    extras.getString("title"), false, extras.getString("ab").toString());
                            if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !autoPush))
                                dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, url, extras.getString("message"),
                                        extras.getString("title"), false, extras.getString("ab").toString());
                        }

                    } else {

                        url = extras.getString("av");

                        // Scheme-less video values are resolved the same way as links before the
                        // modal is shown.
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (getUrlProgress == null)
                                getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
                            getUrlProgress.setCancelable(false);
                            CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url, new CLIResponseHttp() {

                                @Override
                                public void onSuccess(String sData) {
                                    try {
                                        getUrlProgress.dismiss();
                                        getUrlProgress = null;
                                        if (!sData.startsWith("http://") && !sData.startsWith("https://")) {
                                            handler.sendEmptyMessage(0);
                                        } else if (!MEPush.mPushInterface.showModalVideo(activity, sData, extras.getString("message")))
                                            if (MEPush.shouldShowPopupPushNotif)
                                                PublicMethod.getInstance().showModalVideo(activity, sData, extras.getString("message"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessageKey, String errorMessage) {
                                    if (getUrlProgress != null)
                                        getUrlProgress.dismiss();
                                    getUrlProgress = null;
                                    handler.sendEmptyMessage(0);
                                }

                            });
                        } else {
                            // Same fallback rule as the modal link: PublicMethod is used only when
                            // the interface returns false and shouldShowPopupPushNotif is set.
                            if (!MEPush.mPushInterface.showModalVideo(activity, url, extras.getString("message")))
                                if (MEPush.shouldShowPopupPushNotif)
                                    PublicMethod.getInstance().showModalVideo(activity, url, extras.getString("message"));
                        }
                    }
                } else if (extras != null && extras.getString("message") != null && extras.getString("av") != null) {
                    // Any other "at" value with an "av" entry gets a body gathering extra fields:
                    // for message "Hi" and action keys ["a", "b"] holding "1" and "2", body
                    // becomes "Hi \n1 \n2 \n".
                    String body = extras.getString("message").toString() + " \n";


                    // setActionParamPush is called again for the loop and for the list argument
                    // below, so it is expected to return the same list each time; a null list adds
                    // no lines and an empty list is passed on.
                    if (MEPush.mPushInterface.setActionParamPush() != null)
                        for (String param : MEPush.mPushInterface.setActionParamPush()) {
                            // Each listed key is read with toString, so every key the interface
                            // returns is expected in the extras.
                            body += (extras.getString(param).toString() + " \n");
                        }

                    // The "ab" value is the button text here, in place of the close string used
                    // for plain alerts.
                    dialoge = MEPush.mPushInterface.showAlertFlashWithActions(activity, extras.getString("ab").toString(), body, extras.getString("title").toString(),
                            MEPush.mPushInterface.setActionParamPush() != null ? MEPush.mPushInterface.setActionParamPush() : new ArrayList<String>());

                    if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !autoPush)) {
                        dialoge = PublicMethod.getInstance().showAlertPush(activity, extras.getString("ab").toString(), body, extras.getString("title").toString());
                    }

                }

                // The message is marked as received only for pushes whose "at" action is set and
                // is not "c"; plain alerts and custom pushes leave the flag unchanged.
                Singleton.getInstance().setMessageReceived(true);
            }

        }
        // The listeners keep DialogIsDismiss in step with dialoge so onPause knows whether to drop
        // it; they are attached only to a dialog held when this point is reached, so a dialog
        // assigned later in a web-service callback gets none here.
        if (dialoge != null) {
            dialoge.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    DialogIsDismiss = true;
                }
            });

            dialoge.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    DialogIsDismiss = false;
                }
            });
        }
        // setIntent is not called, so getIntent still returns the launch intent and only the
        // extras field carries the new push.
        super.onNewIntent(intent);

    }

    @Override
    protected void onPause() {
        // When the push dialog is showing, it is dismissed together with any spinner or error
        // dialog, and both of those fields are cleared.
        if (dialoge != null && dialoge.isShowing()) {
            if (dialogError != null)
                dialogError.dismiss();
            if (getUrlProgress != null)
                getUrlProgress.dismiss();
            getUrlProgress = null;
            dialogError = null;
            dialoge.dismiss();
        }
        // Outside that case the spinner and error dialog are dismissed but their fields stay set,
        // so a later onSaveInstanceState still records them as up.
        if (getUrlProgress != null)
            getUrlProgress.dismiss();

        if (dialogError != null)
            dialogError.dismiss();

        // dialoge is kept unless the dismiss listener has reported it dismissed, which lets
        // onResume show it again after a pause.
        if (DialogIsDismiss)
            dialoge = null;

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing from the previous bundle is kept, so onCreate sees only what is written below.
        // The push extras are saved while a dialog is held or its URL is still being resolved, and
        // message and title are present, which is the case onCreate replays from the top.
        outState.clear();
        if (extras != null && extras.getString("message") != null && extras.getString("title") != null && (dialoge != null || getUrlProgress != null))
            outState.putAll(extras);
        // The spinner flag lets onCreate show the spinner again when the extras themselves were
        // not saved.
        if (getUrlProgress != null)
            outState.putBoolean("getUrlProgress", true);
        else
            outState.putBoolean("getUrlProgress", false);
        // An error dialog takes precedence: its flag forces the spinner flag to false, so onCreate
        // rebuilds the error rather than a spinner.
        if (dialogError != null) {
            outState.putBoolean("dialogError", true);
            outState.putBoolean("getUrlProgress", false);
        } else
            outState.putBoolean("dialogError", false);
        // Both fields are cleared once recorded, so this instance no longer references those
        // dialogs.
        dialogError = null;
        getUrlProgress = null;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;

        // Push handling is initialised before any extras are read, since the dispatch below uses
        // MEPush.mPushInterface and MEPush.shouldShowPopupPushNotif.
        MEPush.initPush(this);

        Singleton.getInstance().setContext(this);

        boolean autoPush = false;
        // Saved state with a message and title becomes the extras, so the whole push is replayed,
        // including a new URL request; in that case the dialogError and getUrlProgress flags are
        // not read.
        if (savedInstanceState != null && savedInstanceState.getString("message") != null && savedInstanceState.getString("title") != null) {
            extras = savedInstanceState;
        } else if (savedInstanceState != null) {
            // An error dialog recorded at save time is rebuilt through the handler.
            if (savedInstanceState.getBoolean("dialogError"))
                handler.sendEmptyMessage(0);
            else {
                // This branch shows only the spinner again, for a push without a title, whose
                // extras were not saved. It stays up until a dialog or callback elsewhere dismisses
                // it, because it is not cancelable.
                if (savedInstanceState.getBoolean("getUrlProgress")) {
                    // Any spinner still referenced is dismissed before a new one replaces it.
                    if (getUrlProgress != null && getUrlProgress.isShowing())
                        getUrlProgress.dismiss();
                    getUrlProgress = null;
                    getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
                    getUrlProgress.setCancelable(false);
                }
            }
        } else {
            // A fresh start takes the extras of the launching intent; when they are null or lack a
            // message, nothing below is shown.
            extras = getIntent().getExtras();
        }


        // From here the dispatch matches onNewIntent branch for branch; only the source of the
        // extras differs.
        if (extras != null && extras.containsKey("push")) {
            CLMainCoreLManager.clRegisterOpenedNotification((CLModelNotificationInfo) extras.getSerializable("push"), activity);
        }

        if (extras != null && extras.getString("message") != null) {
            if (extras.containsKey("autoPush")) {
                autoPush = extras.getBoolean("autoPush");
            }
            // Plain alert when no "at" action is given, with the same interface-then-PublicMethod
            // fallback.
            if (extras.getString("at") == null) {
                dialoge = MEPush.mPushInterface.showAlertFlash(activity, getString(R.string.button_fermer), extras.getString("message").toString(),
                        extras.getString("title").toString());
                if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !autoPush)) {
                    dialoge = PublicMethod.getInstance().showAlertPush(activity, getString(R.string.button_fermer), extras.getString("message").toString(),
                            extras.getString("title").toString());
                }
            } else if (extras.getString("at").equals("c")) {
                // The custom payload is handed over with no dialog, as in onNewIntent.
                CustomPushCallBack callback = ForegroundManager.get().getCustomPushCallBack();
                if (callback != null) {
                    callback.onCustomPushCallBack(extras.getString("payload"));
                }
            } else {
                if (extras.getString("at").equals("l")) {
                    if (extras.getString("tv").equals("p")) {
                        url = extras.getString("av");

                        // Scheme-less link values are resolved through the web service behind the
                        // shared spinner.
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (getUrlProgress == null)
                                getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
                            getUrlProgress.setCancelable(false);
                            // Copied so the anonymous callback can capture it.
                            final boolean isautoPush = autoPush;
                            CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url, new CLIResponseHttp() {

                                @Override
                                public void onSuccess(String sData) {
                                    try {
                                        getUrlProgress.dismiss();
                                        getUrlProgress = null;
                                        // A scheme-less answer takes the error path, like onFailed
                                        // below.
                                        if (!sData.startsWith("http://") && !sData.startsWith("https://")) {
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, sData, extras.getString("message"),
                                                    extras.getString("title"), true, extras.getString("ab").toString());
                                            if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !isautoPush))
                                                dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, sData, extras.getString("message"),
                                                        extras.getString("title"), true, extras.getString("ab").toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessageKey, String errorMessage) {
                                    if (getUrlProgress != null)
                                        getUrlProgress.dismiss();
                                    getUrlProgress = null;
                                    handler.sendEmptyMessage(0);
                                }

                            });
                        } else {
                            dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, url, extras.getString("message"),
                                    extras.getString("title"), true, extras.getString("ab").toString());
                            if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !autoPush))
                                dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, url, extras.getString("message"),
                                        extras.getString("title"), true, extras.getString("ab").toString());
                        }
                    } else {
                        url = extras.getString("av");

                        // Modal link path; the PublicMethod fallback again depends only on
                        // shouldShowPopupPushNotif.
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (getUrlProgress == null)
                                getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
                            getUrlProgress.setCancelable(false);
                            CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url, new CLIResponseHttp() {

                                @Override
                                public void onSuccess(String sData) {
                                    try {
                                        getUrlProgress.dismiss();
                                        getUrlProgress = null;
                                        if (!sData.startsWith("http://") && !sData.startsWith("https://")) {
                                            handler.sendEmptyMessage(0);
                                        } else if (!MEPush.mPushInterface.showModalLink(activity, sData, extras.getString("message")))
                                            if (MEPush.shouldShowPopupPushNotif)
                                                PublicMethod.getInstance().showModalLink(activity, sData, extras.getString("message"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessageKey, String errorMessage) {
                                    if (getUrlProgress != null)
                                        getUrlProgress.dismiss();
                                    getUrlProgress = null;
                                    handler.sendEmptyMessage(0);
                                }

                            });
                        } else {
                            if (!MEPush.mPushInterface.showModalLink(activity, url, extras.getString("message")))
                                if (MEPush.shouldShowPopupPushNotif)
                                    PublicMethod.getInstance().showModalLink(activity, url, extras.getString("message"));
                        }
                    }

                } else if (extras.getString("at").equals("v")) {
                    // Video handling mirrors the link branch with false passed to
                    // showAlertConfirmation.
                    url = extras.getString("av");

                    if (extras.getString("tv").equals("p")) {
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (getUrlProgress == null)
                                getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
                            getUrlProgress.setCancelable(false);
                            final boolean isautoPush = autoPush;
                            CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url, new CLIResponseHttp() {

                                @Override
                                public void onSuccess(String sData) {
                                    try {
                                        getUrlProgress.dismiss();
                                        getUrlProgress = null;
                                        if (!sData.startsWith("http://") && !sData.startsWith("https://")) {
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, sData, extras.getString("message"),
                                                    extras.getString("title"), false, extras.getString("ab").toString());
                                            if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !isautoPush))
                                                dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, sData, extras.getString("message"),
                                                        extras.getString("title"), false, extras.getString("ab").toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessageKey, String errorMessage) {
                                    if (getUrlProgress != null)
                                        getUrlProgress.dismiss();
                                    getUrlProgress = null;
                                    handler.sendEmptyMessage(0);
                                }
                            });
                        } else {
                            dialoge = MEPush.mPushInterface.showAlertConfirmation(activity, url, extras.getString("message"),
                                    extras.getString("title"), false, extras.getString("ab").toString());
                            if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !autoPush))
                                dialoge = PublicMethod.getInstance().showAlertPushLinkOrVideo(activity, url, extras.getString("message"),
                                        extras.getString("title"), false, extras.getString("ab").toString());

                        }

                    } else {

                        url = extras.getString("av");

                        // Scheme-less video values for the modal are resolved before
                        // showModalVideo is called.
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            if (getUrlProgress == null)
                                getUrlProgress = ProgressDialog.show(activity, null, getString(R.string.chargement), true);
                            getUrlProgress.setCancelable(false);
                            CLGetURL.getInstance().mpGetUrlWS(getApplicationContext(), url, new CLIResponseHttp() {

                                @Override
                                public void onSuccess(String sData) {
                                    try {
                                        getUrlProgress.dismiss();
                                        getUrlProgress = null;
                                        if (!sData.startsWith("http://") && !sData.startsWith("https://")) {
                                            handler.sendEmptyMessage(0);
                                        } else if (!MEPush.mPushInterface.showModalVideo(activity, sData, extras.getString("message")))
                                            if (MEPush.shouldShowPopupPushNotif)
                                                PublicMethod.getInstance().showModalVideo(activity, sData, extras.getString("message"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String errorMessageKey, String errorMessage) {
                                    if (getUrlProgress != null)
                                        getUrlProgress.dismiss();
                                    getUrlProgress = null;
                                    handler.sendEmptyMessage(0);
                                }

                            });
                        } else {
                            if (!MEPush.mPushInterface.showModalVideo(activity, url, extras.getString("message")))
                                if (MEPush.shouldShowPopupPushNotif)
                                    PublicMethod.getInstance().showModalVideo(activity, url, extras.getString("message"));
                        }
                    }
                } else if (extras != null && extras.getString("message") != null && extras.getString("av") != null) {
                    // Same body building as in onNewIntent: the message followed by one line per
                    // action key's value.
                    String body = extras.getString("message").toString() + " \n";


                    if (MEPush.mPushInterface.setActionParamPush() != null)
                        for (String param : MEPush.mPushInterface.setActionParamPush()) {
                            body += (extras.getString(param).toString() + " \n");
                        }

                    dialoge = MEPush.mPushInterface.showAlertFlashWithActions(activity, extras.getString("ab").toString(), body, extras.getString("title").toString(),
                            MEPush.mPushInterface.setActionParamPush() != null ? MEPush.mPushInterface.setActionParamPush() : new ArrayList<String>());

                    if (dialoge == null && (MEPush.shouldShowPopupPushNotif || !autoPush)) {
                        dialoge = PublicMethod.getInstance().showAlertPush(activity, extras.getString("ab").toString(), body, extras.getString("title").toString());
                    }

                }
                // Marks the message received for the same set of actions as onNewIntent.
                Singleton.getInstance().setMessageReceived(true);
            }

        }
        // Listeners are attached only to a dialog already held here, as in onNewIntent.
        if (dialoge != null) {
            dialoge.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    DialogIsDismiss = true;
                }
            });

            dialoge.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    DialogIsDismiss = false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // A dialog hidden by onPause is shown again before super.onResume; a null dialoge, cleared
        // in onPause after dismissal, shows nothing.
        if (dialoge != null && !dialoge.isShowing())
            dialoge.show();
        super.onResume();
        // The status bar flag and the device registration run on every resume, not only the first.
        Singleton.getInstance().setExistStatusBar(true);
        CLMainCoreLManager.getInstance().clRegisterDevice(getApplicationContext());

    }

    @Override
    public void onBackPressed() {
        // finish is called before the default handling, so back always ends this activity.
        finish();
        super.onBackPressed();
    }

    void createAndShowAlertError(Activity context, String msg) {
        // The builder uses the static activity while the button text comes from the context
        // argument; the handler passes activity for both.
        dialogError = new AlertDialog.Builder(activity).create();
        dialogError.setTitle(null);
        // Non-cancelable, so only the neutral button closes the error, clearing dialogError so
        // onSaveInstanceState no longer records it.
        dialogError.setCancelable(false);
        dialogError.setMessage(msg);
        dialogError.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.connexion_dispo_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogError.dismiss();
                dialogError = null;
            }
        });
        // Any spinner is dismissed and cleared so it does not stay over the error.
        if (getUrlProgress != null)
            getUrlProgress.dismiss();
        getUrlProgress = null;
        // The new dialog has not been shown yet, so this dismiss has no visible effect and the
        // isShowing check below passes.
        dialogError.dismiss();
        if (!dialogError.isShowing())
            {
                // show throws when the activity's window is no longer valid; the exception is
                // printed and dialogError stays set, so onSaveInstanceState still records an
                // error.
                try {
                    dialogError.show();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

    }


}
