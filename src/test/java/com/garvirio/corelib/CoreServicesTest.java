/*
 * Drives the app from launch to the home screen through AppHarness and checks the device
 * registration, check for update and welcome message services by counting the requests
 * PushServices records per endpoint. Server replies are steered through the Properties from
 * PushServices.data, set before start or before the user comes back. leaveAndComeBack pauses and
 * resumes the current activity with a settle between, which ForegroundManager counts as leaving
 * the app, so most tests use it to start a new round of services. tearDown restores the default
 * time zone and resets PushServices, so counts start from zero in each test.
 */
package com.garvirio.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrivia.netter2015.AppHarness;
import com.dorrivia.netter2015.AppTestRunner;
import com.dorrivia.netter2015.activities.HomeActivity;
import com.dorrivia.netter2015.activities.SplashActivity;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.http.CLIResponseHttp;
import com.garvirio.corelib.http.CLRequest;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.persistance.WMPersistance;
import com.garvirio.corelib.util.CLDeviceInfoUtilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import standin.PushServices;

/**
 * Jobs 16-18 (device registration and its follow-ups, check for update, welcome message) from
 * the app's start, and the rules they rest on.
 */
@RunWith(AppTestRunner.class)
public class CoreServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same Properties the replies are built from, so setting a value here changes what the
     * next request gets back.
     */
    private final Properties data = PushServices.data();
    /**
     * Kept so the time zone test can change the default and tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private AppHarness harness;

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        PushServices.reset();
    }

    /** The user leaves the app (longer than ForegroundManager's 500 ms) and comes back. */
    private void leaveAndComeBack() {
        Activity activity = harness.current();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        // This settle between pause and resume is what makes the pause count as a leave; the test
        // at the end shows that pause then resume with no settle between is not one.
        harness.settle();
        instrumentation.callActivityOnResume(activity);
        harness.settle();
    }

    private int calls(String endpoint) {
        // Counted since the last PushServices.reset, which tearDown calls after each test.
        return PushServices.requests(endpoint).size();
    }

    private String shown() {
        // Joined so contains sees every text at once; with no dialog the result is empty and
        // contains of any non-empty text fails.
        return harness.dialog() == null ? "" : String.join(" | ", harness.texts());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte; a negative byte such as -1 formats unsigned as "ff",
        // so the string is always 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void firstScreenRegistersTheDeviceOnceAndSendsAChangedFieldAsUpdate() throws Exception {
        harness = AppHarness.startToHome();
        assertTrue(harness.describe(), harness.current() instanceof HomeActivity);
        // Exactly one registration on the way to the home screen, not one per activity.
        assertEquals(1, calls("mpRegisterDevice"));
        // The device's udid is the key under which PushServices keeps what each device sent.
        String udid = CLDeviceInfoUtilities.getInstance().getUdidDevice(app);
        Map<String, String> device = PushServices.devices().get(udid);
        assertNotNull(PushServices.devices().toString(), device);
        assertEquals(app.getPackageName(), device.get("app_identifier"));
        // The running app version, the same one later tests treat as the latest release.
        assertEquals("1.8.3", device.get("app_version"));
        assertEquals(zone.getID(), device.get("device_timezone"));
        // The identifier the server holds must match the one the app persisted from the
        // registration reply.
        assertEquals(device.get("mp_device_identifier"), CLPersistModelManager.getMpDeviceIdentifier(app));

        leaveAndComeBack();
        // Coming back with nothing changed sends neither a second registration nor an update.
        assertEquals(1, calls("mpRegisterDevice"));
        assertEquals(0, calls("mpUpdateDeviceInformation"));

        // Picks a zone other than the current one, whatever the host default is.
        String other = zone.getID().equals("Asia/Tokyo") ? "Europe/Paris" : "Asia/Tokyo";
        TimeZone.setDefault(TimeZone.getTimeZone(other));
        leaveAndComeBack();
        assertEquals(1, calls("mpRegisterDevice"));
        // The changed time zone goes out as an update, not as a new registration.
        assertEquals(1, calls("mpUpdateDeviceInformation"));
        assertEquals(other, PushServices.devices().get(udid).get("device_timezone"));
    }

    @Test
    public void requestHashIsMd5OfTheUpperCasedPartsAndKey() throws Exception {
        harness = AppHarness.startToHome();
        Map<String, String> register = PushServices.requests("mpRegisterDevice").get(0);
        // Four parts joined with "||" in this order, then upper-cased whole before hashing.
        String parts = register.get("device_identifier") + "||" + register.get("app_identifier") + "||"
                + register.get("timestamp") + "||" + CLPersistModelManager.getAuthorizationKey(app);
        assertEquals(md5(parts.toUpperCase()), register.get("hash"));

        Map<String, String> cfu = PushServices.requests("mpCheckForUpdate").get(0);
        // The check for update hashes only the stored device identifier and the timestamp with the
        // key; no app identifier.
        parts = cfu.get("mp_device_identifier") + "||" + cfu.get("timestamp") + "||" + CLPersistModelManager.getAuthorizationKey(app);
        assertEquals(md5(parts.toUpperCase()), cfu.get("hash"));
    }

    @Test
    public void noNewerVersionShowsNoPopup() throws Exception {
        harness = AppHarness.startToHome();
        assertEquals(1, calls("mpCheckForUpdate"));
        // With the default reply, one check runs and no dialog is left up.
        assertNull(harness.describe(), harness.dialog());
    }

    @Test
    public void newerVersionShowsTheUpdatePopupAndAcceptOpensItsUrl() throws Exception {
        // "1.8.10" is newer than the running "1.8.3" only if parts compare as numbers (10 > 8 is
        // not the case here, 10 > 3 is); as plain strings it would sort lower.
        data.setProperty("cfu.last_version", "1.8.10");
        harness = AppHarness.startToHome();
        assertTrue(harness.describe(), shown().contains(data.getProperty("cfu.title")));
        assertTrue(shown().contains(data.getProperty("cfu.description")));
        assertTrue(shown().contains(data.getProperty("cfu.cancel")));

        harness.tap(data.getProperty("cfu.accept"));
        // The last intent the app sent outside itself, recorded by the harness.
        Intent opened = harness.external.get(harness.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(data.getProperty("cfu.url"), opened.getDataString());
        assertNull(harness.describe(), harness.dialog());
        // Accepting the update ends the round: the welcome message is not asked for.
        assertEquals(0, calls("mpGetWelcomeMessage"));
        // A non-blocking update leaves the persisted blocking flag false.
        assertFalse(CFUPersistence.getLastCFUVersionIsBloquante(app));
    }

    @Test
    public void cancelGoesOnToTheWelcomeMessageWhoseButtonClosesIt() throws Exception {
        data.setProperty("cfu.last_version", "2.0");
        data.setProperty("wm.id", "wm1");
        harness = AppHarness.startToHome();
        // The welcome message waits while the update dialog is up, then is asked for once it is
        // cancelled.
        assertEquals(0, calls("mpGetWelcomeMessage"));
        harness.tap(data.getProperty("cfu.cancel"));
        assertEquals(1, calls("mpGetWelcomeMessage"));
        assertTrue(harness.describe(), shown().contains(data.getProperty("wm.title")));
        assertTrue(shown().contains(data.getProperty("wm.message")));

        harness.tap(data.getProperty("wm.button"));
        assertNull(harness.describe(), harness.dialog());
    }

    @Test
    public void blockingUpdateHasNoCancelAndKeepsPushPopupsAway() throws Exception {
        data.setProperty("cfu.last_version", "1.9");
        data.setProperty("cfu.blocking", "1");
        harness = AppHarness.startToHome();
        assertTrue(harness.describe(), shown().contains(data.getProperty("cfu.title")));
        // A blocking update offers no cancel text, and its flag is persisted.
        assertFalse(shown().contains(data.getProperty("cfu.cancel")));
        assertTrue(CFUPersistence.getLastCFUVersionIsBloquante(app));

        // Back is tried first, then accept; the dialog stays up after both.
        harness.back().tap(data.getProperty("cfu.accept"));
        assertTrue("stays up", shown().contains(data.getProperty("cfu.title")));

        // A new intent carrying push extras reaches the screen while the blocking dialog stands,
        // and its message must not appear.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(harness.current(),
                new Intent().putExtra("message", "Message push").putExtra("title", "Titre push"));
        harness.settle();
        assertFalse(harness.describe(), harness.texts().contains("Message push"));
        assertEquals(0, calls("mpGetWelcomeMessage"));

        // Once the running version is the latest, the flag falls and the welcome message follows.
        data.setProperty("cfu.last_version", "1.8.3");
        leaveAndComeBack();
        assertFalse(CFUPersistence.getLastCFUVersionIsBloquante(app));
        assertEquals(1, calls("mpGetWelcomeMessage"));
    }

    @Test
    public void theSplashBeingExcludedRunsNoService() throws Exception {
        // setup carries the splash through create, start and resume.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper and real time together, 25 ms at a time, until a registration
        // is recorded or about 10 seconds pass.
        for (int i = 0; i < 400 && calls("mpRegisterDevice") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertEquals(1, calls("mpRegisterDevice"));
        // The splash registers the device but runs neither the check for update nor the welcome
        // message.
        assertEquals(0, calls("mpCheckForUpdate"));
        assertEquals(0, calls("mpGetWelcomeMessage"));
    }

    @Test
    public void leavingFromTheSplashLetsPushPopupsShowAgain() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 400 && calls("mpRegisterDevice") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // While the splash is up, push popups are held back.
        assertFalse(ForegroundManager.shouldShowPushNotif());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        // 600 ms of looper time is past ForegroundManager's 500 ms, so the pause counts as leaving
        // and push popups are allowed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ForegroundManager.shouldShowPushNotif());
    }

    @Test
    public void leavingAndComingBackRunsTheServicesAgain() throws Exception {
        harness = AppHarness.startToHome();
        assertEquals(1, calls("mpCheckForUpdate"));
        assertEquals(1, calls("mpGetWelcomeMessage"));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(harness.current());
        instrumentation.callActivityOnResume(harness.current());
        harness.settle();
        // Without a settle between pause and resume, the check for update is not repeated.
        assertEquals("a quick pause is no leave", 1, calls("mpCheckForUpdate"));

        leaveAndComeBack();
        assertEquals(2, calls("mpCheckForUpdate"));
        assertEquals(2, calls("mpGetWelcomeMessage"));
    }

    @Test
    public void serviceOrderAfterEachOutcome() throws Exception {
        // No update: the welcome message follows.
        harness = AppHarness.startToHome();
        assertEquals(1, calls("mpCheckForUpdate"));
        assertEquals(1, calls("mpGetWelcomeMessage"));

        // CFU error (the request is refused): the welcome message follows.
        String key = data.getProperty("auth_key");
        // The app keeps hashing with its own key, so this request fails to match and is refused.
        data.setProperty("auth_key", "another-key");
        leaveAndComeBack();
        assertEquals(2, calls("mpCheckForUpdate"));
        assertEquals(2, calls("mpGetWelcomeMessage"));

        // Update shown: nothing follows until it is answered; accepted: nothing follows.
        data.setProperty("auth_key", key);
        // Newer than "1.8.3" by its last part only (4 > 3).
        data.setProperty("cfu.last_version", "1.8.4");
        leaveAndComeBack();
        assertEquals(3, calls("mpCheckForUpdate"));
        // With the update dialog up, the welcome message count stays at 2.
        assertEquals(2, calls("mpGetWelcomeMessage"));
        harness.tap(data.getProperty("cfu.accept"));
        // Accepting still sends no welcome message request.
        assertEquals(2, calls("mpGetWelcomeMessage"));

        // Welcome message shown: it comes last, nothing runs after it.
        data.setProperty("cfu.last_version", "1.8.3");
        data.setProperty("wm.id", "wm-order");
        leaveAndComeBack();
        assertEquals(4, calls("mpCheckForUpdate"));
        assertEquals(3, calls("mpGetWelcomeMessage"));
        assertTrue(harness.describe(), shown().contains(data.getProperty("wm.title")));
    }

    @Test
    public void updatePopupShowRules() throws Exception {
        // "1.10" is newer than "1.8.3" because 10 > 8 part by part.
        data.setProperty("cfu.last_version", "1.10");
        // The dialog is shown again only on every second launch after it was cancelled.
        data.setProperty("cfu.display_launch", "2");
        harness = AppHarness.startToHome();
        assertTrue("new version", shown().contains(data.getProperty("cfu.title")));
        harness.tap(data.getProperty("cfu.cancel"));

        leaveAndComeBack();
        assertNull("1 launch of 2", harness.dialog());
        leaveAndComeBack();
        assertTrue("2 launches of 2", shown().contains(data.getProperty("cfu.title")));
        harness.tap(data.getProperty("cfu.cancel"));

        // 99 launches puts the launch rule out of reach, so only the day rule can bring the dialog
        // back.
        data.setProperty("cfu.display_launch", "99");
        data.setProperty("cfu.display_every", "3");
        app.getSharedPreferences("CFUPersistence", 0).edit()
                .putLong("shownTime", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        leaveAndComeBack();
        assertTrue("3 days of 3", shown().contains(data.getProperty("cfu.title")));
        harness.tap(data.getProperty("cfu.cancel"));
        leaveAndComeBack();
        // Showing it just now reset the stored time, so 0 days have passed.
        assertNull("0 days of 3", harness.dialog());
    }

    @Test
    public void deflateEncodedReplyIsReadAsItsText() throws Exception {
        // The timestamp is in seconds, not milliseconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The first part is empty, so the joined string starts with "||", before the reference,
        // timestamp and key.
        String hash = md5(("||netter-site||" + timestamp + "||" + data.getProperty("auth_key")).toUpperCase());
        // A one-element array lets the anonymous callback hand back its result.
        String[] result = {null};
        // "deflate" asks for an encoded reply; the assertion right after the call relies on the
        // callback having run by then.
        CLRequest.sendRequest("POST", System.getProperty("corelib.url") + "mpGetUrl",
                "timestamp=" + timestamp + "&hash=" + hash + "&reference=netter-site", "deflate",
                "application/x-www-form-urlencoded", 0, new CLIResponseHttp() {
                    @Override
                    public void onSuccess(String text) {
                        result[0] = text;
                    }

                    @Override
                    public void onFailed(String errorKey, String errorMessage) {
                        result[0] = "failed: " + errorMessage;
                    }
                });
        // The reply must arrive decoded as this exact JSON text, holding the URL set for this
        // reference.
        assertEquals("{\"response_code\":\"200\",\"response_data\":{\"url\":\"" + data.getProperty("url.netter-site") + "\"}}", result[0]);
    }

    @Test
    public void welcomeMessageShowRules() throws Exception {
        data.setProperty("wm.id", "wm1");
        // The popup reappears only on every second launch, or after 7 days.
        data.setProperty("wm.display_launch", "2");
        data.setProperty("wm.display_every", "7");
        harness = AppHarness.startToHome();
        assertTrue("new id", shown().contains(data.getProperty("wm.title")));
        harness.tap(data.getProperty("wm.button"));

        leaveAndComeBack();
        assertNull("1 launch of 2", harness.dialog());
        leaveAndComeBack();
        assertTrue("2 launches of 2", shown().contains(data.getProperty("wm.title")));
        harness.tap(data.getProperty("wm.button"));

        data.setProperty("wm.display_launch", "99");
        // The last showing is saved as text in this pattern.
        SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
        WMPersistance.saveLastLaunchPopup(format.format(new Date(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L)), app);
        leaveAndComeBack();
        // 6 days ago is short of 7, so no popup.
        assertNull("6 days of 7", harness.dialog());
        WMPersistance.saveLastLaunchPopup(format.format(new Date(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L)), app);
        leaveAndComeBack();
        // Exactly 7 days ago is enough.
        assertTrue("7 days of 7", shown().contains(data.getProperty("wm.title")));
        harness.tap(data.getProperty("wm.button"));

        // A new message id shows at once, whatever the launch and day rules say.
        data.setProperty("wm.id", "wm2");
        leaveAndComeBack();
        assertTrue("another id", shown().contains(data.getProperty("wm.title")));
    }
}
