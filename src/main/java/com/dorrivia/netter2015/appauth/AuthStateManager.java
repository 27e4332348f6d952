/*
 * Holds one AuthState in memory and mirrors every change into a private SharedPreferences entry as
 * JSON. The first getCurrent loads it, and every replace or update writes it back. All methods
 * lock this manager, so loading and replacing do not interleave between threads.
 */
package com.dorrivia.netter2015.appauth;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Keeps the AppAuth state (provider configuration, tokens) across starts, so a token refresh can
 * run later.
 */
public class AuthStateManager {

    private static final String STORE = "AuthState";
    private static final String KEY_STATE = "state";

    private final SharedPreferences preferences;
    private AuthState current;

    public AuthStateManager(Context context) {
        preferences = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public synchronized AuthState getCurrent() {
        // Lazy load on first use: no stored entry, or JSON that fails to parse, leaves an empty
        // AuthState.
        if (current == null) {
            current = new AuthState();
            String json = preferences.getString(KEY_STATE, null);
            if (json != null) {
                try {
                    current = AuthState.jsonDeserialize(json);
                } catch (JSONException e) {
                    // unreadable: start from an empty state
                }
            }
        }
        return current;
    }

    public synchronized AuthState replace(AuthState state) {
        // apply writes to disk asynchronously; current is set at once, so later calls in this
        // process see the new state immediately.
        preferences.edit().putString(KEY_STATE, state.jsonSerializeString()).apply();
        current = state;
        return state;
    }

    public synchronized AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        AuthState state = getCurrent();
        // AuthState.update merges the response or the exception into the state, which is then
        // persisted like any replacement.
        state.update(response, ex);
        return replace(state);
    }

    public synchronized AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        AuthState state = getCurrent();
        state.update(response, ex);
        return replace(state);
    }
}
