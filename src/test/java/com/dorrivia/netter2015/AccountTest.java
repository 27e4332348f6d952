/*
 * Drives the whole app from its launcher through AppHarness, then plays both the user and the
 * browser. Taps open the profile and start sign-in. followProviderRedirect fetches the provider
 * page the app sent to the browser and hands the redirect back. Assertions read the shared
 * preferences, the Dao and the visible texts. Purchase checks call FragmentsActivity's private
 * verifyPurchase by reflection, and call() collects raw web-service replies through a callback.
 * Every wait goes through until, which settles the app in slices until a condition holds or 20
 * seconds pass.
 */
package com.dorrivia.netter2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrivia.netter2015.activities.FragmentsActivity;
import com.dorrivia.netter2015.activities.HomeActivity;
import com.dorrivia.netter2015.activities.LoginActivity;
import com.dorrivia.netter2015.appauth.AppAuthLoginActivity;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.inapp.Purchase;
import com.dorrivia.netter2015.responses.BaseResponse;
import com.dorrivia.netter2015.responses.LoginResponse;
import com.dorrivia.netter2015.responses.ValidationResponse;
import com.dorrivia.netter2015.retrofit.CallbackWrapper;
import com.dorrivia.netter2015.retrofit.WebServiceNetter;
import com.dorrivia.netter2015.utils.PreferenceUtilities;
import com.dorrivia.netter2015.utils.Utils;

import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.ResponseBody;
import standin.NetterService;

