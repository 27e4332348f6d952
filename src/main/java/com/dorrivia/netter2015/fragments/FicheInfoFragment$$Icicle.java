/*
 * Saves six fields of a FicheInfoFragment into a Bundle and restores them through Icepick's
 * Injector.Helper, which is built with this class's name string. save lets the parent store its
 * state first, then writes the pins, fiche, three boolean flags and ficheInfo. restore reads the
 * same keys and hands the bundle to the parent last. A null bundle makes restore return at once,
 * so the target keeps its current field values.
 */
package com.dorrivia.netter2015.fragments;

import android.os.Bundle;

import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.FicheInfo;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.x_base.BaseFragment$$Icicle;

import icepick.Injector;

import java.util.ArrayList;

public class FicheInfoFragment$$Icicle<T extends FicheInfoFragment> extends BaseFragment$$Icicle<T> {
  private static final Injector.Helper H = new Injector.Helper("com.dorrivia.netter2015.fragments.FicheInfoFragment$$Icicle.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.pins = (ArrayList<Pin>) H.getSerializable(state, "pins");
    target.fiche = (Fiche) H.getSerializable(state, "fiche");
    target.scrolledProgrammatically = H.getBoolean(state, "scrolledProgrammatically");
    target.textBiggerThanList = H.getBoolean(state, "textBiggerThanList");
    target.actionDownPerformed = H.getBoolean(state, "actionDownPerformed");
    target.ficheInfo = (FicheInfo) H.getSerializable(state, "ficheInfo");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    // Each key here must match the key read in restore, or that field comes back with the helper's
    // default.
    H.putSerializable(state, "pins", target.pins);
    H.putSerializable(state, "fiche", target.fiche);
    H.putBoolean(state, "scrolledProgrammatically", target.scrolledProgrammatically);
    H.putBoolean(state, "textBiggerThanList", target.textBiggerThanList);
    H.putBoolean(state, "actionDownPerformed", target.actionDownPerformed);
    H.putSerializable(state, "ficheInfo", target.ficheInfo);
  }
}
