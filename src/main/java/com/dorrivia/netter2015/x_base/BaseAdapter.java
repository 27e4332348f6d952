/*
 * List adapter that inflates one row layout and tags each row with a ViewHolder, so recycled rows
 * reuse it. For every row, getView calls setData and then setActions with the item and its
 * position.
 */
package com.dorrivia.netter2015.x_base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public abstract class BaseAdapter<T> extends ArrayAdapter<T> {

    protected Context context;
    private LayoutInflater layoutInflater;
    private int layoutResId;

    public BaseAdapter(Context context, int resourceId, ArrayList<T> objects) {
        // Resource 0 is passed because getView inflates the row itself from layoutResId.
        super(context, 0, objects);

        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutResId, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        // A recycled row arrives with its holder already in the tag, so no new lookup structure is
        // built.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        setData(holder, getItem(position), position);
        setActions(holder, getItem(position), position);
        return convertView;
    }

    protected abstract void setData(ViewHolder holder, T object, int position);

    /**
     * No-op by default; override to attach listeners to the row's views.
     */
    protected void setActions(ViewHolder holder, T object, int position) {

    }
}
