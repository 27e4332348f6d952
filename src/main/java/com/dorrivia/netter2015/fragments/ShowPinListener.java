/*
 * Callback taking a Pin for its implementer to show.
 */
package com.dorrivia.netter2015.fragments;

import com.dorrivia.netter2015.holders.Pin;

public interface ShowPinListener {
  public void showPin(Pin pin);
}
