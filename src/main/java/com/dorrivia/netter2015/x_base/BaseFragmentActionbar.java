package com.dorrivia.netter2015.x_base;

/**
 * A fragment that sets up the activity's shared action bar each time it comes to the front.
 */
public abstract class BaseFragmentActionbar extends BaseFragment {

    /**
     * The activity's views, where the action bar is.
     */
    protected ViewHolder actionbarViews;

    @Override
    protected void linkUI() {
        super.linkUI();
        actionbarViews = getActivityFragments().getViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBar();
    }

    /**
     * On phones one bar serves every fragment of the activity, so it starts from its reset state
     * (hidden) and each fragment shows what it needs.
     */
    protected void setActionBar() {
        if (!isTablet)
            getActivityFragments().resetActionBar();
    }
}
