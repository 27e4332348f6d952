/*
 * Callback giving a selected child's group and child positions, used to expand that group.
 */
package com.dorrivia.netter2015.fragments;

public interface OnFragmentSelected {
    public void onSelect(int groupPosition, int childPosition);
}
