/*
 * Saves and restores the FicheInfoDialog fields kept across recreation in a Bundle: pins, fiche
 * and ficheInfo as serializables, and three boolean flags. Reading and writing go through the
 * shared helper H, which is built with this class's name as a prefix.
 */
package com.dorrivia.netter2015.dialogs;

import android.os.Bundle;

import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.FicheInfo;

import icepick.Injector;

import java.util.ArrayList;

public class FicheInfoDialog$$Icicle<T extends FicheInfoDialog> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.dorrivia.netter2015.dialogs.FicheInfoDialog$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    // With no saved state, every field keeps the value its constructor gave it.
    if (state == null) {
      return;
    }
    target.pins = (ArrayList) H.getSerializable(state, "pins");
    target.fiche = (Fiche) H.getSerializable(state, "fiche");
    target.scrolledProgrammatically = H.getBoolean(state, "scrolledProgrammatically");
    target.textBiggerThanList = H.getBoolean(state, "textBiggerThanList");
    target.actionDownPerformed = H.getBoolean(state, "actionDownPerformed");
    target.ficheInfo = (FicheInfo) H.getSerializable(state, "ficheInfo");
    // The base restore runs after this class's own fields are read back.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The base class saves its fields before this class adds its own.
    super.save(target, state);
    H.putSerializable(state, "pins", target.pins);
    H.putSerializable(state, "fiche", target.fiche);
    H.putBoolean(state, "scrolledProgrammatically", target.scrolledProgrammatically);
    H.putBoolean(state, "textBiggerThanList", target.textBiggerThanList);
    H.putBoolean(state, "actionDownPerformed", target.actionDownPerformed);
    H.putSerializable(state, "ficheInfo", target.ficheInfo);
  }

}
