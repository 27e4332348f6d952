/*
 * Shows a pin image over a photo, switching its image with its checked state and asking its
 * PinPhotoView to show info, correct or wrong popups. A tap toggles the checked state and then
 * reports the pin to an optional ClickCallback. A user-added pin that is pressed and moved past a
 * small threshold is dragged instead, and stays hidden while the drag runs. Once the view sits in
 * a RelativeLayout, it puts a drag listener on that layout. On a drop inside the photo's display
 * rectangle, that listener moves the pin there, records its position as percentages of the
 * rectangle in the Pin tag and saves stored user pins through Dao.
 */
package com.dorrivia.netter2015.customViews;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.utils.Utils;

public class PinView extends ImageView implements Checkable {
	private static final int DEFAULT_PIN = R.drawable.red_pin;
	private static final int WRONG_PIN = R.drawable.red_pin;
	private static final int DEFAULT_USER_PIN = R.drawable.blue_pin;
	private static final int CORRECT_PIN = R.drawable.green_pin;

	private PinPhotoView pinPhotoView;
	private ClickCallback clickCallback;
	private boolean checked;
	private boolean hasPopup;
	private boolean addedByUser;
	private RelativeLayout rl_parent;
	private boolean dropped;
	/**
	 * Where the current press began, used by the move check to measure drag distance; null outside
	 * a press.
	 */
	private Pair<Float, Float> actionDownCoords;
	private boolean actionDownTriggered;
	private boolean lastFocus;
	/**
	 * Set true when a drop handled by the listener this pin installed lands inside the photo;
	 * nothing in this class resets it.
	 */
	private boolean pinMoved = false;

	public boolean isPinMoved() {
		return pinMoved;
	}

	/**
	 * Unchecks the pin each time the window regains focus after losing it. lastFocus keeps
	 * repeated gain notifications with no loss between them from resetting it again, and since it
	 * starts false the first gain also unchecks.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			if (!lastFocus) {
				lastFocus = true;
				setChecked(false);
			}
		} else {
			lastFocus = false;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		Log.d("Debug", "on focus change:" + gainFocus);

	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
	}

	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * addedByUser picks the blue default image. pinPhotoView must be non-null before the touch,
	 * drop or popup code runs, since that code calls it without a check; the two layout
	 * constructors leave it null and addedByUser false.
	 */
	public PinView(Context context, boolean addedByUser,
			PinPhotoView pinPhotoView) {
		super(context);
		this.addedByUser = addedByUser;
		this.pinPhotoView = pinPhotoView;
		init();
	}

