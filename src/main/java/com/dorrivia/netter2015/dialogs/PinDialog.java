/*
 * Asks for a pin title, either empty for a new pin or prefilled for an edit. Submitting a
 * non-empty title returns it under DATA with RESULT_OK and closes the dialog. Mode and title are
 * kept with the saved state.
 */
package com.dorrivia.netter2015.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.BaseDialog;
import com.dorrivia.netter2015.x_base.OnResultListener;

import icepick.State;

public class PinDialog extends BaseDialog {

    /**
     * ADD_PIN opens with an empty field, and EDIT_PIN prefills pinTitle.
     */
    public enum DialogType {ADD_PIN, EDIT_PIN}

    @State
    protected DialogType dialogType;
    @State
    protected String pinTitle;

    /**
     * Intent extra key under which the submitted title is returned.
     */
    public static final String DATA = "Dialog.DATA";

    /**
     * For the system's recreation: the mode and title come back from the saved state
     * (PinDialog$$Icicle).
     */
    public PinDialog() {
    }

    public PinDialog(OnResultListener onResultListener) {
        super(onResultListener);
        dialogType = DialogType.ADD_PIN;
    }

    /**
     * Edit mode: the given title is put into the field when setData runs.
     */
    public PinDialog(String pinTitle, OnResultListener onResultListener) {
        super(onResultListener);
        dialogType = DialogType.EDIT_PIN;
        this.pinTitle = pinTitle;
    }

    @Override
    protected void setData() {
        super.setData();

        // The transparent window lets the layout's own background show. The width is three
        // quarters of the screen, so 1080 pixels gives 1080 - 270 = 810.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getView();
        if (view != null) {
            int width = getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width - width / 4;
            view.setLayoutParams(layoutParams);
            view.invalidate();
            view.requestLayout();
        }

        if(dialogType==DialogType.EDIT_PIN){
            views.getEditText(R.id.et_pin_title).setText(pinTitle);
        }
    }

    @Override
    protected void setActions() {
        views.get(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = views.getEditText(R.id.et_pin_title).getText().toString();
                // An empty title does nothing and leaves the dialog open. No result is sent.
                if (title.length() > 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(DATA, title);
                    setResult(Activity.RESULT_OK, returnIntent);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the soft keyboard, which the title field may have opened, once the dialog
        // detaches.
        Utils.hideKeyboard(getActivity(), views.getEditText(R.id.et_pin_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pin_dialog;
    }
}
