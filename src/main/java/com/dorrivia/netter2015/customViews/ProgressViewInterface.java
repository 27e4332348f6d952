/*
 * Lets a screen show and hide a progress indicator on request.
 */
package com.dorrivia.netter2015.customViews;

public interface ProgressViewInterface {
	void showProgress();
	void hideProgress();
}
