/*
 * Pins and the popup are siblings of this view in its parent RelativeLayout, positioned purely by
 * their left and top margins. placeViews recomputes every margin from the current display
 * rectangle; it runs on each matrix change, after pins are set or added, and whenever a popup is
 * shown. Each PinView carries its Pin as its tag, and the popup and its pin are set and cleared
 * together. The view must sit directly in a RelativeLayout, since every add, remove and margin
 * change goes through that parent.
 */
package com.dorrivia.netter2015.customViews;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.holders.Pin;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A zoomable plate picture with its pins. Each pin is a PinView in the parent RelativeLayout,
 * placed at its percent position of the displayed picture and moved with it when it is zoomed or
 * panned. One popup at a time shows a pin's name above it.
 */
public class PinPhotoView extends PhotoView {

    /**
     * Each PinView's tag is its Pin, and this list holds the views for the pins list below.
     */
    private final List<PinView> pinViews = new ArrayList<>();
    private ArrayList<Pin> pins = new ArrayList<>();
    /**
     * Also applied to pin views created later, so new pins follow the current toggle.
     */
    private boolean pinsVisible = true;
    /**
     * popup and popupPinView are both set or both null; a non-null popup means one is showing.
     */
    private TextView popup;
    private PinView popupPinView;

    public PinPhotoView(Context context) {
        this(context, null);
    }

