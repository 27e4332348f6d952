package com.puch.statics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvirio.push.MEPush;
import com.garvirio.pushlib.R;
import com.garvirio.videoplayer.YoutubeVideoActivity;

/**
 * The push library's own dialogs, shown when the host's push interface shows none. While one
 * shows, it counts in MEPush.dialogPushLibShowing.
 */
public class PublicMethod {

    private static PublicMethod instance;

    public static PublicMethod getInstance() {
        if (instance == null) {
            instance = new PublicMethod();
        }
        return instance;
    }

    /** An alert with the push's title and message, closed by its button. */
    public Dialog showAlertPush(Activity activity, String button, String message, String title) {
        PushDialog dialog = new PushDialog(activity, title, message);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, button != null ? button : activity.getString(R.string.button_fermer),
                (DialogInterface.OnClickListener) null);
        dialog.show();
        return dialog;
    }

    /** A confirmation whose button opens the link, or the video screen when it is not a link. */
    public Dialog showAlertPushLinkOrVideo(final Activity activity, final String url, final String message, final String title,
                                           final boolean isLink, String button) {
        PushDialog dialog = new PushDialog(activity, title, message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, button != null ? button : activity.getString(R.string.connexion_dispo_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (isLink) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } else {
                            openVideo(activity, url, title, message);
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.button_fermer), (DialogInterface.OnClickListener) null);
        dialog.show();
        return dialog;
    }

    /** The link's page in a modal, under the push's message. */
    public Dialog showModalLink(Activity activity, String url, String message) {
        PushDialog dialog = new PushDialog(activity, null, message);
        WebView page = new WebView(activity);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(url);
        dialog.setView(page);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.button_fermer), (DialogInterface.OnClickListener) null);
        dialog.show();
        return dialog;
    }

    /** The video screen, the push's message as its title. */
    public void showModalVideo(Activity activity, String url, String message) {
        openVideo(activity, url, message, message);
    }

    private static void openVideo(Activity activity, String url, String title, String description) {
        activity.startActivity(new Intent(activity, YoutubeVideoActivity.class)
                .putExtra("id_video", url)
                .putExtra("title_video", title)
                .putExtra("desc_video", description));
    }

    /** A push dialog, counted in MEPush.dialogPushLibShowing from show to dismiss. */
    private static class PushDialog extends AlertDialog {

        PushDialog(Context context, String title, String message) {
            super(context);
            setTitle(title);
            setMessage(message);
        }

        @Override
        protected void onStart() {
            super.onStart();
            MEPush.dialogPushLibShowing++;
        }

        @Override
        protected void onStop() {
            super.onStop();
            MEPush.dialogPushLibShowing--;
        }
    }
}
