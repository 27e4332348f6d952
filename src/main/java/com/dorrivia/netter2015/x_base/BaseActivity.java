/*
 * Base activity that builds each screen in onCreate through a fixed chain of hooks: linkUI, init,
 * setData and setActions. It also drives a custom action bar view found by id, and counts pending
 * operations so it can show a progress overlay and ignore back presses until they finish. On
 * resume it shows a logout alert when stored preferences ask for one. Icepick saves hasActionBar,
 * actionbarColor and isTablet across recreation.
 */
package com.dorrivia.netter2015.x_base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorrivia.netter2015.NetterMedicalApplication;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.activities.SplashActivity;
import com.dorrivia.netter2015.utils.DialogFragmentUtil;
import com.dorrivia.netter2015.utils.PreferenceUtilities;
import com.melvirex.activity.PushFragmentActivity;

import java.util.ArrayList;

import icepick.Icepick;

public abstract class BaseActivity extends PushFragmentActivity {

    /**
     * Set in init from whether the layout contains rl_actionbar; every action-bar method returns
     * early while it is false.
     */
    protected boolean hasActionBar;

    protected ViewHolder views;
    /**
     * Last colour fully applied to the bar; changeActionBarColor animates from it and sets it only
     * when its animation ends.
     */
    protected int actionbarColor;
    /**
     * When non-null, it replaces the default back behaviour in onBackPressed.
     */
    protected OnBackPressedListener onBackPressedListener;

    protected boolean isTablet;

