package com.garvirio.push;

import android.app.Activity;
import android.app.Dialog;

import java.util.Collections;
import java.util.List;

/**
 * The push library's shared state, read by the push activities.
 */
public class MEPush {

    /**
     * The host's way of showing a push. A null or false answer lets the library's own dialog
     * (com.puch.statics.PublicMethod) show instead.
     */
    public interface PushInterface {
        default Dialog showAlertFlash(Activity activity, String button, String message, String title) {
            return null;
        }

        default Dialog showAlertConfirmation(Activity activity, String url, String message, String title, boolean isLink, String button) {
            return null;
        }

        default boolean showModalLink(Activity activity, String url, String message) {
            return false;
        }

        default boolean showModalVideo(Activity activity, String url, String message) {
            return false;
        }

        /**
         * The keys of the push extras whose values are added to the text of an action push. By
         * default the push's own action value, "av".
         */
        default List<String> setActionParamPush() {
            return Collections.singletonList("av");
        }

        default Dialog showAlertFlashWithActions(Activity activity, String button, String body, String title, List<String> keys) {
            return null;
        }
    }

    public static PushInterface mPushInterface;
    /**
     * Whether a push that arrived on its own (autoPush) may pop up. ForegroundManager turns it off
     * while the foreground services run and on again in the background or when no update stands.
     */
    public static boolean shouldShowPopupPushNotif = true;
    /**
     * Not 0 once the library's own dialogs may stand in for the host's; PushFragmentActivity.onCreate
     * shows them only then.
     */
    public static int setClassActionType;
    /** How many of the library's push dialogs are showing. */
    public static int dialogPushLibShowing;
    /** The screen a tapped push notification opens; each screen sets itself on resume. */
    public static Class<?> activityWhenShowPush;

    /** Installs the default push interface, whose answers let the library's dialogs show. */
    public static void initPush(Activity activity) {
        if (mPushInterface == null) {
            mPushInterface = new PushInterface() {
            };
            setClassActionType = 1;
        }
    }
}
