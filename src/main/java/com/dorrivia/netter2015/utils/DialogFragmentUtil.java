/*
 * Shows the sign-out alert as a fragment tagged "logout_alert", so repeated requests never stack a
 * second dialog. The title and message travel in the fragment's arguments. Pressing OK starts
 * AppAuthLoginActivity with the LOGOUT action.
 */
package com.dorrivia.netter2015.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.dorrivia.netter2015.appauth.AppAuthLoginActivity;
import com.dorrivia.netter2015.appauth.model.AuthAction;

public class DialogFragmentUtil {

    private static final String LOGOUT_TAG = "logout_alert";

    private DialogFragmentUtil() {
    }

    /**
     * Shows the message a refused login left (once, even when asked again while it shows). Its OK
     * signs out, which also clears the message; dismissed, it comes back at the next resume.
     */
    public static void showAlertLogout(Activity activity, String title, String message) {
        FragmentManager manager = activity.getFragmentManager();
        // A dialog with this tag is already showing or pending, so this call adds nothing.
        if (manager.findFragmentByTag(LOGOUT_TAG) != null) {
            return;
        }
        LogoutAlert alert = new LogoutAlert();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // Arguments rather than fields, because the framework rebuilds the fragment from its
        // arguments after recreation.
        alert.setArguments(args);
        alert.show(manager, LOGOUT_TAG);
        // show() only commits a transaction. Running it now makes the tag findable at once, so a
        // call right after this one stops at the check above.
        manager.executePendingTransactions();
    }

    /**
     * Public and static with the default constructor, so the framework can re-create it after
     * recreation.
     */
    public static class LogoutAlert extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton("OK", (dialog, which) -> getActivity().startActivity(
                            new Intent(getActivity(), AppAuthLoginActivity.class)
                                    .putExtra("auth_action", AuthAction.LOGOUT.value)))
                    .create();
        }
    }
}
