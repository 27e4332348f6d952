/*
 * Extends the parent saver with the blockBackPress flag of a BaseActivityFragments, keyed under
 * this class's name prefix. save writes the parent's fields first, and restore sets the flag
 * before calling the parent.
 */
package com.dorrivia.netter2015.x_base;

import android.os.Bundle;

import icepick.Injector;

public class BaseActivityFragments$$Icicle<T extends BaseActivityFragments> extends BaseActivity$$Icicle<T> {
  private static final Injector.Helper H = new Injector.Helper("com.dorrivia.netter2015.x_base.BaseActivityFragments$$Icicle.");

  @Override public void restore(final T target, Bundle state) {
    if (state == null) return;
    target.blockBackPress = H.getBoolean(state, "blockBackPress");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "blockBackPress", target.blockBackPress);
  }
}
