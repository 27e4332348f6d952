/*
 * Saves the loginResponse field of an AppAuthLoginUtility into an Android Bundle as a Serializable
 * and restores it from there, using Icepick's helper with keys prefixed by this class's name.
 */
package com.dorrivia.netter2015.appauth;

import android.os.Bundle;

import com.dorrivia.netter2015.responses.LoginResponse;

import icepick.Injector;

public class AppAuthLoginUtility$$Icicle<T extends AppAuthLoginUtility> extends Injector.Object<T> {
  private static final Injector.Helper H
      = new Injector.Helper("com.dorrivia.netter2015.appauth.AppAuthLoginUtility$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, so the field is left unchanged.
    if (state == null) {
      return;
    }
    target.loginResponse = H.getSerializable(state, "loginResponse");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "loginResponse", target.loginResponse);
  }
}
