/*
 * Saves three fields of a BaseActivity into a Bundle and reads them back, with each key prefixed
 * by this class's name through the helper H. save writes the parent's entries before its own, and
 * restore sets its own fields before calling the parent.
 */
package com.dorrivia.netter2015.x_base;

import android.os.Bundle;

import icepick.Injector;

public class BaseActivity$$Icicle<T extends BaseActivity> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.dorrivia.netter2015.x_base.BaseActivity$$Icicle.");

  @Override public void restore(final T target, Bundle state) {
    // A null bundle, as on a first launch, leaves the target's fields untouched.
    if (state == null) return;
    target.hasActionBar = H.getBoolean(state, "hasActionBar");
    target.actionbarColor = H.getInt(state, "actionbarColor");
    target.isTablet = H.getBoolean(state, "isTablet");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "hasActionBar", target.hasActionBar);
    H.putInt(state, "actionbarColor", target.actionbarColor);
    H.putBoolean(state, "isTablet", target.isTablet);
  }
}
