/*
 * Shows the current bodypart's sections as an expandable list of fiches, taking its title and
 * action-bar colour from the arguments that getInstance sets. The activity supplies the sections,
 * the bodypart and an OnFragmentSelected callback, which expands the group of a fiche selected
 * elsewhere. Clicking a child whose type isn't 1 marks it activated and opens it: a FicheFragment
 * goes in the detail pane on tablets, and phones call the activity's addDetailsFragment. While the
 * activity blocks fragment selection, touches on the list are consumed, and lockUI and unlockUI
 * pass the locked state to the adapter.
 */
package com.dorrivia.netter2015.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorrivia.netter2015.NetterMedicalApplication;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.activities.FragmentsActivity;
import com.dorrivia.netter2015.adapters.CategoriesListAdapter;
import com.dorrivia.netter2015.controllers.UILocker;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.BaseFragmentActionbar;

@SuppressLint("NewApi")
public class ListFragment extends BaseFragmentActionbar implements UILocker {

    private static final String TITLE_KEY = "ListFragment.Title";
    private static final String COLOR_KEY = "ListFragment.Color";
    protected ExpandableListView expandableListView;
    protected CategoriesListAdapter adapter;
    /**
     * The first setActionBar sets the colour directly; later calls go through
     * changeActionBarColor.
     */
    protected boolean firstTime = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.list_fragment;
    }

    @Override
    protected void setActionBar() {
        super.setActionBar();
        getActivityFragments().showActionBar();
        Bundle bundle = getArguments();
        // Without arguments the action bar is hidden; getInstance always supplies them.
        if (bundle != null) {
            if (firstTime) {
                getActivityFragments().setActionBarColor(bundle.getInt(COLOR_KEY));
                firstTime = false;
            } else {
                getActivityFragments().changeActionBarColor(bundle.getInt(COLOR_KEY));
            }
            getActivityFragments().setActionBarTitle(bundle.getString(TITLE_KEY));
        } else {
            getActivityFragments().hideActionBar();
        }

        // On phones a lock icon appears when the current bodypart fails the pro check.
        if (!isTablet && !Utils.isProVersion(getFragmentsActivity().getBodypart())) {
            getFragmentsActivity().getViews().get(R.id.iv_lock).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        expandableListView = (ExpandableListView) views.get(R.id.expandableListView);
    }

    @Override
    protected void init() {
        super.init();

    }

    @SuppressLint("NewApi")
    @Override
    protected void setData() {
        super.setData();
        adapter = new CategoriesListAdapter(getActivity(), getFragmentsActivity().getSections(), getFragmentsActivity().getBodypart());
        expandableListView.setAdapter(adapter);
        // Lets the activity expand the group of a fiche selected from another screen.
        getFragmentsActivity().setFragmentSelectedListener(new OnFragmentSelected() {
            @Override
            public void onSelect(int groupPosition, int childPosition) {
                expandableListView.expandGroup(groupPosition);
            }
        });

        // Tablets open the first child of the first group once layout has run. With group 0
        // expanded and scrolled to the top, child (0, 0) flattens to position 1 (header at 0), and
        // subtracting the first visible position gives the child view index 1.
        if (isTablet) {
            expandableListView.expandGroup(0);
            expandableListView.setSoundEffectsEnabled(false);
            expandableListView.post(new Runnable() {
                @Override
                public void run() {
                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    int flattened = expandableListView.getFlatListPosition(packedPosition);
                    int groupIndex = flattened - expandableListView.getFirstVisiblePosition();
                    View element = expandableListView.getChildAt(groupIndex);
                    long id = expandableListView.getExpandableListAdapter().getChildId(0, 0);
                    expandableListView.performItemClick(element, flattened, id);
                }
            });
        }
    }

    private void collapseList() {
        // Collapses groups 0 up to the section count minus one, so the count must match what the
        // adapter was built from.
        for (int i = 0; i < getFragmentsActivity().getSections().size(); i++) {
            expandableListView.collapseGroup(i);
        }
    }

    @Override
    protected void setActions() {
        super.setActions();
        expandableListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so no click reaches the list while the
                // activity blocks selection.
                return getFragmentsActivity().isBlockFragmentSelection();
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Rows of child type 1 are ignored, and returning false leaves the click
                // unhandled.
                if (adapter.getChildType(groupPosition, childPosition) != 1) {
                    adapter.setActivatedItem(new Pair<Integer, Integer>(groupPosition, childPosition));
                    Fiche fiche = adapter.getChild(groupPosition, childPosition);

                    NetterMedicalApplication.getInstance().trackEvent("Button", "click", fiche.getTitle());

                    Utils.isProVersion(getFragmentsActivity().getBodypart());

                    if (isTablet) {
                        setFragment(FicheFragment.getInstance(fiche, getFragmentsActivity().getBodypart()));
                    } else {
                        getFragmentsActivity().addDetailsFragment(groupPosition, childPosition);
                    }
                    // Sound is turned back on after the silent programmatic click made on tablets.
                    expandableListView.setSoundEffectsEnabled(true);
                    adapter.notifyDataSetChanged();

                    return true;
                }
                return false;
            }
        });
    }

    public FragmentsActivity getFragmentsActivity() {
        return (FragmentsActivity) getActivity();
    }

    public static ListFragment getInstance(String title, int color) {
        ListFragment instance = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putInt(COLOR_KEY, color);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void lockUI() {
        // The adapter is created in setData, so locking before setData runs would hit a null
        // adapter.
        adapter.setLocked(true);
    }

    @Override
    public void unlockUI() {
        adapter.setLocked(false);
    }
}
