/*
 * Saves BaseFragment's isTablet into a Bundle, and restores it, under a key prefixed with this
 * class's name. It chains to the parent injector for other fields; a null Bundle leaves the field
 * unchanged.
 */
package com.dorrivia.netter2015.x_base;

import android.os.Bundle;

import icepick.Injector;

public class BaseFragment$$Icicle<T extends BaseFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.dorrivia.netter2015.x_base.BaseFragment$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.isTablet = H.getBoolean(state, "isTablet");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "isTablet", target.isTablet);
  }
}
