/*
 * Callback that receives the non-empty index entry the user touched.
 */
package com.dorrivia.netter2015.customViews;

public interface OnLetterSelectListener {
    public void onSelect(String letter);
}
