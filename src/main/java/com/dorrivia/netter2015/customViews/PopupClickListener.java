/*
 * Callback for a click on a pin's popup, given the Pin and its PinView.
 */
package com.dorrivia.netter2015.customViews;

import com.dorrivia.netter2015.holders.Pin;

public interface PopupClickListener {
	void onPopupClick(Pin pin, PinView view);
}
