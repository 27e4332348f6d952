/*
 * Carries the AppAuth sign-in through to the app's own login: it exchanges the authorization code
 * for tokens, fetches the user-info JSON with a fresh access token, stores the user's email, name
 * and token data in preferences, then calls the app's login web service and routes to the home or
 * login screen. One shared instance holds the AuthorizationService, AuthStateManager,
 * Configuration and ExecutorService. Callers must set these through the setters before calling
 * exchangeAuthorizationCode or refreshAccessToken. Every token result passes through
 * AuthStateManager.updateAfterTokenResponse, and the user-info request runs on the executor. reset
 * writes logged-out defaults to the same preferences and DAO values that a sign-in fills.
 */
package com.dorrivia.netter2015.appauth;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.activities.HomeActivity;
import com.dorrivia.netter2015.activities.LoginActivity;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.holders.LoginHolder;
import com.dorrivia.netter2015.responses.BaseResponse;
import com.dorrivia.netter2015.responses.LoginResponse;
import com.dorrivia.netter2015.responses.Product;
import com.dorrivia.netter2015.retrofit.CallbackWrapper;
import com.dorrivia.netter2015.retrofit.WebServiceNetter;
import com.dorrivia.netter2015.utils.PreferenceUtilities;
import com.dorrivia.netter2015.utils.Utils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import okhttp3.ResponseBody;

import okio.Okio;

import org.json.JSONObject;

public class AppAuthLoginUtility {

    /**
     * Sends the token requests; it must be set through setmAuthServiceToken before any exchange or
     * refresh.
     */
    private AuthorizationService mAuthServiceToken;
    /**
     * Activity used for preferences, DAO access and navigation; every getInstance call replaces
     * it, so later callbacks act on the most recently bound Activity.
     */
    Activity mContext;
    /**
     * Holds the last parsed user-info response, or null after a token or URL failure; it is
     * written inside the executor task.
     */
    private final AtomicReference<JSONObject> mUserInfoJson = new AtomicReference<>();
    /**
     * Result of the server login call, kept across recreation by the Icicle class; onError
     * replaces it with a failed LoginResponse.
     */
    protected LoginResponse loginResponse; // verif login result
    private AuthStateManager mStateManagerToken;
    private Configuration mConfigurationToken;
    private ExecutorService mExecutorToken;

    //singleton design pattern
    private static AppAuthLoginUtility instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private AppAuthLoginUtility(Activity context) {

        mContext = context;
    }

    /**
     * Every call returns the same instance, bound from then on to the Activity of that call.
     */
    public static AppAuthLoginUtility getInstance (Activity context) {

        // The instance is created only on the first call; later calls reuse it and only rebind the
        // Activity.
        if (instance == null) {

            instance = new AppAuthLoginUtility(context);
        }

        instance.mContext = context;
        return instance;
    }

    public AuthStateManager getmStateManagerToken() {
        return mStateManagerToken;
    }

    public void setmStateManagerToken(AuthStateManager mStateManagerToken) {
        this.mStateManagerToken = mStateManagerToken;
    }

    public ExecutorService getmExecutorToken() {
        return mExecutorToken;
    }

    public void setmExecutorToken(ExecutorService mExecutorToken) {
        this.mExecutorToken = mExecutorToken;
    }

    public Configuration getmConfigurationToken() {
        return mConfigurationToken;
    }

    public void setmConfigurationToken(Configuration mConfigurationToken) {
        this.mConfigurationToken = mConfigurationToken;
    }

    public AuthorizationService getmAuthServiceToken() {
        return mAuthServiceToken;
    }

    public void setmAuthServiceToken(AuthorizationService mAuthServiceToken) {
        this.mAuthServiceToken = mAuthServiceToken;
    }

    private void fetchUserInfo() {

        // The method reference resolves to the three-argument fetchUserInfo overload, which
        // AppAuth calls with a valid access token (refreshed first if needed) and the ID token, or
        // with an exception.
        mStateManagerToken.getCurrent().performActionWithFreshTokens(mAuthServiceToken, this::fetchUserInfo);
    }

