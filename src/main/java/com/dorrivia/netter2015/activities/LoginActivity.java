/*
 * Profile screen that shows either the signed-in user's name and email or a sign-in prompt,
 * depending on the stored connected flag. Sign-in and sign-out both hand off to
 * AppAuthLoginActivity with an auth_action extra choosing the flow. Both require a network
 * connection and show an alert otherwise. The stored login response is loaded into loginResponse,
 * which is kept across recreation.
 */
package com.dorrivia.netter2015.activities;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorrivia.netter2015.NetterMedicalApplication;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.appauth.AppAuthLoginActivity;
import com.dorrivia.netter2015.appauth.model.AuthAction;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.responses.LoginResponse;
import com.dorrivia.netter2015.utils.PreferenceUtilities;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.BaseActivity;
import com.dorrivia.netter2015.x_base.BaseUtils;

import icepick.State;

public class LoginActivity extends BaseActivity {

    @State
    protected LoginResponse loginResponse;

    @Override
    protected int getLayoutResId() {
        return R.layout.login_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetterMedicalApplication.getInstance().trackScreenView("Connexion screen");
    }

    @Override
    protected void init() {
        super.init();
        // Only the exact string "connected" counts as signed in; a missing or different value
        // shows the sign-in panel and blanks the name and email fields.
        if (PreferenceUtilities.getInstance().getStringFromPreference(this, "connected") != null && PreferenceUtilities.getInstance().getStringFromPreference(this, "connected").equals("connected")) {
            views.get(R.id.constraint_not_connected).setVisibility(View.GONE);
            views.get(R.id.constraint_connected).setVisibility(View.VISIBLE);
            views.getTextView(R.id.txt_user_name).setText(PreferenceUtilities.getInstance().getStringFromPreference(this, "user_name"));
            views.getTextView(R.id.txt_user_email).setText(PreferenceUtilities.getInstance().getStringFromPreference(this, "user_email"));
        } else {
            views.get(R.id.constraint_not_connected).setVisibility(View.VISIBLE);
            views.get(R.id.constraint_connected).setVisibility(View.GONE);
            views.getTextView(R.id.txt_user_name).setText("");
            views.getTextView(R.id.txt_user_email).setText("");
        }
    }

    @Override
    protected void setData() {
        super.setData();
        // May be null when no response is stored, which the check below allows for.
        loginResponse = Dao.getInstance(this).readResponse();
        Dao.getInstance(this).readLogin();
        if (loginResponse != null) {
            loginResponse.isCodeOK();
        }
    }

    @Override
    protected void setActions() {
        super.setActions();
        views.get(R.id.txt_deconnected).setOnClickListener(view -> {
            if (BaseUtils.isConnected(LoginActivity.this)) {
                // Because the application context starts the activity here, FLAG_ACTIVITY_NEW_TASK
                // is required; Android rejects a start from a non-activity context without it.
                Intent intent = new Intent(getApplicationContext(), AppAuthLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("auth_action", AuthAction.LOGOUT.value);
                getApplicationContext().startActivity(intent);
            } else {
                showConnectionRequired();
            }
        });
        views.get(R.id.tv_identifiez_vous).setOnClickListener(view -> {
            if (BaseUtils.isConnected(LoginActivity.this)) {
                // The shared firstAccess flag is set only before the sign-in flow; sign-out leaves
                // it unchanged.
                Utils.firstAccess = true;
                Intent intent = new Intent(getApplicationContext(), AppAuthLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("auth_action", AuthAction.LOGIN.value);
                getApplicationContext().startActivity(intent);
            } else {
                showConnectionRequired();
            }
        });
        views.get(R.id.iv_back).setOnClickListener(view -> {
            onBackPressed();
        });
    }

    /**
     * Alert with the no-connection message and an OK button that only dismisses it.
     */
    private void showConnectionRequired() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.no_internet_connection)).setPositiveButton("OK", null).show();
    }

    /**
     * Clears the stored login and response, resets the product codes, marks all three products as
     * not owned in the Dao and drops the in-memory response.
     */
    private void performLogout() {
        Dao.getInstance(this).writeLogin(null);
        Dao.getInstance(this).writeResponse(null);
        Utils.resetCodeProducts();
        Dao.getInstance(this).writeNetterMemberProduct(false);
        Dao.getInstance(this).writeNetterTCProduct(false);
        Dao.getInstance(this).writeNetterTroncProduct(false);
        loginResponse = null;
    }

    /**
     * Plain start with no flags, so the profile screen sits on top of the caller and back returns
     * to it.
     */
    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
