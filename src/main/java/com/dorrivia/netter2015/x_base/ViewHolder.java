package com.dorrivia.netter2015.x_base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Looks up the views of a layout by id and keeps them. The views present at construction are
 * kept at once; a view added later (a list header, for example) is found under the root when first
 * asked for.
 */
public class ViewHolder {

    private final View root;
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View root) {
        this.root = root;
        collect(root);
    }

    private void collect(View view) {
        if (view.getId() != View.NO_ID)
            views.put(view.getId(), view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i));
        }
    }

    /**
     * Null when the layout has no view with this id.
     */
    public View get(int id) {
        View view = views.get(id);
        if (view == null) {
            view = root.findViewById(id);
            if (view != null)
                views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        return (TextView) get(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) get(id);
    }

    public EditText getEditText(int id) {
        return (EditText) get(id);
    }

    public ListView getListView(int id) {
        return (ListView) get(id);
    }

    public CheckBox getCheckBox(int id) {
        return (CheckBox) get(id);
    }

    public WebView getWebView(int id) {
        return (WebView) get(id);
    }

    public SparseArray<View> getViews() {
        return views;
    }
}