    /**
     * Number of registered operations not yet done; onAllOperationsDone fires when it returns to
     * exactly zero.
     */
    private int lockCount = 0;
    protected FragmentManager fragmentManager;
    /**
     * Built lazily by getEditTexts and then reused.
     */
    protected ArrayList<EditText> editTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTablet is restored here but recomputed from resources just below.
        Icepick.restoreInstanceState(this, savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean isPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;

        // Tablets are forced to landscape, phones to portrait
        if (isTablet && isPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else if (!isTablet && !isPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fragmentManager = getFragmentManager();

        // A layout id of -1 means the subclass sets no layout here; linkUI still wraps whatever
        // content view exists.
        if (getLayoutResId() != -1)
            setContentView(getLayoutResId());

        // The order matters: init reads views built by linkUI, and setActions relies on
        // hasActionBar set in init.
        linkUI();
        init();
        setData();
        setActions();
    }

    /**
     * After super, which clears the bundle (PushFragmentActivity), so the fields saved here stay.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    protected abstract int getLayoutResId();

    protected void linkUI() {
        // The holder wraps the root content view, so setContentView(View) calls this again to
        // point it at the new content.
        views = new ViewHolder(findViewById(android.R.id.content));
    }

    protected void init() {

        hasActionBar = views.get(R.id.rl_actionbar) != null;
        if (hasActionBar)
            actionbarColor = getResources().getColor(R.color.app_color);
    }

    protected void setData() {

    }

    protected void setActions() {
        if (hasActionBar) {
            // The keyboard is hidden first, then the press goes through onBackPressed so listeners
            // and blocking still apply.
            views.get(R.id.rl_back).setOnClickListener(view -> {
                hideKeyboard();
                onBackPressed();
            });
        }
    }

    public NetterMedicalApplication getNetterApplication() {
        return (NetterMedicalApplication) getApplication();
    }

    public void resetActionBar() {
        if (!hasActionBar)
            return;

        // Hides the bar, so callers must call showActionBar to show it again; then it restores the
        // default title colour, back icon and elevation and hides the search, filter and next
        // views.
        hideActionBar();
        views.getTextView(R.id.txt_title).setTextColor(getResources().getColor(R.color.white));
        views.get(R.id.rl_search).setVisibility(View.GONE);
        views.get(R.id.iv_search_filter).setVisibility(View.GONE);
        views.getImageView(R.id.iv_back).setImageResource(R.drawable.selector_btn_back);
        views.get(R.id.txt_next).setVisibility(View.GONE);

        // setElevation exists only from API 21 (Lollipop), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            views.get(R.id.rl_actionbar).setElevation(getResources().getDimension(R.dimen.actionbar_elevation));
    }

    public void showActionBar() {
        if (hasActionBar)
            views.get(R.id.rl_actionbar).setVisibility(View.VISIBLE);
    }

    public void setInvisibleActionBar() {
        if (hasActionBar)
            views.get(R.id.rl_actionbar).setVisibility(View.INVISIBLE);
    }

    public void hideActionBar() {
        if (hasActionBar)
            views.get(R.id.rl_actionbar).setVisibility(View.GONE);
    }

    public void setActionBarTitle(String title) {
        if (hasActionBar)
            views.getTextView(R.id.txt_title).setText(title);
    }

    public void hideActionBarElevation() {
        if (hasActionBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                views.get(R.id.rl_actionbar).setElevation(0);
            }
        }
    }

    public void changeActionBarColor(int newColor) {
        if (!hasActionBar)
            return;

        // ArgbEvaluator blends alpha, red, green and blue separately over the resource-defined
        // duration.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                actionbarColor, newColor);
        colorAnimation.setDuration(getResources().getInteger(R.integer.defaultAnimationDuration));
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The bar and rl_main get the same colour on every frame so they change together.
                views.get(R.id.rl_actionbar).setBackgroundColor((Integer) animator.getAnimatedValue());
                views.get(R.id.rl_main).setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Until the end, actionbarColor holds the old colour, so a second call made
                // mid-animation starts from that old colour.
                actionbarColor = newColor;
            }

        });

        colorAnimation.start();
    }

    public void setActionBarColor(int actionbarColor) {
        if (!hasActionBar)
            return;

        views.get(R.id.rl_actionbar).setBackgroundColor(actionbarColor);
        views.get(R.id.rl_main).setBackgroundColor(actionbarColor);
        // The search bar is recoloured only while visible.
        if (views.get(R.id.rl_search).getVisibility() == View.VISIBLE) {
            views.get(R.id.rl_search).setBackgroundColor(actionbarColor);
        }
        this.actionbarColor = actionbarColor;
    }

    public void setFilterActionBarEnaled(boolean enabled) {
        if (!hasActionBar)
            return;

        views.get(R.id.relative_filter_search_with_title).setEnabled(enabled);
    }

    protected ArrayList<EditText> getEditTexts() {
        // The list is filled once from the views the holder has at the first call and is not
        // rebuilt afterwards.
        if (editTexts == null) {
            editTexts = new ArrayList<>();
            SparseArray<View> views = this.views.getViews();
            for (int i = 0; i < views.size(); i++) {
                // A SparseArray is walked by index: keyAt gives the id, which is then used to
                // fetch the view.
                View view = views.get(views.keyAt(i));
                if (view instanceof EditText)
                    editTexts.add((EditText) view);
            }
        }
        return editTexts;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the first visible EditText is used, since one hide call with its window token
        // closes the keyboard; with none visible, nothing happens.
        if (getEditTexts().size() > 0)
            for (EditText editText : getEditTexts()) {
                if (editText.getVisibility()==View.VISIBLE){
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    break;
                }
            }
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null)
            onBackPressedListener.onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        linkUI();
    }

    protected void operationDone() {
        // SplashActivity never decrements the count, so onAllOperationsDone is never reached
        // through here.
        if (this instanceof SplashActivity)
            return;

        lockCount--;
        // Example: two registerOperation calls give 2; the first done gives 1 and the second gives
        // 0, which hides progress. Only an exact zero triggers it.
        if (lockCount == 0)
            onAllOperationsDone();
    }

    protected void resetOperations() {
        // Unlike operationDone, this skips onAllOperationsDone, so the progress view and the no-op
        // back listener stay in place.
        lockCount = 0;
    }

    protected void onAllOperationsDone() {
        if (views.get(R.id.fl_progress) != null)
            views.get(R.id.fl_progress).setVisibility(View.GONE);

        // Clearing the listener restores default back handling, including removing any listener a
        // subclass set.
        if (!(this instanceof SplashActivity))
            setOnBackPressedListener(null);
    }

    protected void registerOperation() {
        if (views.get(R.id.fl_progress) != null)
            views.get(R.id.fl_progress).setVisibility(View.VISIBLE);

        lockCount++;
        // While any operation is pending, back presses land in this no-op listener and are
        // ignored.
        setOnBackPressedListener(new OnBackPressedListener() {

            @Override
            public void onBackPressed() {
                //Do nothing
            }

        });
    }

    public OnBackPressedListener getOnBackPressedListener() {
        return onBackPressedListener;
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onResume() {
        super.onResume();

        String message = PreferenceUtilities.getInstance().getStringFromPreference(this, "verif_login_message");
        // The alert shows only when "connected" is stored as "connected" and the login message is
        // non-empty.
        if (PreferenceUtilities.getInstance().getStringFromPreference(this, "connected") != null) {
            if (PreferenceUtilities.getInstance().getStringFromPreference(this, "connected").equals("connected")) {
                if (!message.equals(""))
                    DialogFragmentUtil.showAlertLogout(this, "", message);
            }

        }

    }

}
