/*
 * Shows the favourite fiches in a list that is rebuilt from Dao on each search. Typing in the
 * search field, picking a body-part radio button, or resuming after Dao reports changed favourites
 * all call search, which refills the adapter and shows or hides the no-result text. linkUI must
 * run before setData and setActions, because both use the views it stores without null checks, and
 * search needs both et_search and the adapter. Clicking a row builds a FicheFragment and shows it
 * with the row marked as checked.
 */
package com.dorrivia.netter2015.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrivia.netter2015.NetterMedicalApplication;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.activities.FragmentsActivity;
import com.dorrivia.netter2015.adapters.FavoritesListAdapter;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.x_base.BaseFragmentActionbar;

import java.util.ArrayList;

/**
 * The favourite plates, with a search on their names and a body-part filter (shown by the
 * action bar's filter button). A plate opens beside the list on tablets, over it on phones. The list
 * is read again when favourites changed while it was covered.
 */
public class FavoritesFragment extends BaseFragmentActionbar implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * Static so setListAndSearchFavoritiesEnabled reaches them from FicheFragment's quiz.
     */
    protected static ListView lv_favorites;
    /**
     * Static like lv_favorites, so it holds the field found by the most recent linkUI of any
     * instance, and a later instance replaces the earlier one's view.
     */
    protected static EditText et_search;
    /**
     * Null until setData runs; onResume relies on that to skip the refresh before the list exists.
     */
    protected FavoritesListAdapter adapter;
    /**
     * Shown or hidden by the filter icon; its checked button sets bodypartFilter.
     */
    protected RadioGroup rg_filter;
    /**
     * Body part id of the filter, -1 for all.
     */
    protected int bodypartFilter = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.favorites_fragment;
    }

    @Override
    protected void setActionBar() {
        getActivityFragments().setActionBarColor(getResources().getColor(R.color.app_color));
        actionbarViews.getTextView(R.id.txt_title).setTextColor(getResources().getColor(R.color.white));
        actionbarViews.getImageView(R.id.iv_back).setImageResource(R.drawable.selector_btn_back);
        getActivityFragments().hideActionBarElevation();
        getActivityFragments().showActionBar();
        getActivityFragments().setActionBarTitle(getString(R.string.favorites));

        // Phones use the action bar's search box, while tablets have their own in the fragment
        // layout (see linkUI).
        if (!isTablet)
            actionbarViews.get(R.id.rl_search).setVisibility(View.VISIBLE);
        // The filter icon shows on both kinds of device.
        actionbarViews.get(R.id.iv_search_filter).setVisibility(View.VISIBLE);
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        // These must be found here, before setData and setActions use them.
        lv_favorites = views.getListView(R.id.lv_favorites);
        rg_filter = (RadioGroup) views.get(R.id.rg_filter);
        // On tablets the search field is in the fragment layout; on phones it is in the action bar.
        et_search = isTablet ? views.getEditText(R.id.et_search) : actionbarViews.getEditText(R.id.et_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips any resume before setData; after that, the Dao flag decides, so
        // unchanged favourites are not read again.
        if (adapter != null && Dao.isFavoritesChanged())
            search();
    }

    @Override
    protected void setData() {
        super.setData();

        if (isTablet) {
            ((FragmentsActivity) getActivityFragments()).setCurrentActionBarColor(getResources().getColor(R.color.app_color));
            views.get(R.id.rl_list_search).setVisibility(View.VISIBLE);
        }

        // Starts empty; search fills it a few lines below.
        adapter = new FavoritesListAdapter(getActivity(), new ArrayList<Fiche>());
        lv_favorites.setAdapter(adapter);
        // Single choice on tablets lets setItemChecked mark the plate shown beside the list;
        // phones cover the list, so no row is marked.
        lv_favorites.setChoiceMode(isTablet ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        search();

        // On tablets the first favourite opens beside the list once it is laid out.
        if (isTablet) {
            lv_favorites.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing opens when the search left no rows; right after layout,
                    // getChildAt(0) is the row at position 0.
                    if (adapter.getCount() > 0)
                        lv_favorites.performItemClick(lv_favorites.getChildAt(0), 0, adapter.getItemId(0));
                }
            });
        }
    }

    @Override
    protected void setActions() {
        super.setActions();
        et_search.addTextChangedListener(this);
        et_search.setOnEditorActionListener(this);

        (isTablet ? views : actionbarViews).get(R.id.iv_x_search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which swaps the icons back and
                // searches with an empty query.
                et_search.setText("");
            }
        });

        // The quiz turns the filter off through setFilterActionBarEnaled(false).
        actionbarViews.get(R.id.iv_search_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test reads the enabled state of the filter container, not of the icon
                // itself.
                if (actionbarViews.get(R.id.relative_filter_search_with_title).isEnabled())
                    rg_filter.setVisibility(rg_filter.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        rg_filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button to a body part id: members 1, head and neck 2, trunk 3; any
                // other checked id, or -1 when the group is cleared, gives -1 for all.
                if (checkedId == R.id.rb_filter_members)
                    bodypartFilter = 1;
                else if (checkedId == R.id.rb_filter_tete_et_cou)
                    bodypartFilter = 2;
                else if (checkedId == R.id.rb_filter_tronc)
                    bodypartFilter = 3;
                else
                    bodypartFilter = -1;
                // Searches at once with the new filter and the current text.
                search();
            }
        });

        lv_favorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current filtered list, so this is the fiche shown
                // in that row.
                Fiche fiche = adapter.getItem(position);
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", fiche.getTitle());
                FicheFragment ficheFragment = FicheFragment.getInstanceFromFavorites(fiche, "FavoritesFragment");

                if (isTablet) {
                    // Checking the row and telling the adapter which item is active set the
                    // highlight; notifyDataSetChanged then redraws the rows so the old highlight
                    // goes away.
                    lv_favorites.setItemChecked(position, true);
                    adapter.setActivatedItem(position);
                    setFragment(ficheFragment);
                    adapter.notifyDataSetChanged();
                } else {
                    getActivityFragments().addFragmentWithSlideLeft(ficheFragment);
                }
            }
        });
    }

    /**
     * Shows the favourites whose name holds the search text, within the filter's body part.
     */
    private void search() {
        String query = et_search.getText().toString();
        ArrayList<Fiche> favorites = Dao.getInstance(getActivity()).getFavorites();
        // The full list from getFavorites is used unless there is text or a body part; for
        // example, query "" with filter 2 still goes through searchFavorites and keeps only head
        // and neck plates.
        if (query.length() > 0 || bodypartFilter != -1)
            favorites = Dao.getInstance(getActivity()).searchFavorites(query, bodypartFilter);

        // The adapter is cleared and refilled rather than replaced, so the ListView keeps the same
        // adapter object.
        adapter.clear();
        adapter.addAll(favorites);
        adapter.notifyDataSetChanged();
        // INVISIBLE rather than GONE keeps the no-result text's space in the layout.
        views.get(R.id.tv_no_result_search_favorites).setVisibility(adapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The list already updates on every keystroke, so the search key only closes the keyboard,
        // through both the fragment's and the activity's hideKeyboard.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            getActivityFragments().hideKeyboard();
            return true;
        }
        // Other editor actions are left to the default handling.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable text) {
        // An empty field shows the search icon, any text the clear icon.
        boolean empty = text.length() == 0;
        (isTablet ? views : actionbarViews).get(R.id.iv_search_icon).setVisibility(empty ? View.VISIBLE : View.GONE);
        (isTablet ? views : actionbarViews).get(R.id.iv_x_search_icon).setVisibility(empty ? View.GONE : View.VISIBLE);
        // Every edit searches again, including the setText("") from the clear icon.
        search();
    }

    public static FavoritesFragment getInstance() {
        return new FavoritesFragment();
    }

    /**
     * Precondition: linkUI has run at least once.
     */
    public static void setListAndSearchFavoritiesEnabled(boolean enabled) {
        // Both fields are shared by all instances, so this acts on the views stored by the most
        // recent linkUI.
        lv_favorites.setEnabled(enabled);
        et_search.setEnabled(enabled);
    }
}
