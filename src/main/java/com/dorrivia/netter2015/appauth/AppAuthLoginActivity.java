/*
 * Each instance builds its own AuthStateManager, Configuration, AuthorizationService and
 * single-thread executor, hands them to the shared AppAuthLoginUtility, then starts the requested
 * action once. Login fetches the provider's discovery document, stores a fresh AuthState and opens
 * the authorization page. onActivityResult records the answer and passes a successful response to
 * the utility. Logout clears the stored state before opening the provider's end-session page, and
 * both of its paths end at LoginActivity. onDestroy releases the authorization service and the
 * executor.
 */
package com.dorrivia.netter2015.appauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrivia.netter2015.activities.LoginActivity;
import com.dorrivia.netter2015.appauth.model.AuthAction;
import com.dorrivia.netter2015.utils.PreferenceUtilities;
import com.dorrivia.netter2015.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.ResponseTypeValues;

/**
 * Runs one account action given by the "auth_action" extra (AuthAction): "login" signs in at the
 * identity provider in the browser and hands the answer to AppAuthLoginUtility (code exchange,
 * user info, the login web service); "refresh" refreshes the access token for the caller's result;
 * "logout" resets the account and ends the session at the provider.
 */
public class AppAuthLoginActivity extends Activity {

    /**
     * Request codes tell onActivityResult which browser flow has returned.
     */
    private static final int AUTHORIZATION_REQUEST_CODE = 100;
    private static final int END_SESSION_REQUEST_CODE = 101;

    private AuthStateManager stateManager;
    private Configuration configuration;
    private AuthorizationService authService;
    private ExecutorService executor;
    private AppAuthLoginUtility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateManager = new AuthStateManager(this);
        configuration = new Configuration();
        authService = new AuthorizationService(this, configuration.getAppAuthConfiguration());
        executor = Executors.newSingleThreadExecutor();

        // the utility is a singleton: it works for the activity running now
        utility = AppAuthLoginUtility.getInstance(this);
        // All five fields are set before any utility call below, so the utility works with this
        // activity's state manager, service and executor rather than those of an earlier instance.
        utility.mContext = this;
        utility.setmStateManagerToken(stateManager);
        utility.setmConfigurationToken(configuration);
        utility.setmAuthServiceToken(authService);
        utility.setmExecutorToken(executor);

        // On recreation the action was already started by the first instance; its browser result
        // still arrives through onActivityResult, so starting it again is skipped.
        if (savedInstanceState != null) {
            return;
        }
        // A missing or unknown extra falls through to login.
        String action = getIntent().getStringExtra("auth_action");
        if (AuthAction.REFRESH.value.equals(action)) {
            Utils.isRefreshing = true;
            utility.refreshAccessToken();
        } else if (AuthAction.LOGOUT.value.equals(action)) {
            logout();
        } else {
            login();
        }
    }

    private void login() {
        AuthorizationServiceConfiguration.fetchFromIssuer(configuration.getIssuer(), (serviceConfiguration, ex) -> {
            // A failed discovery fetch closes the activity with no result set, which the caller
            // sees as RESULT_CANCELED.
            if (serviceConfiguration == null) {
                finish();
                return;
            }
            // A new AuthState built from the fetched configuration replaces, and persists over,
            // any earlier tokens before the request goes out.
            stateManager.replace(new AuthState(serviceConfiguration));
            AuthorizationRequest.Builder request = new AuthorizationRequest.Builder(serviceConfiguration,
                    configuration.getClientId(), ResponseTypeValues.CODE, configuration.getRedirectUri())
                    .setScope(configuration.getScope());
            // a restart (the account gave no email) lets the user sign in with another account
            if (!Utils.firstAccess) {
                // Prompt LOGIN asks the provider to show its sign-in page even when a browser
                // session already exists.
                request.setPrompt(AuthorizationRequest.Prompt.LOGIN);
            }
            startActivityForResult(authService.getAuthorizationRequestIntent(request.build()), AUTHORIZATION_REQUEST_CODE);
        }, configuration.getAppAuthConfiguration().getConnectionBuilder());
    }

    private void logout() {
        // The ID token and the service configuration are read before the reset, because replacing
        // the state with an empty AuthState discards the stored configuration.
        String idToken = PreferenceUtilities.getInstance().getStringFromPreference(this, "IDToken");
        AuthorizationServiceConfiguration serviceConfiguration = stateManager.getCurrent().getAuthorizationServiceConfiguration();
        utility.reset();
        stateManager.replace(new AuthState());
        // Without a stored configuration, or when the provider announces no end-session endpoint,
        // the provider logout is skipped and the user goes straight to sign-in.
        if (serviceConfiguration == null || serviceConfiguration.endSessionEndpoint == null) {
            showSignIn();
            return;
        }
        // An empty stored ID token is sent as no hint at all.
        EndSessionRequest request = new EndSessionRequest.Builder(serviceConfiguration)
                .setIdTokenHint(idToken.isEmpty() ? null : idToken)
                .setPostLogoutRedirectUri(configuration.getRedirectUri())
                .build();
        startActivityForResult(authService.getEndSessionRequestIntent(request), END_SESSION_REQUEST_CODE);
    }

    private void showSignIn() {
        // CLEAR_TOP brings an existing LoginActivity forward and removes the activities above it.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == END_SESSION_REQUEST_CODE) {
            // Whatever the result code, the end-session page's return leads to sign-in.
            showSignIn();
        } else if (requestCode == AUTHORIZATION_REQUEST_CODE) {
            // data is null when the browser flow returns nothing; then both response and exception
            // are null.
            AuthorizationResponse response = data == null ? null : AuthorizationResponse.fromIntent(data);
            AuthorizationException ex = data == null ? null : AuthorizationException.fromIntent(data);
            // The outcome is recorded and persisted even on error, so the stored AuthState
            // reflects the last authorization attempt.
            stateManager.updateAfterAuthorization(response, ex);
            if (response != null) {
                utility.exchangeAuthorizationCode(response);
            } else {
                // Without an authorization response there is no code to exchange, so the activity
                // closes.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        authService.dispose();
        // shutdown lets already queued tasks run but accepts no new ones.
        executor.shutdown();
    }
}
