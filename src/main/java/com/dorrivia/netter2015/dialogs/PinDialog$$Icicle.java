/*
 * Saves a PinDialog's dialogType and pinTitle as Serializable values in a Bundle, keyed with this
 * class's name as prefix, and restores them. Restore does nothing on a null Bundle and lets the
 * superclass restore after these fields.
 */
package com.dorrivia.netter2015.dialogs;

import android.os.Bundle;

import icepick.Injector;

public class PinDialog$$Icicle<T extends PinDialog> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.dorrivia.netter2015.dialogs.PinDialog$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.dialogType = (PinDialog.DialogType) H.getSerializable(state, "dialogType");
    target.pinTitle = H.getSerializable(state, "pinTitle");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "dialogType", target.dialogType);
    H.putSerializable(state, "pinTitle", target.pinTitle);
  }
}
