package com.dorrivia.netter2015.x_base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.utils.Utils;

import icepick.Icepick;

/**
 * A screen part hosted by a BaseActivityFragments. Once its layout is inflated, linkUI, init,
 * setData and setActions run in that order, with views and isTablet already set. Its fields are
 * kept across recreation by its $$Icicle class.
 */
public abstract class BaseFragment extends Fragment {

    protected ViewHolder views;
    protected boolean isTablet;

    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        linkUI();
        init();
        setData();
        setActions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    protected void linkUI() {
        views = new ViewHolder(getView());
    }

    protected void init() {

    }

    protected void setData() {

    }

    protected void setActions() {

    }

    public BaseActivityFragments getActivityFragments() {
        return (BaseActivityFragments) getActivity();
    }

    /**
     * Replaces the activity's detail fragment (see BaseActivityFragments.setFragment).
     */
    public void setFragment(BaseFragment fragment) {
        getActivityFragments().setFragment(fragment);
    }

    /**
     * The back stack entry name of this fragment.
     */
    public String getTitle() {
        return getClass().getSimpleName();
    }

    public void hideKeyboard() {
        if (getView() != null)
            hideKeyboard(getView());
    }

    public void hideKeyboard(View view) {
        Utils.hideKeyboard(getActivity(), view);
    }
}
