/*
 * Delivers pushes through MessagingHost to the app that AppHarness started and checks what
 * follows: a notification when the app is left, a dialog when a screen is up, and the screen,
 * page, link or callback its "at", "tv", "av" and "ab" values lead to. data turns flat key and
 * value arguments into an ordered map; deliver hands it to the host and settles. pushInBackground
 * pauses the current activity, clears notifications and asserts exactly one appears, which tap
 * then opens through its content intent. newProcess resets the push library's statics before and
 * after each test.
 */
package com.garvirio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrivia.netter2015.AppHarness;
import com.dorrivia.netter2015.AppTestRunner;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.activities.HomeActivity;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.videoplayer.YoutubeVideoActivity;
import com.google.firebase.messaging.MessagingHost;
import com.melvirex.activity.PushFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.PushServices;

/** Jobs 19 and 20: pushes from the messaging host to what they show, and the video screen. */
@RunWith(AppTestRunner.class)
public class PushTest {

    private AppHarness h;

    /**
     * Each test is a new start of the app, so a new process: the push library's state starts
     * afresh, and is left so (Robolectric keeps static fields from test to test).
     */
    @Before
    @After
    public void newProcess() {
        MEPush.dialogPushLibShowing = 0;
        MEPush.shouldShowPopupPushNotif = true;
        MEPush.activityWhenShowPush = null;
        PushFragmentActivity.DialogIsDismiss = false;
    }

    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new LinkedHashMap<>();
        // Reads pairs two at a time: ("title", "A", "message", "B") gives {title=A, message=B}; an
        // odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    private void deliver(String... pairs) {
        MessagingHost.deliverMessage(h.app, data(pairs));
        h.settle();
    }

    /** The user leaves the app, then the host delivers the push: its notification. */
    private Notification pushInBackground(String... pairs) {
        // Pausing first makes the push arrive while the app is left, so it becomes a notification.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(h.current());
        h.settle();
        NotificationManager manager = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so the size check counts only this push's notification.
        manager.cancelAll();
        deliver(pairs);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private void tap(Notification notification) throws Exception {
        // Sends the PendingIntent as the user's tap on the notification would.
        notification.contentIntent.send();
        h.settle();
    }

    private boolean shows(String text) {
        return h.dialog() != null && h.texts().contains(text);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first: the view itself, then its children in order; the first match wins and null
        // means none, and a non-group view ends the loop at once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tokenReachesThePushServices() {
        h = AppHarness.startToHome();
        MessagingHost.deliverToken(h.app, "token-A");
        h.settle();
        List<Map<String, String>> sent = PushServices.requests("mpRegisterPushInformation");
        // The last request is read, since registration may send more than one.
        assertEquals("token-A", sent.get(sent.size() - 1).get("push_identifier"));
    }

    @Test
    public void backgroundPushIsANotificationWhoseTapShowsIt() throws Exception {
        h = AppHarness.startToHome();
        Notification notification = pushInBackground("title", "Nouveautés", "message", "Trois planches ajoutées");
        assertEquals(h.app.getString(R.string.notification_channel_id), notification.getChannelId());
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        tap(notification);
        assertTrue(h.current() instanceof HomeActivity);
        // The tap returns to the home screen with the push in a dialog closed by "Fermer".
        assertTrue(h.texts().containsAll(Arrays.asList("Nouveautés", "Trois planches ajoutées", "Fermer")));
    }

    @Test
    public void openingAPushRegistersItsCampaign() throws Exception {
        h = AppHarness.startToHome();
        // A token is registered before the push is opened.
        MessagingHost.deliverToken(h.app, "token-B");
        h.settle();
        tap(pushInBackground("title", "T", "message", "M", PushManager.KEY_CAMPAIGN, "campaign-7"));
        assertEquals(Collections.singletonList("campaign-7"), PushServices.opened());
    }

    @Test
    public void pushWithAScreenUpPopsUpOnceTheForegroundServicesAreDone() {
        h = AppHarness.startToHome();
        deliver("title", "A", "message", "popup");
        // With no update pending, the push shows as a popup at once.
        assertTrue(shows("popup"));
    }

    @Test
    public void pushWithAScreenUpWaitsWhileAnUpdatePopupStandsButItsNotificationShowsIt() throws Exception {
        PushServices.data().setProperty("cfu.last_version", "9.0");
        h = AppHarness.startToHome();
        // "9.0" is newer, so the update dialog is up when the push comes.
        assertTrue(shows("Mettre à jour"));
        deliver("title", "A", "message", "later");
        // The popup waits while the update dialog stands, but the push also posts a notification.
        assertFalse(shows("later"));
        NotificationManager manager = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
        tap(shadowOf(manager).getAllNotifications().get(0));
        // Tapping that notification shows the push even with the update dialog up.
        assertTrue(shows("later"));
    }

    @Test
    public void noPushShowsWhileABlockingUpdateStands() throws Exception {
        PushServices.data().setProperty("cfu.last_version", "9.0");
        PushServices.data().setProperty("cfu.blocking", "1");
        h = AppHarness.startToHome();
        deliver("title", "A", "message", "blocked");
        assertFalse(shows("blocked"));
        NotificationManager manager = (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
        tap(shadowOf(manager).getAllNotifications().get(0));
        // A blocking update keeps the push away even after its notification is tapped.
        assertFalse(shows("blocked"));
    }

    @Test
    public void pushDialogSurvivesRecreation() throws Exception {
        h = AppHarness.startToHome();
        tap(pushInBackground("title", "Rappel", "message", "Lu"));
        // The first push is closed so the second dialog is the one left up.
        h.tap("Fermer");
        tap(pushInBackground("title", "Rappel", "message", "Quiz du jour"));
        // The dialog must come back after the activity is recreated.
        h.recreate();
        assertTrue(shows("Quiz du jour"));
    }

    @Test
    public void videoPushOpensTheVideoScreen() throws Exception {
        h = AppHarness.startToHome();
        tap(pushInBackground("title", "Vidéo", "message", "Le cœur", "at", "v", "tv", "p", "ab", "Voir",
                "av", "https://www.youtube.com/watch?v=abcdefghijk"));
        h.tap("Voir");
        assertTrue(h.current() instanceof YoutubeVideoActivity);
        // The video screen shows the push title and plays the id taken from the URL from the
        // start.
        assertTrue(h.texts().containsAll(Arrays.asList("Vidéo", "YouTube video abcdefghijk at 0 ms")));
        assertEquals("Le cœur", ((TextView) h.current().findViewById(com.garvirio.videoplayer.R.id.txtDescVideo)).getText().toString());
        // Closing the player goes back to the home screen.
        h.tap(com.garvirio.videoplayer.R.id.txtClosePlayer);
        assertTrue(h.current() instanceof HomeActivity);
    }

    @Test
    public void tappedPushShowsWhatItsAtSays() throws Exception {
        h = AppHarness.startToHome();
        tap(pushInBackground("title", "Lien", "message", "Voir le site", "at", "l", "tv", "p", "ab", "Ouvrir",
                "av", "https://example.org/a"));
        // The button labelled by "ab" opens "av" outside the app.
        h.tap("Ouvrir");
        assertEquals("https://example.org/a", h.external.get(h.external.size() - 1).getDataString());

        tap(pushInBackground("title", "Page", "message", "La page", "at", "l", "tv", "m", "av", "https://example.org/b"));
        assertTrue(shows("La page"));
        // With "m" and no button, the page loads inside the dialog's WebView, found by searching
        // its view tree.
        assertEquals("https://example.org/b", shadowOf(find(h.dialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        h.tap("Fermer");

        // A video with "m" goes straight to the video screen, no button needed.
        tap(pushInBackground("title", "Film", "message", "Le film", "at", "v", "tv", "m", "av", "https://youtu.be/abcdefghijk"));
        assertTrue(h.current() instanceof YoutubeVideoActivity);
        assertTrue(h.texts().contains("Le film"));

        final String[] payload = {null};
        // The callback receives the push's "payload" value; this push has no title.
        ForegroundManager.get().setCustomPushCallBack(p -> payload[0] = p);
        tap(pushInBackground("message", "M", "at", "c", "payload", "quiz:12"));
        assertEquals("quiz:12", payload[0]);
    }

    @Test
    public void referenceIsResolvedFirstAndAFailureShowsTheError() throws Exception {
        h = AppHarness.startToHome();
        // "av" holds a reference, not a URL; it is resolved through the server before "OK" opens
        // the result.
        tap(pushInBackground("title", "Site", "message", "Notre site", "at", "l", "tv", "p", "av", "netter-site"));
        h.tap("OK");
        assertEquals("https://www.medical-portal.example/netter/", h.external.get(h.external.size() - 1).getDataString());

        tap(pushInBackground("title", "Vidéo", "message", "Introuvable", "at", "v", "tv", "m", "av", "no-such-reference"));
        // A reference the server does not know shows the library's error text instead.
        assertTrue(shows(h.app.getString(com.garvirio.pushlib.R.string.error_get_url)));
    }

    /**
     * A push whose reference is still being resolved reaches the screen, which is recreated (the
     * device turns) before the answer comes: the app's requests wait until then.
     */
    private void recreatedWhileResolving(String... pairs) {
        Intent push = new Intent();
        // The extras go straight onto an Intent given to the screen, not through the messaging
        // host.
        for (int i = 0; i < pairs.length; i += 2) {
            push.putExtra(pairs[i], pairs[i + 1]);
        }
        List<Runnable> waiting = new ArrayList<>();
        // AsyncTask work is queued here instead of run, so the reference cannot resolve before the
        // screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        try {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(h.current(), push);
            h.recreate();
        } finally {
            // Reset in finally so AsyncTask runs normally again even if delivery or recreation
            // throws.
            ShadowPausedAsyncTask.reset();
        }
        // The queued tasks run only now, on the thread pool, after recreation; settle lets their
        // results reach the new screen.
        waiting.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        h.settle();
    }

    @Test
    public void recreatedWhileAReferenceResolvesShowsItsPage() {
        h = AppHarness.startToHome();
        recreatedWhileResolving("title", "Site", "message", "Notre site", "at", "l", "tv", "m", "av", "netter-site");
        assertTrue(h.describe(), shows("Notre site"));
    }

    @Test
    public void recreatedWhileAReferenceFailsShowsTheError() {
        h = AppHarness.startToHome();
        recreatedWhileResolving("title", "Site", "message", "Notre site", "at", "l", "tv", "p", "av", "no-such-reference");
        assertTrue(h.describe(), shows(h.app.getString(com.garvirio.pushlib.R.string.error_get_url)));
    }

    @Test
    public void actionPushShowsItsActionValues() throws Exception {
        h = AppHarness.startToHome();
        tap(pushInBackground("title", "Offre", "message", "Nouveau contenu", "at", "o", "av", "Tronc", "ab", "Voir"));
        // The message and the "av" value are shown joined by a space and a line break.
        assertTrue(shows("Nouveau contenu \nTronc"));
    }

    @Test
    public void videoIdIsTakenFromItsUrl() {
        // get without setup skips the lifecycle; the activity is only needed to call
        // getYoutubeVideoId.
        YoutubeVideoActivity video = Robolectric.buildActivity(YoutubeVideoActivity.class).get();
        // The 11-character id is taken from the v parameter, dropping what follows it.
        assertEquals("abcdefghijk", video.getYoutubeVideoId("https://www.youtube.com/watch?v=abcdefghijk&t=5"));
        assertEquals("abcdefghijk", video.getYoutubeVideoId("https://youtu.be/abcdefghijk"));
        // A v value that is not 11 characters, or a bare id with no URL, gives the empty string.
        assertEquals("", video.getYoutubeVideoId("https://www.youtube.com/watch?v=short"));
        assertEquals("", video.getYoutubeVideoId("abcdefghijk"));
    }
}
