/*
 * Saves LoginActivity's loginResponse into a Bundle after the superclass's entries and restores it
 * before the superclass's. Restore is skipped entirely when the Bundle is null, and the value is
 * cast back from Serializable.
 */
package com.dorrivia.netter2015.activities;

import android.os.Bundle;

import com.dorrivia.netter2015.responses.LoginResponse;
import com.dorrivia.netter2015.x_base.BaseActivity$$Icicle;

import icepick.Injector;

public class LoginActivity$$Icicle<T extends LoginActivity> extends BaseActivity$$Icicle<T> {
  private static final Injector.Helper H =
      new Injector.Helper("com.dorrivia.netter2015.activities.LoginActivity$$Icicle.");

  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.loginResponse = (LoginResponse) H.getSerializable(state, "loginResponse");
    super.restore(target, state);
  }

  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "loginResponse", target.loginResponse);
  }
}
