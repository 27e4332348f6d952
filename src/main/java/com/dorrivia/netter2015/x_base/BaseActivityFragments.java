/*
 * Activity base that hosts fragments in a container and tracks each attached fragment by weak
 * reference. setFragment and setListFragment clear the back stack and replace the container's
 * content, while the add methods push fragments onto the back stack, with optional slide
 * animations on phones. A back press goes first to backPressListener, then is stopped by
 * blockBackPress, then pops the stack or falls through to BaseActivity. A back-stack listener
 * calls onResume on the topmost visible fragment after each pop.
 */
package com.dorrivia.netter2015.x_base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.fragments.FicheFragment;
import com.dorrivia.netter2015.fragments.OnBackPressListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivityFragments extends BaseActivity {

    /**
     * Gets the first chance at a back press; returning true from backPressHandled consumes it.
     */
    protected OnBackPressListener backPressListener;
    /**
     * Weak references let detached fragments be collected; entries are never removed, and cleared
     * ones are skipped in getFragments.
     */
    protected ArrayList<WeakReference<Fragment>> fragmentsList;
    protected boolean blockBackPress;
    /**
     * Last seen back-stack size, compared with the new size to tell a pop from a push.
     */
    protected int backStackEntryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments added on top leave the ones below in place, so popping back does not resume
        // them. This listener calls onResume on the uncovered fragment by hand, on a pop only: a
        // pushed fragment has already been resumed by the manager.
        backStackEntryCount = fragmentManager.getBackStackEntryCount();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Example: the size dropping from 3 to 2 counts as a pop; rising from 2 to 3 does
                // not.
                boolean popped = fragmentManager.getBackStackEntryCount() < backStackEntryCount;
                backStackEntryCount = fragmentManager.getBackStackEntryCount();
                final List<Fragment> fragments = getFragments();
                Fragment currentFragment = null;
                // getFragments keeps attach order, so scanning from the end finds the most
                // recently attached visible fragment.
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    currentFragment = fragments.get(i);
                    if (currentFragment != null)
                        break;
                }

                if (popped && currentFragment != null)
                    currentFragment.onResume();
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragmentsList == null)
            fragmentsList = new ArrayList<>();

        fragmentsList.add(new WeakReference<>(fragment));
    }

    private ArrayList<Fragment> getFragments() {
        final ArrayList<Fragment> fragments = new ArrayList<>();
        for (WeakReference<Fragment> weakReference : fragmentsList) {
            final Fragment fragment = weakReference.get();
            if (fragment != null && fragment.isVisible())
                fragments.add(fragment);
        }

        return fragments;
    }

    @Override
    protected void setActions() {
        super.setActions();
    }

    public void setFragment(BaseFragment fragment) {
        // Phones reset the bar unless a FicheFragment is shown; tablets keep the bar as it is.
        if (!isTablet && !(fragment instanceof FicheFragment))
            resetActionBar();

        // Popping every entry inclusively leaves the new fragment alone in the container;
        // executePendingTransactions makes it present by the time this returns.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(getFragmentContainerId(), fragment)
                .commit();
        fragmentManager.executePendingTransactions();
    }

    public void addFragment(BaseFragment fragment) {
        if (!isTablet)
            resetActionBar();

        // The fragment's title names the back-stack entry; commit runs later, not at once.
        fragmentManager.beginTransaction()
                .add(getFragmentContainerId(), fragment)
                .addToBackStack(fragment.getTitle())
                .commit();
    }

    public void addFragmentWithSlideUp(BaseFragment fragment) {
        // The same enter/exit pair is reused for pop animations; unlike addFragment, this path
        // does not reset the bar. Tablets fall back to a plain add.
        if (!isTablet)
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                                         R.anim.slide_in_up, R.anim.slide_out_up)
                    .add(getFragmentContainerId(), fragment)
                    .addToBackStack(fragment.getTitle())
            .commit();
        else
            addFragment(fragment);
    }

    public void addFragmentWithSlideLeft(BaseFragment fragment) {
        if (!isTablet)
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                            R.anim.slide_in_left, R.anim.slide_out_left)
                    .add(getFragmentContainerId(), fragment)
                    .addToBackStack(fragment.getTitle())
                    .commit();
        else
            addFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // The keyboard is always hidden first; the press then goes to the listener, then the block
        // flag, then a stack pop, and finally to BaseActivity, which applies its own listener.
        if ((backPressListener == null || !backPressListener.backPressHandled()) && !blockBackPress) {
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStack();
            else
                super.onBackPressed();
        }
    }

    public void setBackPressListener(OnBackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public void blockBackPress(boolean blockBackPress) {
        this.blockBackPress = blockBackPress;
    }

    public OnBackPressListener getBackPressListener() {
        return backPressListener;
    }

    protected abstract int getFragmentContainerId();

    /**
     * Returns -1 unless overridden; setListFragment uses this id, so subclasses with a list pane
     * must override it.
     */
    protected int getListFragmentContainerId() {
        return -1;
    }

    public void setListFragment(BaseFragment fragment) {
        // Unlike setFragment, this resets the bar on tablets too.
        resetActionBar();

        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(getListFragmentContainerId(), fragment)
                .commit();
        fragmentManager.executePendingTransactions();
    }

    public ViewHolder getViews(){
        return views;
    }

}
