/*
 * Saves a NetterDialog's dialogType into a Bundle under a key prefixed with this class's name and
 * restores it from there. A null Bundle restores nothing, and the superclass saves first and
 * restores last.
 */
package com.dorrivia.netter2015.dialogs;

import android.os.Bundle;

import icepick.Injector;

public class NetterDialog$$Icicle<T extends NetterDialog> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.dorrivia.netter2015.dialogs.NetterDialog$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.dialogType = (NetterDialog.DialogType) H.getSerializable(state, "dialogType");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "dialogType", target.dialogType);
  }
}