    public PinPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Zooming, panning or a new picture changes the display matrix, so pins and popup are
        // moved to follow it.
        setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                placeViews();
            }
        });
    }

    public PhotoViewAttacher getAttacher() {
        // Casts the implementation PhotoView uses; the cast assumes it is a PhotoViewAttacher.
        return (PhotoViewAttacher) getIPhotoViewImplementation();
    }

    /**
     * A tap on the picture also closes the popup.
     */
    @Override
    public void setOnPhotoTapListener(final PhotoViewAttacher.OnPhotoTapListener listener) {
        // Wraps the given listener so any tap closes the popup first; a null listener is allowed
        // and then the tap only closes it.
        super.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                dismissPopup();
                if (listener != null)
                    listener.onPhotoTap(view, x, y);
            }
        });
    }

    /**
     * Removes the old pin views from the parent before building new ones, and keeps the given list
     * object itself, so later addPin and removePinView calls change the caller's list.
     */
    public void setPins(ArrayList<Pin> pins, boolean visible, PinClickListener listener) {
        dismissPopup();
        for (PinView pinView : pinViews)
            getParentLayout().removeView(pinView);
        pinViews.clear();
        this.pins = pins;
        pinsVisible = visible;
        for (Pin pin : pins)
            addPinView(pin, listener);
        placeViews();
    }

    /**
     * Adds a pin of the user: it is stored and takes the id the user database gives it.
     */
    public void addPin(Pin pin, PinClickListener listener) {
        // The id returned by the user database is set before the pin is listed and shown.
        pin.setId(Dao.getInstance(getContext()).addUserPin(pin));
        pins.add(pin);
        addPinView(pin, listener);
        placeViews();
    }

    private void addPinView(Pin pin, final PinClickListener listener) {
        PinView pinView = new PinView(getContext(), pin.isUserAdded(), this);
        pinView.setTag(pin);
        pinView.setClickCallback(new PinView.ClickCallback() {
            @Override
            public void click(PinView pinView) {
                // The listener is required: every pin click goes straight to it.
                listener.onPinClick(pinView);
            }
        });
        pinView.setVisibility(pinsVisible ? VISIBLE : GONE);
        // The views need RelativeLayout.LayoutParams, because setMargins casts to them.
        getParentLayout().addView(pinView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pinViews.add(pinView);
    }

    public void removePinView(PinView pinView) {
        // The popup is closed first so it does not stay behind pointing at a removed pin.
        if (pinView == popupPinView)
            dismissPopup();
        getParentLayout().removeView(pinView);
        pinViews.remove(pinView);
        // Removes the pin from the list by equality with the view's tag.
        pins.remove(pinView.getTag());
    }

    public List<PinView> getPinViews() {
        return pinViews;
    }

    public void togglePins() {
        pinsVisible = !pinsVisible;
        for (PinView pinView : pinViews)
            pinView.setVisibility(pinsVisible ? VISIBLE : GONE);
    }

    /**
     * Back to the plain pin pictures after the quiz's right and wrong marks.
     */
    public void resetPins() {
        for (PinView pinView : pinViews)
            pinView.setChecked(false);
    }

    public void showUserPins() {
        // User pins come back only while the pins toggle is on; otherwise they stay gone.
        setUserPinsVisibility(pinsVisible ? VISIBLE : GONE);
    }

    public void hideUserPins() {
        setUserPinsVisibility(GONE);
    }

    private void setUserPinsVisibility(int visibility) {
        for (PinView pinView : pinViews)
            if (((Pin) pinView.getTag()).isUserAdded())
                pinView.setVisibility(visibility);
    }

    public boolean isShowingPopup() {
        return popup != null;
    }

    public void dismissPopup() {
        if (popup != null) {
            getParentLayout().removeView(popup);
            // The pin's own dismissPopup is also called whenever the popup closes.
            popupPinView.dismissPopup();
            popup = null;
            popupPinView = null;
        }
    }

    /**
     * The pin's name; a tap on it goes to the listener.
     */
    public void showInfoPopup(final PinView pinView, final PopupClickListener listener) {
        // showPopup returns the new TextView so this caller can attach the click handler; correct
        // and wrong popups get none.
        showPopup(pinView, R.color.white, R.color.black).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPopupClick((Pin) pinView.getTag(), pinView);
            }
        });
    }

    public void showCorrectPopup(PinView pinView) {
        showPopup(pinView, R.color.app_green, R.color.white);
    }

    public void showWrongPopup(PinView pinView) {
        showPopup(pinView, R.color.app_red, R.color.white);
    }

    private TextView showPopup(PinView pinView, int backgroundColor, int textColor) {
        // Only one popup exists at a time; any earlier one is removed first.
        dismissPopup();
        int padding = (int) getResources().getDimension(R.dimen.pin_padding);
        popup = new TextView(getContext());
        popup.setText(((Pin) pinView.getTag()).getName());
        popup.setBackgroundColor(getResources().getColor(backgroundColor));
        popup.setTextColor(getResources().getColor(textColor));
        // Vertical padding is half the horizontal padding.
        popup.setPadding(padding, padding / 2, padding, padding / 2);
        popupPinView = pinView;
        getParentLayout().addView(popup, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeViews();
        return popup;
    }

    private RelativeLayout getParentLayout() {
        return (RelativeLayout) getParent();
    }

    /**
     * A pin's point is the tip of its picture, as PinView's drop handler measures it; the popup sits
     * above its pin, kept inside the parent's width.
     */
    private void placeViews() {
        // Before a picture is shown there is no display rectangle, so nothing is moved.
        RectF rect = getDisplayRect();
        if (rect == null)
            return;
        float padding = getResources().getDimension(R.dimen.pin_padding);
        for (PinView pinView : pinViews) {
            Pin pin = (Pin) pinView.getTag();
            // Measuring with no limit gives the natural size even for views just added and not yet
            // laid out.
            pinView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // Percent positions are of the displayed, zoomed picture, shifted into parent
            // coordinates by this view's own left and top. For example, getLeft 0, rect.left 20,
            // width 400 and posX 25 give x = 0 + 20 + 100 = 120.
            float x = getLeft() + rect.left + rect.width() * (float) pin.getPosX() / 100;
            float y = getTop() + rect.top + rect.height() * (float) pin.getPosY() / 100;
            // Centres the view on x, nudged left by padding/8, and puts its bottom padding*3/4
            // below y so the tip lands on the point. For example, padding 16, width 40, height 60,
            // x 120 and y 200 give left 120 - 2 - 20 = 98 and top 200 + 12 - 60 = 152.
            setMargins(pinView, x - padding / 8 - pinView.getMeasuredWidth() / 2f,
                    y + padding * 3 / 4 - pinView.getMeasuredHeight());
        }
        if (popup != null) {
            popup.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // Pins are placed before the popup, so this reads the margins its pin has just been
            // given.
            RelativeLayout.LayoutParams pinParams = (RelativeLayout.LayoutParams) popupPinView.getLayoutParams();
            int parentWidth = getParentLayout().getWidth();
            // Centres the popup over its pin and then clamps it into the parent. For example,
            // parent width 300 and popup width 100 turn a computed left of 250 into 200, and -10
            // into 0; a popup wider than the parent ends at 0.
            float left = pinParams.leftMargin + popupPinView.getMeasuredWidth() / 2f - popup.getMeasuredWidth() / 2f;
            // The parent's width is 0 before its first layout, so no clamping is done then.
            if (parentWidth > 0)
                left = Math.max(0, Math.min(left, parentWidth - popup.getMeasuredWidth()));
            // The popup's bottom edge meets the pin's top edge.
            setMargins(popup, left, pinParams.topMargin - popup.getMeasuredHeight());
        }
    }

    private static void setMargins(View view, float left, float top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Margins are rounded to the nearest pixel.
        params.leftMargin = Math.round(left);
        params.topMargin = Math.round(top);
        // setLayoutParams makes the parent lay the view out again at the new margins.
        view.setLayoutParams(params);
    }
}
