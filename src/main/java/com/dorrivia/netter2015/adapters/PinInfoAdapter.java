/*
 * Lists the titles of fiches for one pin through the shared BaseAdapter. The first row has its
 * compound drawables removed.
 */
package com.dorrivia.netter2015.adapters;

import android.content.Context;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.x_base.BaseAdapter;
import com.dorrivia.netter2015.x_base.ViewHolder;

import java.util.ArrayList;

public class PinInfoAdapter extends BaseAdapter<Fiche> {
    public PinInfoAdapter(Context context, ArrayList<Fiche> objects) {
        super(context, R.layout.pin_info_list_item, objects);
    }

    @Override
    protected void setData(ViewHolder holder, Fiche data, int position) {

        holder.getTextView(R.id.tv_pin_info_item).setText(data.getTitle());

        // Drawables are only cleared, never put back, so a recycled first-row view keeps no icon
        // at other positions.
        if(position == 0)
            holder.getTextView(R.id.tv_pin_info_item).setCompoundDrawables(null, null, null, null);

    }
}
