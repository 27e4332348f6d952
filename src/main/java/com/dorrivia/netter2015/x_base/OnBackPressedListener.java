package com.dorrivia.netter2015.x_base;

/**
 * Replaces an activity's default back handling while it is set.
 */
public interface OnBackPressedListener {
    void onBackPressed();
}
