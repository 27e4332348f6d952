/*
 * Shows a confirmation dialog whose message and button labels are chosen by a DialogType. A tap on
 * the positive button passes RESULT_OK with an empty Intent to setResult and then dismisses. The
 * negative button only dismisses, so a caller that acts only on RESULT_OK does nothing. The type
 * is the only state kept across recreation.
 */
package com.dorrivia.netter2015.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.expansion.ExpansionUtils;
import com.dorrivia.netter2015.x_base.BaseDialog;
import com.dorrivia.netter2015.x_base.OnResultListener;

import icepick.State;

public class NetterDialog extends BaseDialog {

    /**
     * Saved and restored by Icepick, so the type survives recreation.
     */
    @State
    protected DialogType dialogType;

    /**
     * Leaves dialogType null; a dialog the system recreates gets it back from its saved state
     * (NetterDialog$$Icicle) before setData runs.
     */
    public NetterDialog() {
    }

    public NetterDialog(DialogType dialogType, OnResultListener onResultListener) {
        super(onResultListener);
        this.dialogType = dialogType;
    }

    @Override
    protected void setData() {
        super.setData();

        // The empty defaults stay in place only for a type that no case matches.
        String dialogMessage = "";
        String positiveText = "";
        String negativeText = "";

        // dialogType must be set before setData. Switching on a null enum throws
        // NullPointerException.
        switch (dialogType) {
            case DECONNECT_USER:
                dialogMessage = getString(R.string.logout_alert);
                positiveText = getString(R.string.yes);
                negativeText = getString(R.string.no);
                break;
            case CANCEL_QUIZ:
                dialogMessage = getString(R.string.quit_quiz_alert);
                positiveText = getString(R.string.quit);
                negativeText = getString(R.string.return_);
                break;
            case RESET_STATISTICS:
                dialogMessage = getString(R.string.reset_alert);
                positiveText = getString(R.string.reset);
                negativeText = getString(R.string.cancel);
                break;
            case REMOVE_PIN:
                dialogMessage = getString(R.string.remove_pin_alert);
                positiveText = getString(R.string.delete);
                negativeText = getString(R.string.cancel);
                break;
            // The message appends the expansion files' size in parentheses. The dialog cannot be
            // dismissed by back or an outside tap, so the user has to pick download or quit.
            case DOWNLOAD_EXPANSION:
                dialogMessage = getString(R.string.expansion_required) + " (" + ExpansionUtils.getExpansionFilesSize() + ").";
                positiveText = getString(R.string.download);
                negativeText = getString(R.string.quit);
                setCancelable(false);
                break;
            // Offers a single acknowledgement button and hides the negative one.
            case UNLOCK_CONTENT:
                dialogMessage = getString(R.string.unlock_content);
                positiveText = "OK";
                negativeText = "";
                views.get(R.id.tv_negative).setVisibility(View.GONE);
                break;

        }

        // Labels are set after the switch, so every case only chooses strings.
        views.getTextView(R.id.dialog_message).setText(dialogMessage);
        views.getTextView(R.id.tv_positive).setText(positiveText);
        views.getTextView(R.id.tv_negative).setText(negativeText);
    }

    @Override
    protected void setActions() {
        super.setActions();

        views.get(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK, new Intent());
                dismiss();
            }
        });


        // No result is set here, so the caller's listener does not get RESULT_OK.
        views.get(R.id.tv_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.netter_dialog;
    }

    public enum DialogType {DECONNECT_USER, CANCEL_QUIZ, RESET_STATISTICS, REMOVE_PIN, DOWNLOAD_EXPANSION, UNLOCK_CONTENT;}

}