	/**
	 * Can be called again: it resets the flags, reapplies the default image and padding, and
	 * replaces the click and touch listeners.
	 */
	public void init() {
		checked = false;
		dropped = false;
		hasPopup = false;
		actionDownTriggered = false;
		setDrawable();

		final int padding = (int) getResources().getDimension(
				R.dimen.pin_padding);
		setPadding(padding, padding, padding, padding);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggling before the callback means the callback sees the new checked state.
				toggle();
				if (clickCallback != null)
					clickCallback.click((PinView) view);
			}
		});

		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The raw action is compared, so pointer-down and pointer-up events of a second
				// finger match no case and leave the press state alone.
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					actionDownTriggered = false;
					actionDownCoords = null;
					break;
				case MotionEvent.ACTION_DOWN:
					actionDownTriggered = true;
					actionDownCoords = new Pair<Float, Float>(
							event.getX(0),
							event.getY(0));
					break;
				case MotionEvent.ACTION_MOVE:
					// The tag must be a Pin. Only user-added pins can be dragged; others fall
					// through so the press stays a click.
					if (((Pin) getTag()).isUserAdded()) {
						// A drag starts only once the pointer is more than 5 from the press point
						// as Utils.getGestureDistance measures it, so slight movement during a tap
						// stays a click.
						if (actionDownTriggered && actionDownCoords != null
								&& Utils.getGestureDistance(
										actionDownCoords.first,
										actionDownCoords.second, event) > 5) {
							pinPhotoView.dismissPopup();
							ClipData data = ClipData.newPlainText("label",
									"text");
							View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
									v);
							// The view itself becomes the drag's local state, which the drop
							// handler reads back to find the moved pin; it is hidden so only the
							// shadow shows.
							v.startDrag(data, shadowBuilder, v, 0);
							v.setVisibility(View.INVISIBLE);
							return true;
						} else {
							break;
						}
					} else {
						break;
					}
				}
				// Returning false lets the view's normal click handling see the event; only a
				// started drag consumes it.
				return false;
			}
		});

		// When init runs from a constructor the view is not in a layout yet, so the parent is read
		// again in a posted runnable that runs later.
		rl_parent = (RelativeLayout) this.getParent();
		this.post(new Runnable() {

			@Override
			public void run() {
				try {
					rl_parent = (RelativeLayout) PinView.this.getParent();
					// Each pin sets the listener on the shared parent, so the one set last handles
					// drops for every pin there. getWidth, getHeight, dropped and pinMoved below
					// belong to that pin, while the moved view comes from the event's local state.
					if (rl_parent != null)
						rl_parent.setOnDragListener(new OnDragListener() {
							@Override
							public boolean onDrag(View v, DragEvent event) {
								int action = event.getAction();
								switch (action) {
								case DragEvent.ACTION_DRAG_STARTED:
									// Reset at the start of every drag so ACTION_DRAG_ENDED can
									// tell whether the drop was accepted.
									dropped = false;
									break;
								case DragEvent.ACTION_DROP:
									RectF bounds = pinPhotoView.getAttacher()
											.getDisplayRect();
									// With no display rectangle the drop is ignored: dropped stays
									// false and the pin is shown again at its old place when the
									// drag ends.
									if (bounds != null) {
										float x = event.getX();
										float y = event.getY();

										float padding = getResources()
												.getDimension(R.dimen.pin_padding);

										// consider padding of parent layout
										// to
										// give user more room to position the
										// pin
										x += padding / 8;
										// With pin_padding 16 and a pin 48 high, x moves right by
										// 2 and y down by 24 - (4 + 8) = 12 before the bounds
										// test.
										y += getHeight() / 2
												- (padding / 4 + padding / 2);
										if (bounds.contains(x, y)) {
											dropped = true;
											pinMoved = true;

											View view = (View) event
													.getLocalState();
											ViewGroup parent = (ViewGroup) view
													.getParent();
											// Removing and re-adding puts the view last among the
											// parent's children, so it draws above the other pins.
											parent.removeView(view);
											view.setVisibility(View.VISIBLE);

											RelativeLayout.LayoutParams layoutParam = (android.widget.RelativeLayout.LayoutParams) view
													.getLayoutParams();
											// Margins use the raw drop point, not the adjusted
											// one, so the pin's centre lands under the finger.
											int left = (int) event.getX()
													- getWidth() / 2;
											int top = (int) event.getY()
													- getHeight() / 2;

											layoutParam.leftMargin = left;
											layoutParam.topMargin = top;
											// Clearing CENTER_IN_PARENT lets the new margins place
											// the view instead of centering it.
											layoutParam
													.addRule(RelativeLayout.CENTER_IN_PARENT,
															0);
											view.setLayoutParams(layoutParam);
											parent.addView(view);

											Pin pin = (Pin) view.getTag();
											// The position is a percentage of the display
											// rectangle, taken from the adjusted point:
											// bounds.left 100, width 400 and x 300 give 0.5,
											// stored as 50.
											float percentX = (x - bounds.left)
													/ bounds.width();
											float percentY = (y - bounds.top)
													/ bounds.height();
											pin.setPosX(percentX * 100);
											pin.setPosY(percentY * 100);
											view.setTag(pin);
											// Only user pins with an id other than -1 are saved;
											// others keep the new position only in their tag.
											if (pin.getId() != -1 && pin.isUserAdded()) {
												Dao.getInstance(getContext()).updateUserPin(
														pin);
											}


										} else {
											dropped = false;
										}
									}
									break;
								case DragEvent.ACTION_DRAG_ENDED:
									// A drag that ended without an accepted drop makes the hidden
									// pin visible again at its old place.
									if (!dropped) {
										((View) event.getLocalState())
												.setVisibility(View.VISIBLE);
									}
								default:
									break;
								}
								return true;
							}
						});
				} catch (Exception e) {
					Log.e("Debug", "PinView error (" + e.getMessage() + ")");
					e.printStackTrace();
				}
			}
		});

	}

	public void setClickCallback(ClickCallback clickCallback) {
		this.clickCallback = clickCallback;
	}

	/**
	 * A popup already shown by pinPhotoView is dismissed first, so only one popup is open at a
	 * time.
	 */
	public void showInfoPopup(PopupClickListener listener) {
		if (pinPhotoView.isShowingPopup()) {
			pinPhotoView.dismissPopup();
		}
		pinPhotoView.showInfoPopup(this, listener);
		this.hasPopup = true;
	}

	/**
	 * The green image is set directly; it stays while the pin is checked, because setDrawable
	 * repaints only unchecked pins.
	 */
	public void setCorrectPin() {
		setImageResource(CORRECT_PIN);
		if (pinPhotoView.isShowingPopup()) {
			pinPhotoView.dismissPopup();
		}
		pinPhotoView.showCorrectPopup(this);
		this.hasPopup = true;

	}

	public void setWrongPin() {
		setImageResource(WRONG_PIN);
		if (pinPhotoView.isShowingPopup()) {
			pinPhotoView.dismissPopup();
		}
		pinPhotoView.showWrongPopup(this);
		this.hasPopup = true;

	}

	/**
	 * Only clears the flag; closing the popup itself is left to pinPhotoView.
	 */
	public void dismissPopup() {
		this.hasPopup = false;

	}

	/**
	 * Only an unchecked pin gets a default image, blue if added by the user and red otherwise; a
	 * checked pin keeps whatever image was last set.
	 */
	public void setDrawable() {
		if (!checked) {
			if (addedByUser)
				setImageResource(DEFAULT_USER_PIN);
			else
				setImageResource(DEFAULT_PIN);
		}
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		setDrawable();
	}

	public boolean isChecked() {
		return this.checked;
	}

	/**
	 * Becoming checked leaves the current image unchanged; becoming unchecked restores the default
	 * one.
	 */
	public void toggle() {
		this.checked = (!this.checked);
		setDrawable();
		if (this.hasPopup)
		{
			
		}
	}

	public boolean hasPopup() {
		return this.hasPopup;
	}

	public interface ClickCallback {
		void click(PinView pinView);
	}
}
