/*
 * Copies six FragmentsActivity fields into a Bundle and back, so that they survive when the
 * activity is recreated. save writes the parent class's entries first and then these six. restore
 * reads these six and then hands off to the parent. Each read and write goes through one shared
 * Injector.Helper.
 */
package com.dorrivia.netter2015.activities;

import android.os.Bundle;

import com.dorrivia.netter2015.x_base.BaseActivityFragments$$Icicle;

import icepick.Injector;

public class FragmentsActivity$$Icicle<T extends FragmentsActivity>
 extends BaseActivityFragments$$Icicle<T> {

  /**
   * Built with this class's qualified name plus a trailing dot; every get and put below passes
   * through it with the field's key.
   */
  private static final Injector.Helper H =
      new Injector.Helper("com.dorrivia.netter2015.activities.FragmentsActivity$$Icicle.");

  @Override public void restore(T target, Bundle state) {

    // A null Bundle means there is no saved state, so every field keeps its current value and the
    // parent's restore is not called either.
    if (state == null) {
      return;
    }

    target.currentCategoryPosition = H.getInt(state,"currentCategoryPosition");
    target.currentItemPosition = H.getInt(state,"currentItemPosition");
    // The helper returns a plain Serializable, so the Bodypart and the sections map must be cast
    // back to their field types.
    target.bodypart = (com.dorrivia.netter2015.holders.Bodypart) H.getSerializable(state,"bodypart");
    target.currentActionBarColor = H.getInt(state,"currentActionBarColor");
    target.sections = (java.util.HashMap<java.lang.Integer, java.util.ArrayList<com.dorrivia.netter2015.holders.Section>>) H.getSerializable(state,"sections");
    target.blockFragmentSelection = H.getBoolean(state,"blockFragmentSelection");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state,"currentCategoryPosition",target.currentCategoryPosition);
    H.putInt(state,"currentItemPosition",target.currentItemPosition);
    H.putSerializable(state,"bodypart",target.bodypart);
    H.putInt(state,"currentActionBarColor",target.currentActionBarColor);
    H.putSerializable(state,"sections",target.sections);
    H.putBoolean(state,"blockFragmentSelection",target.blockFragmentSelection);
  }
}
