/*
 * Moves HomeActivity's three saved-state fields between the activity and a Bundle. Each field is
 * stored under its own name behind the helper's class-name prefix. save lets the superclass write
 * first. restore returns at once on a null Bundle; otherwise it fills these fields and then the
 * superclass's.
 */
package com.dorrivia.netter2015.activities;

import android.os.Bundle;

import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.x_base.BaseActivity$$Icicle;

import icepick.Injector;

import java.util.ArrayList;

public class HomeActivity$$Icicle<T extends HomeActivity> extends BaseActivity$$Icicle<T> {
  private static final Injector.Helper H =
      new Injector.Helper("com.dorrivia.netter2015.activities.HomeActivity$$Icicle.");

  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.dataReady = H.getBoolean(state, "dataReady");
    target.firstTime = H.getBoolean(state, "firstTime");
    // The value comes back as whatever Serializable was stored under this key and is cast
    // unchecked to the list type.
    target.bodyparts = (ArrayList<Bodypart>) H.getSerializable(state, "bodyparts");
    super.restore(target, state);
  }

  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "dataReady", target.dataReady);
    H.putBoolean(state, "firstTime", target.firstTime);
    H.putSerializable(state, "bodyparts", target.bodyparts);
  }
}
