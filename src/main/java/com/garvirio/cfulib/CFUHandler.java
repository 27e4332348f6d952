package com.garvirio.cfulib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.garvirio.corelib.api.models.ResponseData;
import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.controller.CLCoreWsHandler;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.model.CFUVersionInfo;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.util.StringUtility;
import com.garvirio.corelib.ws.CLGetUpdate;

/**
 * Check for update: asks the push-services web service whether a newer version exists and, when
 * its show rules say so, shows the update popup with its texts. A blocking update has no cancel
 * and its popup stays up. Each outcome goes to the CLCoreDelegate, which chains the next service.
 * The welcome-message and push hooks do nothing here.
 */
public class CFUHandler extends CLCoreWsHandler {

    private CFUVersionInfo mVersionInfo;
    private AlertDialog mDialog;

    @Override
    public void checkCFUpdate(final CLCoreDelegate listener) {
        final Activity activity = mActivity;
        final String appVersion = mAppVersion;
        new AsyncTask<Void, Void, CFUVersionInfo>() {
            @Override
            protected CFUVersionInfo doInBackground(Void... voids) {
                ResponseData data = CLGetUpdate.getUpdateData(activity, appVersion);
                return data == null ? null : toVersionInfo(data);
            }

            @Override
            protected void onPostExecute(CFUVersionInfo info) {
                if (info == null) {
                    listener.CFUVersionErrorReceived();
                } else if (!info.hasUpdate() || !isDue(info, activity)) {
                    listener.CFUVersionNoUpdateAvailable();
                } else {
                    mVersionInfo = info;
                    showPopup(activity, info, listener);
                    listener.CFUVersionUpdateAvailable();
                }
            }
        }.execute();
    }

    static CFUVersionInfo toVersionInfo(ResponseData data) {
        StringUtility su = StringUtility.getInstance();
        return new CFUVersionInfo.Builder()
                .hasUpdate("1".equals(data.getHasUpdate()))
                .version(su.testAndGetString(data.getLastVersion()))
                .lastVersionUrl(su.testAndGetString(data.getLastVersionUrl()))
                .willBlock("1".equals(data.getBloquant()))
                .versionTitle(su.testAndGetString(data.getCfuTitle()))
                .versionDescription(su.testAndGetString(data.getCfuDescription()))
                .acceptBtnText(su.testAndGetString(data.getAcceptBtnText()))
                .cancelBtnText(su.testAndGetString(data.getCancelBtnText()))
                .displayLaunch(su.testStringAndConvertToInt(data.getDisplayLaunch()))
                .displayEvery(su.testStringAndConvertToInt(data.getDisplayEvery()))
                .build();
    }

    /**
     * Show rules: a blocking version always shows; otherwise a version shows the first time, then
     * once the launches since it last showed reach displayLaunch, or once displayEvery (> 0) days
     * have passed.
     */
    static boolean isDue(CFUVersionInfo info, Context context) {
        if (info.isWillBlock() || !info.getVersion().equals(CFUPersistence.getShownVersion(context))
                || CFUPersistence.getLaunchCount(context) >= info.getDisplayLaunch()) {
            return true;
        }
        long days = (System.currentTimeMillis() - CFUPersistence.getShownTime(context)) / (24L * 60 * 60 * 1000);
        return info.getDisplayEvery() > 0 && days >= info.getDisplayEvery();
    }

    private void showPopup(final Activity activity, final CFUVersionInfo info, final CLCoreDelegate listener) {
        CFUPersistence.saveShown(info.getVersion(), activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(info.getVersionTitle())
                .setMessage(info.getVersionDescription())
                .setCancelable(false)
                .setPositiveButton(info.getAcceptBtnText(), null);
        if (!info.isWillBlock()) {
            builder.setNegativeButton(info.getCancelBtnText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.CFUVersionPopupCanceled();
                }
            });
        }
        mDialog = builder.show();
        // Set after show() so that a blocking popup stays up when its URL is opened.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!info.isWillBlock()) {
                mDialog.dismiss();
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getLastVersionUrl())));
            listener.CFUVersionPopupAccepted();
        });
    }

    /** Keeps whether the version shown blocks the app: push popups stay away while it does. */
    @Override
    public void checkBlockingCFU() {
        CFUPersistence.saveLastCFUVersionIsBloquante(mVersionInfo != null && mVersionInfo.isWillBlock(), mActivity);
    }

    /**
     * @param pushPopupShowing whether a push popup is showing (what ForegroundManager passes):
     *                         with the push priority AP_Not_With_Blocking_CFU the push wins over a
     *                         popup that does not block.
     */
    @Override
    public void dismissCFUPopUp(boolean pushPopupShowing) {
        if (pushPopupShowing && mDialog != null && mDialog.isShowing() && !mVersionInfo.isWillBlock()
                && MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU.equals(ForegroundManager.get().getPushPriority())) {
            mDialog.dismiss();
        }
    }

    @Override
    public void welcomeMsg(CLCoreDelegate listener) {
    }

    @Override
    public void handlePushNotification(Activity activity) {
    }
}
