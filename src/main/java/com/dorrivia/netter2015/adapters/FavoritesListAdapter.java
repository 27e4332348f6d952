/*
 * Lists favourite Fiche items with the same row layout as the category children, and the shared
 * BaseAdapter binds each row through setData. Each row gets its title, the inverted background and
 * a thumbnail. On tablets the row at activatedItem gets a bold title and every other row a normal
 * one.
 */
package com.dorrivia.netter2015.adapters;

import android.content.Context;
import android.graphics.Typeface;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.utils.PicassoUtils;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.BaseAdapter;
import com.dorrivia.netter2015.x_base.ViewHolder;

import java.util.ArrayList;

public class FavoritesListAdapter extends BaseAdapter<Fiche>{
    private static final int layoutResId = R.layout.list_child_item;

    protected boolean isTablet;
    protected Typeface boldTypeface;
    protected Typeface normalTypeface;
    /**
     * Defaults to 0, so on tablets the first row is bold until a caller changes it.
     */
    protected int activatedItem = 0;


    public FavoritesListAdapter(Context context, ArrayList<Fiche> objects) {
        super(context, layoutResId, objects);

        this.isTablet = Utils.isTablet(context);
        this.boldTypeface = Utils.createBoldTypeface(context);
        this.normalTypeface = Utils.createNormalTypeface(context);
    }

    @Override
    protected void setData(ViewHolder holder, Fiche data, int position) {
        holder.getTextView(R.id.txt_child_title).setText(data.getTitle());
        holder.get(R.id.rl_child_main).setBackgroundResource(R.drawable.child_item_background_inverted_selector);

        PicassoUtils.loadFromExpansion("thumbs/" + data.getSmallImage(), holder.getImageView(R.id.iv_child));

        // On phones the typeface is left as the layout sets it.
        if(isTablet)
        {
            if(position == activatedItem)
                holder.getTextView(R.id.txt_child_title).setTypeface(boldTypeface);
            else
                holder.getTextView(R.id.txt_child_title).setTypeface(normalTypeface);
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