    public void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {

        // The request is built from the redirect response, and the token result arrives
        // asynchronously in handleCodeExchangeResponse.
        performTokenRequest(
                authorizationResponse.createTokenExchangeRequest(),
                this::handleCodeExchangeResponse);
    }

    /**
     * Adds client authentication from the current auth state and sends the request; if that
     * authentication can't be built, it logs and returns without calling the callback, so no
     * screen change follows.
     */
    private void performTokenRequest(TokenRequest request, AuthorizationService.TokenResponseCallback callback) {

        ClientAuthentication clientAuthentication;

        try {

            clientAuthentication = mStateManagerToken.getCurrent().getClientAuthentication();

        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {

            Log.d("Exeption", "Token request cannot be made, client authentication for the token endpoint "
                               + "could not be constructed (%s)", ex);
            return;
        }

        mAuthServiceToken.performTokenRequest(request, clientAuthentication, callback);
    }

    private void handleCodeExchangeResponse(TokenResponse tokenResponse, AuthorizationException authException) {

        // The auth state is updated before it is checked, so isAuthorized reflects this exchange.
        mStateManagerToken.updateAfterTokenResponse(tokenResponse, authException);

        // A failed exchange logs the AppAuth error code, when an exception is present, and closes
        // the current Activity.
        if (!mStateManagerToken.getCurrent().isAuthorized()) {

            final String message = "Authorization Code exchange failed"
                    + ((authException != null) ? authException.error : "");
            Log.d("Exeption", message);

            mContext.finish();

        } else {

            fetchUserInfo();
        }
    }

    private void fetchUserInfo(String accessToken, String idToken, AuthorizationException ex) {

        // A token error clears the cached user info and stops here; this path navigates nowhere.
        if (ex != null) {

            mUserInfoJson.set(null);
            return;
        }

        AuthorizationServiceDiscovery discoveryDoc = mStateManagerToken.getCurrent().getAuthorizationServiceConfiguration().discoveryDoc;
        URL userInfoEndpoint;

        try {

            // A configured user-info URI takes precedence; otherwise the endpoint from the current
            // auth state's discovery document is used.
            userInfoEndpoint = ((mConfigurationToken.getUserInfoEndpointUri() != null)
                    ? new URL(mConfigurationToken.getUserInfoEndpointUri().toString())
                    : new URL(discoveryDoc.getUserinfoEndpoint().toString()));

        } catch (MalformedURLException urlEx) {

            mUserInfoJson.set(null);
            return;
        }

        // All network I/O and the navigation that follows run inside this executor task rather
        // than on the calling thread.
        mExecutorToken.submit(() -> {

            try {

                HttpURLConnection conn =
                        (HttpURLConnection) userInfoEndpoint.openConnection();
                // The access token goes in a Bearer header, and redirects are not followed
                // automatically.
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                conn.setInstanceFollowRedirects(false);
                // The whole body is read as UTF-8; an I/O failure or a body that isn't JSON
                // throws, and the catch below handles it.
                String response = Okio.buffer(Okio.source(conn.getInputStream()))
                        .readString(Charset.forName("UTF-8"));
                mUserInfoJson.set(new JSONObject(response));

                JSONObject result = mUserInfoJson.get();

                // An email in the user info counts as a completed sign-in, so user and token data
                // are stored before the server login; a response without "name" throws a
                // JSONException and ends in the catch below.
                if (result.has("email")) {

                    PreferenceUtilities.getInstance().setStringInPreference(mContext, "connected", "connected");

                    PreferenceUtilities.getInstance().setStringInPreference(mContext, "user_email", result.getString("email"));
                    PreferenceUtilities.getInstance().setStringInPreference(mContext, "user_name", result.get("name").toString());
                    PreferenceUtilities.getInstance().setLongInPreference(mContext, "ExpiresAt", mStateManagerToken.getCurrent().getAccessTokenExpirationTime());
                    PreferenceUtilities.getInstance().setStringInPreference(mContext, "IDToken", mStateManagerToken.getCurrent().getIdToken());
                    PreferenceUtilities.getInstance().setStringInPreference(mContext, "access_Token", mStateManagerToken.getCurrent().getAccessToken());

                    Log.d("***ExpiresAt", "" + PreferenceUtilities.getInstance().getLongFromPreference(mContext, "ExpiresAt"));

                    //**********************************************SERVER CALL**********************************************//

                    WebServiceNetter.getInstance(mContext).login(mContext, null, new CallbackWrapper<ResponseBody>(mContext) {

                        // Receives the parsed server response; a null response leaves the screen
                        // as it is, and isCodeOK chooses between opening the home screen and
                        // returning with an error message.
                        @Override
                        public void onSuccess(BaseResponse response) {

                            loginResponse = (LoginResponse) response;

                            if (loginResponse != null) {

                                if (loginResponse.isCodeOK()) {

                                    // Stores the response, plus LoginHolder.getProMockup() as the
                                    // saved login.
                                    Dao.getInstance(mContext).writeResponse(loginResponse);
                                    Dao.getInstance(mContext).writeLogin(LoginHolder.getProMockup());

                                    if (loginResponse.getProducts() != null) {

                                        // Each product's body part is marked pro, and its ID picks
                                        // the product flag; for example, a body part ID of 2 sets
                                        // the TC flag, and IDs other than 1, 2 and 3 set no flag.
                                        int productId = 0;

                                        for (Product m : loginResponse.getProducts()) {

                                            Utils.setProVersion(m.getBodypart(), true, true);
                                            productId = m.getBodypart().getId();

                                            // enable product flags
                                            if (productId == 1) {

                                                Dao.getInstance(mContext).writeNetterMemberProduct(true);

                                            } else
                                                if (productId == 2) {

                                                Dao.getInstance(mContext).writeNetterTCProduct(true);

                                            } else
                                                if (productId == 3) {

                                                Dao.getInstance(mContext).writeNetterTroncProduct(true);
                                            }
                                        }
                                    }

                                    // Only a successful code opens HomeActivity and closes the
                                    // current screen.
                                    Intent intent = new Intent(mContext, HomeActivity.class);
                                    mContext.startActivity(intent);
                                    mContext.finish();

                                } else { // code_ko

                                    // message is parsing at this point//
                                    String errorMsgFromAPI = loginResponse.getMessage();

                                    // An empty server message is replaced by the default
                                    // verify-login text, which is saved to "verif_login_message"
                                    // before this screen finishes and goes back.
                                    if (errorMsgFromAPI.equals("")) {

                                        errorMsgFromAPI = mContext.getString(R.string.txt_verif_login);
                                    }

                                    PreferenceUtilities.getInstance().setStringInPreference(mContext, "verif_login_message", errorMsgFromAPI);
                                    mContext.finish();
                                    mContext.onBackPressed();// back to previous activity with error message

                                }
                            }
                        }

                        // On a failed call, the error text is stored (or the default text when it
                        // is empty), loginResponse becomes a failed response carrying it, and
                        // LoginActivity opens in place of this screen.
                        @Override
                        public void onError(String errorMsg) {

                            String errorMsgNew = errorMsg;

                            if (errorMsg.equals("")) {

                                errorMsgNew = mContext.getString(R.string.txt_verif_login);
                            }

                            PreferenceUtilities.getInstance().setStringInPreference(mContext, "verif_login_message", errorMsgNew);
                            loginResponse = new LoginResponse(false);
                            loginResponse.setMessage(errorMsgNew);

                            // back to login activity with error
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            mContext.finish();
                        }
                    });

                    //*********************************************************************************************************//

                } else {

                    // first access
                    Utils.firstAccess = false;

                    // With no email in the user info, Utils.firstAccess is cleared and the current
                    // Activity restarts with its own Intent; transitions are disabled on both
                    // sides, so the restart shows no animation.
                    Intent intent = mContext.getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mContext.finish();

                    // anti-flickering animation
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(intent);
                    // anti-flickering animation
                    mContext.overridePendingTransition(0, 0);
                }

            } catch (Exception e) {

                // Any failure in the request, parsing or storage above resets all login state and
                // returns to LoginActivity.
                Log.e("Network error ", "" + e.getMessage());

                reset();

                // back to login activity
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                mContext.finish();
            }
        });
    }

    /**
     * Resets every stored login value to its logged-out default (also the sign-out of
     * AppAuthLoginActivity).
     */
    void reset() {
        PreferenceUtilities.getInstance().setStringInPreference(mContext, "verif_login_message", "");
        PreferenceUtilities.getInstance().setStringInPreference(mContext, "connected", "not_connected");
        Dao.getInstance(mContext).writeLogin(null);
        Dao.getInstance(mContext).writeResponse(null);
        Dao.getInstance(mContext).writeNetterMemberProduct(false);
        Dao.getInstance(mContext).writeNetterTCProduct(false);
        Dao.getInstance(mContext).writeNetterTroncProduct(false);
        // The product codes kept in Utils are cleared along with the three DAO product flags
        // above.
        Utils.resetCodeProducts();

        PreferenceUtilities.getInstance().setStringInPreference(mContext, "user_email", "");
        PreferenceUtilities.getInstance().setStringInPreference(mContext, "user_name", "");
        // ExpiresAt goes back to 0 and the token strings to empty, undoing the values written in
        // the email branch of fetchUserInfo.
        PreferenceUtilities.getInstance().setLongInPreference(mContext, "ExpiresAt", 0);
        PreferenceUtilities.getInstance().setStringInPreference(mContext, "IDToken", "");
        PreferenceUtilities.getInstance().setStringInPreference(mContext, "access_Token", "");
    }

    /**
     * Builds a refresh request from the current auth state, which must already hold a refresh
     * token, and sends the response to handleAccessTokenResponse.
     */
    public void refreshAccessToken() {

        performTokenRequest(
                mStateManagerToken.getCurrent().createTokenRefreshRequest(),
                this::handleAccessTokenResponse);
    }

    //**********************************************USER ID TOKEN REFRESING**********************************************//

    private void handleAccessTokenResponse(TokenResponse tokenResponse, AuthorizationException authException) {

        // The auth state is updated first, so the expiry and access token read below are the new
        // ones; Utils.isRefreshing is cleared whether or not the refresh worked.
        mStateManagerToken.updateAfterTokenResponse(tokenResponse, authException);
        Utils.isRefreshing = false;
        Intent resultIntent = new Intent();

        // A response stores the new expiry and access token and sets the "refreshed" extra to
        // true.
        if (tokenResponse != null) {

            PreferenceUtilities.getInstance().setLongInPreference(mContext, "ExpiresAt", mStateManagerToken.getCurrent().getAccessTokenExpirationTime());
            PreferenceUtilities.getInstance().setStringInPreference(mContext, "access_Token", mStateManagerToken.getCurrent().getAccessToken());

            Log.d("***ExpiresAt", "" + PreferenceUtilities.getInstance().getLongFromPreference(mContext, "ExpiresAt"));

            resultIntent.putExtra("refreshed", true);
        }

        // An exception sets "refreshed" to false and raises the "logout" preference; written after
        // the success branch, this value would win if both arguments were non-null.
        if (authException != null) {

            resultIntent.putExtra("refreshed", false);
            // set logout flag
            PreferenceUtilities.getInstance().setBooleanInpreference(mContext, "logout", true);
        }

        // The current Activity is closed with RESULT_OK and the "refreshed" extra only while
        // Utils.executeRefresh is set; clearing the flag first means a later refresh won't close
        // another Activity unless the flag is set again.
        if (Utils.executeRefresh) {

            Utils.executeRefresh = false;
            mContext.setResult(Activity.RESULT_OK, resultIntent);
            mContext.finish();
        }
    }
}
