/*
 * Callback invoked with the PinView that was clicked.
 */
package com.dorrivia.netter2015.customViews;

public interface PinClickListener {
    void onPinClick(PinView pin);
}
