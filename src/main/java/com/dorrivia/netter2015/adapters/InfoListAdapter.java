/*
 * Lists pins by name through the shared BaseAdapter, one row each from list_info_item. The row
 * icon is blue for pins the user added and red for the others.
 */
package com.dorrivia.netter2015.adapters;

import android.content.Context;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.x_base.BaseAdapter;
import com.dorrivia.netter2015.x_base.ViewHolder;

import java.util.ArrayList;

public class InfoListAdapter extends BaseAdapter<Pin> {

    private static final int layoutResId = R.layout.list_info_item;

    public InfoListAdapter(Context context, ArrayList<Pin> objects) {
        super(context, layoutResId, objects);
    }

    @Override
    protected void setData(ViewHolder holder, Pin data, int position) {

        holder.getTextView(R.id.txt_info_title).setText(data.getName());

        // The icon is set in both branches, so a recycled row never keeps the wrong colour.
        if(data.isUserAdded())
            holder.getImageView(R.id.iv_info).setImageResource(R.drawable.blue_pin);
        else
            holder.getImageView(R.id.iv_info).setImageResource(R.drawable.red_pin);
    }
}
