/*
 * Callback that reports whether a back press was handled by its implementer.
 */
package com.dorrivia.netter2015.fragments;

public interface OnBackPressListener {
    public boolean backPressHandled();
}
