/*
 * Backs an expandable list in which each group is a Section and each child is one of its Fiche
 * items. When locked, meaning the selected body part is not the pro version, only children that
 * are first of their kind stay enabled. The others get a separate child view type, with the button
 * hidden and a clickable overlay shown. On tablets the child at the activatedItem (group, child)
 * pair is drawn in the activated state with a bold title. last_opened_group_pos is only stored
 * here, for callers to read back.
 */
package com.dorrivia.netter2015.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.Section;
import com.dorrivia.netter2015.utils.PicassoUtils;
import com.dorrivia.netter2015.utils.Utils;

import java.util.ArrayList;

public class CategoriesListAdapter extends BaseExpandableListAdapter {

    /**
     * Values returned by getChildType; getChildTypeCount must stay equal to how many there are.
     */
    public static final int DISABLED_ITEM = 1;
    private static final int ENABLED_ITEM = 0;
    protected LayoutInflater inflater;
    protected Context context;
    protected ArrayList<Section> data;
    protected boolean locked;
    /**
     * -1 means no group recorded yet; this class only stores the value.
     */
    protected int last_opened_group_pos = -1;
    /**
     * Starts at (0, 0), so on tablets the first child of the first group is highlighted until a
     * caller changes it.
     */
    protected Pair<Integer, Integer> activatedItem;
    protected boolean isTablet;
    protected Typeface boldTypeface;
    protected Typeface normalTypeface;


    public CategoriesListAdapter(Context context, ArrayList<Section> data, Bodypart selectedBodypart) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.data = data;

        // Computed once from the body part given here; setLocked can override it later.
        this.locked = !Utils.isProVersion(selectedBodypart);
        this.activatedItem = new Pair<>(0, 0);

        this.isTablet = Utils.isTablet(context);
        this.boldTypeface = Utils.createBoldTypeface(context);
        this.normalTypeface = Utils.createNormalTypeface(context);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Invalidating rather than just notifying makes the list rebuild its rows, because the
        // child types change with the lock.
        notifyDataSetInvalidated();
    }


    public Pair<Integer, Integer> getActivatedItem() {
        return activatedItem;
    }

    /**
     * Does not refresh the list; the caller must trigger a redraw for the highlight to move.
     */
    public void setActivatedItem(Pair<Integer, Integer> activatedItem) {
        this.activatedItem = activatedItem;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose fiches are not set reports no children, so it expands to nothing.
        if (data.get(groupPosition).isFichesSet())
            return data.get(groupPosition).getFiches().size();
        return 0;
    }

    @Override
    public Section getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Fiche getChild(int groupPosition, int childPosition) {

        Section s = data.get(groupPosition);
        if (s.isFichesSet())
            return s.getFiches().get(childPosition);

        // Returns null for sections without fiches; getChildrenCount reports 0 for those, so the
        // list does not ask for their children.
        return null;
    }


    @Override
    public long getGroupId(int groupPosition) {
        return data.get(groupPosition).getId();
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Section s = data.get(groupPosition);
        if (s.isFichesSet())
            return s.getFiches().get(childPosition).getId();

        // 0 stands in as the id when the section has no fiches.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group_item, null);
        }

        TextView txt = (TextView) convertView.findViewById(R.id.txt_group_title);
        ImageView btn = (ImageView) convertView.findViewById(R.id.iv_group_button);

        txt.setText(data.get(groupPosition).getTitle());
        if (!isExpanded) {
            // Plus while collapsed, minus while expanded.
            btn.setImageResource(R.drawable.btn_plus);
        } else {
            btn.setImageResource(R.drawable.btn_minus);
        }

        return convertView;
    }


    @Override
    public int getChildTypeCount() {
        // Two types keep recycled disabled rows, whose overlay is never hidden again, from being
        // reused for enabled rows.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Example: locked, with child A first of its kind and child B not; A is enabled and B is
        // disabled. When unlocked, every child is enabled.
        if (locked && !getChild(groupPosition, childPosition).isFirstOfItsKind()) {
            return DISABLED_ITEM;
        } else {
            return ENABLED_ITEM;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_child_item, null);

        TextView txt = (TextView) convertView.findViewById(R.id.txt_child_title);
        ImageView overlay = (ImageView) convertView.findViewById(R.id.iv_overlay);
        ImageView evalbtn = (ImageView) convertView.findViewById(R.id.iv_child_button);
        ImageView ivchild = (ImageView) convertView.findViewById(R.id.iv_child);
        View divider = convertView.findViewById(R.id.item_divider);

        // Reads the fiches directly, relying on the list asking only for children that
        // getChildrenCount reported.
        Fiche f = data.get(groupPosition).getFiches().get(childPosition);

        // Thumbnail path is "thumbs/" plus the fiche's small image name, loaded through
        // PicassoUtils from the expansion files.
        PicassoUtils.loadFromExpansion("thumbs/" + f.getSmallImage(), ivchild);

        RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_child_main);

        txt.setText(f.getTitle());

        // Only phones switch to the inverted background; on tablets the layout's own background
        // stays.
        if(!Utils.isTablet(context))
            rl.setBackgroundResource(R.drawable.child_item_background_inverted_selector);

        if (getChildType(groupPosition, childPosition) == DISABLED_ITEM) {
            evalbtn.setVisibility(View.GONE);
            // The overlay is made clickable so that it takes touches over the disabled row.
            overlay.setVisibility(View.VISIBLE);
            overlay.setClickable(true);
        }

        if (isTablet) {

            // The Integer fields unbox for the comparison; the null check covers a caller passing
            // null to setActivatedItem.
            if (activatedItem != null &&
                    activatedItem.first == groupPosition && activatedItem.second == childPosition) {
                evalbtn.setActivated(true);
                rl.setActivated(true);
                if(Utils.isTablet(context)) txt.setTypeface(boldTypeface);
                divider.setActivated(true);
                // Returns early so the reset below does not undo the highlight.
                return convertView;

            }
        }

        // A recycled view may come from the highlighted row, so its activated state and font are
        // reset here.
        evalbtn.setActivated(false);
        rl.setActivated(false);
        if (Utils.isTablet(context))
            txt.setTypeface(normalTypeface);
        divider.setActivated(false);

        return convertView;
    }


    public int getLast_opened_group_pos() {
        return last_opened_group_pos;
    }

    public void setLast_opened_group_pos(int last_opened_group_pos) {
        this.last_opened_group_pos = last_opened_group_pos;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child, disabled ones included, reports itself selectable.
        return true;
    }

}