/**
 * Jobs 12 (profile: sign in, sign out, the login message, re-login at start) and 14 (token refresh
 * before a purchase is verified again), from the app's start, and the rules they rest on.
 */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * The provider signs in as this account when no login hint is given, and the profile is
     * expected to show it. STRANGER is the account the app's login call refuses, naming it in its
     * message.
     */
    private static final String ACCOUNT = "test.user@example.org";
    private static final String STRANGER = "stranger@example.org";

    /**
     * harness is replaced by each test that starts the app; until uses it only when it is set, so
     * the direct web-service test runs without one.
     */
    private Application app;
    private AppHarness harness;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears both pro flags (second argument false and true) for body parts 1 to 3, so no test
        // starts with a purchase left by another.
        for (int id = 1; id <= 3; id++) {
            Utils.setProVersionFromSharedPref(id, false, false);
            Utils.setProVersionFromSharedPref(id, true, false);
        }
    }

    @After
    public void tearDown() {
        // The paid switch is static, so it must be reset here or a later test's verification would
        // be answered as paid.
        NetterService.setPaid(false);
    }

    @Test
    public void notSignedInTheProfileShowsTheSignInPanelAndOfflineSignInSaysNoInternet() {
        // When not signed in, the profile button opens LoginActivity with the not-connected panel
        // shown and the connected panel gone.
        harness = AppHarness.startToHome().tap(R.id.iv_profile);
        assertTrue(harness.current() instanceof LoginActivity);
        assertEquals(View.VISIBLE, harness.current().findViewById(R.id.constraint_not_connected).getVisibility());
        assertEquals(View.GONE, harness.current().findViewById(R.id.constraint_connected).getVisibility());

        // With no active network, the sign-in tap must show the no-internet message and stay on
        // LoginActivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        harness.tap(R.id.tv_identifiez_vous);
        assertTrue(harness.describe(), harness.texts().contains(app.getString(R.string.no_internet_connection)));
        assertTrue(harness.current() instanceof LoginActivity);
    }

    @Test
    public void signInStoresTheAccountAndTheProfileShowsNameAndEmail() throws IOException {
        harness = AppHarness.startToHome();
        // signIn(null) lets the provider pick its test account; the app then comes back to Home on
        // its own.
        signIn(null);
        until(() -> harness.current() instanceof HomeActivity);

        // Sign-in is seen in three places: the connected preference, the Dao's stored reply with
        // code OK, and the stored login. The profile then shows the connected panel with the name
        // and email.
        assertEquals("connected", pref("connected"));
        assertTrue(Dao.getInstance(app).readResponse().isCodeOK());
        assertTrue(Dao.getInstance(app).readLogin() != null);
        harness.tap(R.id.iv_profile);
        assertEquals(View.VISIBLE, harness.current().findViewById(R.id.constraint_connected).getVisibility());
        assertTrue(harness.describe(), harness.texts().contains("Test User"));
        assertTrue(harness.describe(), harness.texts().contains(ACCOUNT));
    }

    @Test
    public void aRefusedLoginLeavesItsMessageOnHomeUntilItsOkSignsOut() throws IOException {
        harness = AppHarness.startToHome();
        // STRANGER passes at the provider but is refused by the app's login call. That refusal
        // shows a dialog and stores a message naming the account.
        signIn(STRANGER);
        until(() -> harness.dialog() != null);
        String message = pref("verif_login_message");
        assertTrue(message, message.contains(STRANGER));

        // The first back dismisses the dialog and the second leaves LoginActivity. Home must then
        // repeat the stored message, and its OK clears the message and marks the account not
        // connected.
        harness.back().back();
        assertTrue(harness.current() instanceof HomeActivity);
        assertTrue(harness.describe(), harness.texts().contains(message));
        harness.tap("OK");
        assertEquals("", pref("verif_login_message"));
        assertEquals("not_connected", pref("connected"));

        // OK also opens a provider page in the browser. Once its redirect is handed back the app
        // shows LoginActivity, and going back to Home must show no dialog, so the message does not
        // come back.
        followProviderRedirect(null);
        until(() -> harness.current() instanceof LoginActivity);
        harness.back();
        assertTrue(harness.current() instanceof HomeActivity);
        assertNull(harness.describe(), harness.dialog());
    }

    @Test
    public void restartWhileSignedInLogsInAgainAtTheSplash() throws IOException {
        harness = AppHarness.startToHome();
        signIn(null);
        until(() -> harness.current() instanceof HomeActivity);
        // products granted at an earlier start; the web service grants none now
        Dao.getInstance(app).writeNetterMemberProduct(true);

        // A fresh harness starts again at the splash with the account still stored. The splash
        // logs in again, and because that login grants no products, the member flag written above
        // ends up false.
        harness = AppHarness.startToHome();
        assertTrue(harness.current() instanceof HomeActivity);
        assertFalse(Dao.getInstance(app).getNetterMemberProduct());
        assertTrue(Dao.getInstance(app).readResponse().isCodeOK());
    }

    @Test
    public void signOutClearsTheAccountButKeepsPurchasesAndShowsTheSignInPanel() throws IOException {
        harness = AppHarness.startToHome();
        signIn(null);
        until(() -> harness.current() instanceof HomeActivity);
        // Part 1 is set with true as the middle argument and part 2 with false, and the member
        // product is on, so the asserts below can tell which of these sign-out turns off.
        Utils.setProVersion(new Bodypart(1, ""), true, true);
        Utils.setProVersion(new Bodypart(2, ""), false, true);
        Dao.getInstance(app).writeNetterMemberProduct(true);

        // txt_deconnected starts sign-out, which also goes through a provider page; after its
        // redirect the app lands on LoginActivity.
        harness.tap(R.id.iv_profile).tap(R.id.txt_deconnected);
        followProviderRedirect(null);
        until(() -> harness.current() instanceof LoginActivity);

        assertEquals(View.VISIBLE, harness.current().findViewById(R.id.constraint_not_connected).getVisibility());
        assertEquals("not_connected", pref("connected"));
        // Sign-out empties the email and token preferences and the Dao's login and reply. Part 1
        // and the member product end up off while part 2 stays on.
        assertEquals("", pref("user_email"));
        assertEquals("", pref("access_Token"));
        assertNull(Dao.getInstance(app).readLogin());
        assertNull(Dao.getInstance(app).readResponse());
        assertFalse(Dao.getInstance(app).getNetterMemberProduct());
        assertFalse(Utils.isProVersion(new Bodypart(1, "")));
        assertTrue(Utils.isProVersion(new Bodypart(2, "")));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndThePurchaseVerifiedAgain() throws Exception {
        harness = AppHarness.startToHome();
        signIn(null);
        until(() -> harness.current() instanceof HomeActivity);
        harness.tap(R.id.rl_members);
        // The members screen is kept so that its lock icon can still be read once other work has
        // run.
        FragmentsActivity members = (FragmentsActivity) harness.current();
        String oldToken = pref("access_Token");
        // ExpiresAt set one second in the past makes the stored token count as expired. The
        // verification that follows must therefore bring a different token with an expiry in the
        // future before the lock goes away and part 1 becomes pro.
        PreferenceUtilities.getInstance().setLongInPreference(app, "ExpiresAt", System.currentTimeMillis() - 1000);
        NetterService.setPaid(true);

        verifyPurchase(members);
        until(() -> members.findViewById(R.id.iv_lock).getVisibility() == View.GONE);

        assertNotEquals(oldToken, pref("access_Token"));
        assertTrue(PreferenceUtilities.getInstance().getLongFromPreference(app, "ExpiresAt") > System.currentTimeMillis());
        assertTrue(Utils.isProVersion(new Bodypart(1, "")));
    }

    @Test
    public void aRefreshTheProviderRefusesAnswersNotRefreshedAndVerifiesNothing() throws Exception {
        harness = AppHarness.startToHome();
        signIn(null);
        until(() -> harness.current() instanceof HomeActivity);
        // the session ended at the provider meanwhile (signed out in the browser)
        get(System.getProperty("netter.idp") + "end_session?id_token_hint=" + pref("IDToken"));
        harness.tap(R.id.rl_members);
        FragmentsActivity members = (FragmentsActivity) harness.current();
        PreferenceUtilities.getInstance().setLongInPreference(app, "ExpiresAt", System.currentTimeMillis() - 1000);
        NetterService.setPaid(true);

        verifyPurchase(members);
        // The refused refresh shows as the logout flag in the account preferences. The settle that
        // follows lets any later step run before checking that the members screen is still on top,
        // locked, and that part 1 is not pro.
        until(() -> app.getSharedPreferences("netter_account", Context.MODE_PRIVATE).getBoolean("logout", false));
        harness.settle();

        assertTrue(harness.current() == members);
        assertEquals(View.VISIBLE, members.findViewById(R.id.iv_lock).getVisibility());
        assertFalse(Utils.isProVersion(new Bodypart(1, "")));
    }

    @Test
    public void plistRepliesParseWithCodeOkTrueAndFalse() throws Exception {
        // Calls the web service directly, without the UI. With a token and ACCOUNT as email, the
        // login reply has code OK and no products. With STRANGER it is refused with a message
        // naming that account. An unpaid verification is not OK and has no products.
        PreferenceUtilities.getInstance().setStringInPreference(app, "access_Token", "token");
        PreferenceUtilities.getInstance().setStringInPreference(app, "user_email", ACCOUNT);
        LoginResponse known = (LoginResponse) call(cb -> WebServiceNetter.getInstance(app).login(app, null, cb));
        assertTrue(known.isCodeOK());
        assertNull(known.getProducts());

        PreferenceUtilities.getInstance().setStringInPreference(app, "user_email", STRANGER);
        LoginResponse refused = (LoginResponse) call(cb -> WebServiceNetter.getInstance(app).login(app, null, cb));
        assertFalse(refused.isCodeOK());
        assertTrue(refused.getMessage(), refused.getMessage().contains(STRANGER));

        Purchase purchase = new Purchase("{\"productId\":\"netterapp_mea\",\"purchaseToken\":\"t\"}", "");
        ValidationResponse unpaid = (ValidationResponse) call(cb -> WebServiceNetter.getInstance(app).verifyPurchase(app, purchase, null, cb));
        assertFalse(unpaid.isCodeOK());
        assertNull(unpaid.getProducts());
    }

    /** Home → profile → sign in, then the browser step at the provider. */
    private void signIn(String account) throws IOException {
        harness.tap(R.id.iv_profile).tap(R.id.tv_identifiez_vous);
        followProviderRedirect(account);
    }

    /**
     * Plays the browser: opens the provider's page AppAuth asked for (the account is the one a
     * user would pick there, null for the provider's test account) and hands the provider's
     * redirect back to the app, as Android does: RedirectUriReceiverActivity, then
     * AuthorizationManagementActivity, which the browser covered meanwhile.
     */
    private void followProviderRedirect(String account) throws IOException {
        // The harness records pages meant for the browser in external instead of starting them;
        // the last one is the page the app asked for just now.
        until(() -> !harness.external.isEmpty());
        Intent page = harness.external.remove(harness.external.size() - 1);
        // A non-null account is appended as login_hint for the provider to pick; for example
        // STRANGER adds &login_hint=stranger%40example.org, since URLEncoder turns @ into %40.
        String url = page.getData() + (account == null ? "" : "&login_hint=" + URLEncoder.encode(account, StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed: the provider must answer 302, and its Location header is the
        // URI that is handed back to the app.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Uri redirect = Uri.parse(connection.getHeaderField("Location"));

        // The order follows the device: the activity on top is paused and stopped first. Only then
        // is the receiver created, and its forwarded intent reaches the covered activity through
        // onNewIntent before that activity restarts and resumes.
        Activity management = harness.current();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(management);
        host.callActivityOnStop(management);
        // The receiver is built outside the harness's stack; the activity it starts for the
        // redirect is read from its shadow, and that intent is what the covered activity gets.
        Activity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, redirect)).create().get();
        host.callActivityOnNewIntent(management, shadowOf(receiver).getNextStartedActivityForResult().intent);
        host.callActivityOnRestart(management);
        host.callActivityOnStart(management);
        host.callActivityOnResume(management);
        // Settling lets the app act on the redirect, including any screen change it makes.
        harness.settle();
    }

    /**
     * A Play purchase as the purchase flow hands it over once Play's signature is checked: that
     * check cannot pass here (no key), so the test starts behind it.
     */
    private static void verifyPurchase(FragmentsActivity activity) throws Exception {
        // The purchase is built from its JSON with an empty signature. The reflective lookup needs
        // FragmentsActivity to keep a private verifyPurchase(Purchase); renaming it or changing
        // its parameters makes this fail with NoSuchMethodException.
        Purchase purchase = new Purchase("{\"productId\":\"netterapp_mea\",\"purchaseToken\":\"t\"}", "");
        Method verify = FragmentsActivity.class.getDeclaredMethod("verifyPurchase", Purchase.class);
        verify.setAccessible(true);
        verify.invoke(activity, purchase);
    }

    private BaseResponse call(Consumer<CallbackWrapper<ResponseBody>> request) {
        // The reply arrives later through the main looper, so it is held in an AtomicReference and
        // until polls for it. An error stores its message string, so the cast below then fails
        // with ClassCastException instead of waiting out the time limit.
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new CallbackWrapper<ResponseBody>(app) {
            @Override
            public void onSuccess(BaseResponse response) {
                answer.set(response);
            }

            @Override
            public void onError(String errorMessage) {
                answer.set(errorMessage);
            }
        });
        until(() -> answer.get() != null);
        return (BaseResponse) answer.get();
    }

    private String pref(String key) {
        return PreferenceUtilities.getInstance().getStringFromPreference(app, key);
    }

    /**
     * Sends a GET only for its effect at the server: it reads just the status code and does not
     * follow redirects.
     */
    private static void get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.getResponseCode();
    }

    /** Lets the app run (looper, background work, the host's part) until the condition holds. */
    private void until(BooleanSupplier condition) {
        // The limit is twenty seconds. Each pass checks the condition and, once time is up, fails
        // with the screen description. Otherwise it runs the app for up to 200 ms when there is a
        // harness, or idles the main looper and sleeps 10 ms when there is none.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out" + (harness != null ? " on " + harness.describe() : ""), System.currentTimeMillis() < end);
            if (harness != null) {
                harness.settle(200);
            } else {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
