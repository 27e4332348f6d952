/*
 * Shows a flat index that mixes IndexSection headers with Fiche and Pin entries. getView inflates
 * the section or item layout, caches a ViewHolder in the view's tag, then fills the row in setData
 * according to the entry's runtime class. getItemViewType sets three types: sections, enabled
 * items, and disabled items. An item is disabled when its fiche's body part is not pro and the
 * item is not first of its kind. On tablets the row at activatedItem gets the bold font.
 */
package com.dorrivia.netter2015.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.Index;
import com.dorrivia.netter2015.holders.IndexSection;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.utils.PicassoUtils;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.ViewHolder;

import java.util.ArrayList;

public class IndexListAdapter extends ArrayAdapter<Index> {
    private static final int sectionLayoutResId = R.layout.list_index_section;
    private static final int itemLayoutResId = R.layout.list_index_item;

    public static final int TYPE_SECTION = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_ITEM_DISABLED = 2;

    protected Context context;
    protected boolean isTablet;
    protected Typeface boldTypeface;
    protected Typeface normalTypeface;


    /**
     * Starts at 0, so on tablets the first position is bold until a caller sets another.
     */
    protected int activatedItem;
    private LayoutInflater layoutInflater;


    public IndexListAdapter(Context context, ArrayList<Index> objects) {
        super(context, 0, objects);

        this.context = context;

        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isTablet = Utils.isTablet(context);
        this.boldTypeface = Utils.createBoldTypeface(context);
        this.normalTypeface = Utils.createNormalTypeface(context);

    }


    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof IndexSection)
            return TYPE_SECTION;

        // -1 marks an entry that is neither a Fiche nor a Pin; it skips the pro check and counts
        // as an enabled item.
        int fid = -1;
        Index item = getItem(position);
        if(item instanceof Fiche) fid = ((Fiche)item).getId();
        if(item instanceof Pin) fid = ((Pin)item).getFicheId();


        // Each call looks up the body part id through Dao and builds a Bodypart to test, and
        // setData calls this again on every bind. Example: a Pin whose fiche sits in a non-pro
        // body part and is not first of its kind yields TYPE_ITEM_DISABLED.
        if(fid != -1 && !Utils.isProVersion(
                new Bodypart(Dao.getInstance(this.getContext()).getBodypartIdFromFicheId(fid), "")) &&
                        !item.isFirstOfItsKind())
            return TYPE_ITEM_DISABLED;
        else
            return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Three types keep section views, enabled rows and disabled rows from being recycled into
        // one another.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {


            // The layout choice only separates sections from items, and the view type keeps a
            // recycled view paired with its matching layout.
            if (getItem(position) instanceof IndexSection)
                convertView = layoutInflater.inflate(sectionLayoutResId, null);
            else
                convertView = layoutInflater.inflate(itemLayoutResId, null);

            // The holder is cached in the tag so later binds reuse its view lookups.
            convertView.setTag(new ViewHolder(convertView));

        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        setData(holder, getItem(position), position);
        setActions(holder, getItem(position), position);

        return convertView;
    }

    /**
     * Empty hook for subclasses, called after setData for each row.
     */
    protected void setActions(ViewHolder holder, Object object, int position) {
        // nothing
    }

    protected void setData(ViewHolder holder, Object object, int position) {


        // Only Fiche and Pin rows have a title whose font is set; section rows skip the typeface
        // step.
        boolean isFontSet = false;
        if (object instanceof Fiche) {
            Fiche f = (Fiche) object;
            holder.get(R.id.rl_child_main).setBackgroundResource(R.drawable.child_item_background_inverted_selector);
            holder.getTextView(R.id.txt_child_title).setText(f.getTitle());


            PicassoUtils.loadFromExpansion("thumbs/" + f.getSmallImage(), holder.getImageView(R.id.iv_child));
            isFontSet = true;
        } else if (object instanceof IndexSection) {
            IndexSection section = (IndexSection) object;
            holder.getTextView(R.id.tv_section).setText(section.getString());


        } else if (object instanceof Pin) {
            Pin pin = (Pin) object;
            holder.get(R.id.rl_child_main).setBackgroundResource(R.drawable.child_item_background_inverted_selector);
            holder.getTextView(R.id.txt_child_title).setText(pin.getName());


            PicassoUtils.load(R.drawable.pin_menu, holder.getImageView(R.id.iv_child));
            isFontSet = true;
        }

        View divider = holder.get(R.id.item_divider);
        // Null-checked because the layout in use may not have a divider; the selector is restored
        // on each bind.
        if (divider != null)
            divider.setBackgroundResource(R.drawable.divider_selector);

        if (isFontSet) {
            Typeface tf;
            // The font file is loaded from assets on every bind; the bold face goes only to the
            // activated position, and only on tablets.
            if (isTablet && position == activatedItem) {
                tf = Typeface.createFromAsset(context.getAssets(), "font/NexusSansCompPro-Bold.ttf");
                holder.getTextView(R.id.txt_child_title).setTypeface(tf);

            } else {
                tf = Typeface.createFromAsset(context.getAssets(), "font/NexusSansCompPro.ttf");
                holder.getTextView(R.id.txt_child_title).setTypeface(tf);
            }
        }

        // Disabled rows show the overlay, hide the button and get a divider in the app colour.
        // None of this is undone for other rows; the separate view type keeps these views on
        // disabled rows.
        if(getItemViewType(position)  == TYPE_ITEM_DISABLED)
        {
            holder.get(R.id.iv_overlay).setVisibility(View.VISIBLE);
            holder.getImageView(R.id.iv_child_button).setVisibility(View.GONE);
            if(divider!=null)
                divider.setBackgroundColor(context.getResources().getColor(R.color.app_color));

        }
    }


    public int getActivatedItem() {
        return activatedItem;
    }

    /**
     * Does not refresh the list; callers must redraw for the bold row to move.
     */
    public void setActivatedItem(int activatedItem) {
        this.activatedItem = activatedItem;
    }
}
