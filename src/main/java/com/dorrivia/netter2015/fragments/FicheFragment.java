/*
 * Shows one fiche as a zoomable photo with pins. There the user opens pin info panels, adds,
 * renames and deletes their own pins, marks the fiche as a favorite, hides pins and takes a quiz
 * on the fiche's own pins. The base-class hooks bind views, style the action bar, install the back
 * handler and animations, read the arguments, start the image load and attach listeners; pins are
 * read only from the image load callbacks. The quiz runs through handleQuiz, setQuizQuestion,
 * handlePinClick, Next and finishQuiz, with setLayout switching between the LayoutState looks.
 * Slide animation listeners own the panel visibility flags that back, close and photo taps read.
 */
package com.dorrivia.netter2015.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.Pair;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorrivia.netter2015.NetterMedicalApplication;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.activities.FragmentsActivity;
import com.dorrivia.netter2015.activities.WebViewActivity;
import com.dorrivia.netter2015.adapters.PinInfoAdapter;
import com.dorrivia.netter2015.animations.FadeAnimation;
import com.dorrivia.netter2015.animations.SlideDownAnimation;
import com.dorrivia.netter2015.animations.SlideUpAnimation;
import com.dorrivia.netter2015.animations.TextColorAnimation;
import com.dorrivia.netter2015.customViews.PinClickListener;
import com.dorrivia.netter2015.customViews.PinPhotoView;
import com.dorrivia.netter2015.customViews.PinView;
import com.dorrivia.netter2015.customViews.PopupClickListener;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.dialogs.FicheInfoDialog;
import com.dorrivia.netter2015.dialogs.NetterDialog;
import com.dorrivia.netter2015.dialogs.PinDialog;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.holders.Quiz;
import com.dorrivia.netter2015.utils.PicassoUtils;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.BaseFragmentActionbar;
import com.dorrivia.netter2015.x_base.BaseUtils;
import com.dorrivia.netter2015.x_base.OnResultListener;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.Collections;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FicheFragment extends BaseFragmentActionbar implements ShowPinListener {

    /**
     * Argument keys shared by the getInstance factories, setData and setImagePins. A key's text
     * only has to match between its put and its get.
     */
    private static final String FICHE = "FicheFragment.FICHE";
    private static final String BODYPART = "FicheFragment.BODYPART";
    private static final String LEFT_DISABLED = "FicheFragment.LEFT_DISABLED";
    private static final String RIGHT_DISABLED = "FicheFragmetn.RIGHT_DISABLED";
    private static final String PIN = "FicheFragment.SHOW_PIN";
    private static final String FROM_FAVORITES = "FicheFragment.FROM_FAVORITES";
    private static final String TYPE_FRAGMENT = "FicheFragment.TYPE_FRAGMENT";

    /**
     * Every field from here through fromFavorites is written to the saved-state Bundle and read
     * back by FicheFragment$$Icicle in the same package. That class accesses them directly, so
     * they cannot be private. A new field that must survive recreation needs a save line and a
     * restore line there.
     */
    protected ArrayList<Pin>      pins;
    protected Fiche               fiche;
    protected Bodypart            bodypart;
    protected boolean             isFavorite;
    protected boolean             quizMode;
    protected boolean             quizFinished;
    /**
     * The quiz questions are the fiche's non-user pins in shuffled order, and quizPosition is the
     * index of the current one.
     */
    protected ArrayList<Pin>      quizPins;
    protected int                 quizPosition;
    protected int                 correctAnswerColor;
    protected int                 wrongAnswerColor;
    /**
     * Set on the first pin tap of a question. While it is true, further taps are ignored; Next
     * clears it.
     */
    protected boolean             answerSelected = false;
    protected boolean             infoViewVisible;
    protected boolean             userPinViewVisible;
    protected Quiz                quiz;
    /**
     * False from the start to the end of any panel slide animation, and the close buttons do
     * nothing while it is false.
     */
    protected boolean             animationEnded;
    protected boolean             leftDisabled;
    protected boolean             rightDisabled;
    /**
     * Row 0 is always this fiche, and the remaining rows are the fiches returned for the opened
     * pin, so list positions index this list directly.
     */
    protected ArrayList<Fiche>    pinRelatedFiches;
    protected boolean             fromFavorites;

    /**
     * View references are not saved; linkUI looks them up again each time.
     */
    protected TextView            tv_fiche_title;
    protected PinPhotoView        pinPhotoView;
    protected TextView            tv_next;
    protected SlideUpAnimation    showInfoAnimation;
    protected SlideUpAnimation    showUserPinAnimation;
    protected SlideDownAnimation  hideInfoAnimation;
    protected SlideDownAnimation  hideUserPinAnimation;
    protected View                info_view;
    protected View                user_pin_view;
    protected ListView            lv_pin_info;
    /**
     * Set from the arguments only by the getInstanceFromFavorites factories. "FavoritesFragment"
     * or "IndexFragment" chooses which list setLayout locks during a quiz and unlocks after it.
     */
    protected String              typeFragment;

    /**
     * Looks up this screen's views. pinPhotoView is the iv_photo view that setData also loads the
     * fiche image into.
     */
    @Override
    protected void linkUI() {
        super.linkUI();

        pinPhotoView = (PinPhotoView) views.get(R.id.iv_photo);
        tv_fiche_title = views.getTextView(R.id.txt_fiche_title);
        tv_next = actionbarViews.getTextView(R.id.txt_next);
        info_view = views.get(R.id.rl_popup_info_view);
        user_pin_view = views.get(R.id.rl_user_pin_view);
        lv_pin_info = views.getListView(R.id.lv_pin_info_list);
    }

    /**
     * On phones, recolors the action bar to white with a black title and back icon, and hides the
     * lock icon. On tablets it only shows the action bar.
     */
    @Override
    protected void setActionBar() {
        super.setActionBar();

        if (!isTablet) {
            getFragmentsActivity().getViews().get(R.id.iv_lock).setVisibility(View.GONE);
            getActivityFragments().changeActionBarColor(getResources().getColor(R.color.white));

            new TextColorAnimation(getActivityFragments().getViews()
                    .getTextView(R.id.txt_next), getResources().getColor(R.color.black));

            getActivityFragments().getViews().getImageView(R.id.iv_back)
            .setImageResource(R.drawable.selector_btn_back_black);

            getActivityFragments().getViews().getTextView(R.id.txt_title)
                    .setTextColor(getResources().getColor(R.color.black));
        }

        getActivityFragments().showActionBar();
    }

    /**
     * Caches the answer colors used by setLayout, installs the back handler and builds the slide
     * animations. The animations must exist before any panel can be opened or closed.
     */
    @Override
    protected void init() {
        super.init();

        correctAnswerColor = getResources().getColor(R.color.app_green);
        wrongAnswerColor = getResources().getColor(R.color.app_red);

        getActivityFragments().setBackPressListener(new OnBackPressListener() {


            @Override
            public boolean backPressHandled() {

                // On phones, back first closes an open panel. Returning true tells the activity
                // the press was consumed.
                if (infoViewVisible && !isTablet) {
                    info_view.startAnimation(hideInfoAnimation);

                    return true;
                }

                if (userPinViewVisible && !isTablet) {
                    user_pin_view.startAnimation(hideUserPinAnimation);

                    return true;
                }

                // While quizMode is set, back never leaves the screen, and only an unfinished quiz
                // asks whether to cancel it.
                if (quizMode) {

                    if (!quizFinished) {
                        new NetterDialog(NetterDialog.DialogType.CANCEL_QUIZ, new OnResultListener() {

                            @Override
                            public void onResult(int resultCode, Intent data) {

                                if (resultCode == Activity.RESULT_OK) {
                                    finishQuiz(true);
                                } else {
                                    // Declining keeps the quiz running and makes sure the quiz
                                    // checkbox stays checked.
                                    views.getCheckBox(R.id.cb_quiz).setChecked(true);
                                }
                            }
                        })
                        .show(getFragmentManager(), "Cancel Quiz Dialog");
                    }

                    return true;
                }

                return false;
            }
        });

        initAnimations();
    }

    @Override
    protected void setData() {
        super.setData();

        // FROM_FAVORITES is put only by getInstanceFromFavorites, so for the other factories this
        // reads false and typeFragment stays null.
        fromFavorites = getArguments().getBoolean(FROM_FAVORITES);
        typeFragment = getArguments().getString(TYPE_FRAGMENT);

        Bundle args = getArguments();

        if (args != null) {
            fiche = (Fiche) args.getSerializable(FICHE);
            // bodypart is null when a favorites factory built the arguments, since those store no
            // BODYPART. The pin list click handler fills it in later.
            bodypart = (Bodypart) args.getSerializable(BODYPART);
            rightDisabled = args.getBoolean(RIGHT_DISABLED, false);
            leftDisabled = args.getBoolean(LEFT_DISABLED, false);

            Bitmap srcBitmap;
            Bitmap destBitmap;
            int[] pixels;

            // A disabled arrow is greyed out by turning every pixel with a nonzero ARGB value into
            // opaque 0xFFCCCCCC. The shape stays and fully transparent pixels stay clear; for
            // example, 0x80000000 becomes 0xFFCCCCCC while 0x00000000 is kept.
            if (rightDisabled) {
                srcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_right);
                // A bitmap from decodeResource may be immutable. copy with true gives a mutable
                // one that setPixels can write to.
                destBitmap = srcBitmap.copy(srcBitmap.getConfig(), true);
                // One int per pixel, read row by row with a stride equal to the width.
                pixels = new int[destBitmap.getHeight() * destBitmap.getWidth()];

                destBitmap.getPixels(pixels, 0, destBitmap.getWidth(), 0, 0,
                        destBitmap.getWidth(), destBitmap.getHeight());

                for (int i = 0; i < destBitmap.getWidth() * destBitmap.getHeight(); i++) {

                    if (pixels[i] != 0) {
                        pixels[i] = 0xFFCCCCCC;
                    }
                }

                destBitmap.setPixels(pixels, 0, destBitmap.getWidth(), 0, 0,
                        destBitmap.getWidth(), destBitmap.getHeight());

                views.getImageView(R.id.iv_right).setImageBitmap(destBitmap);
            }

            // Applies the same greying to the left arrow.
            if (leftDisabled) {
                srcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_left);
                destBitmap = srcBitmap.copy(srcBitmap.getConfig(), true);
                pixels = new int[destBitmap.getHeight() * destBitmap.getWidth()];

                destBitmap.getPixels(pixels, 0, destBitmap.getWidth(), 0, 0,
                        destBitmap.getWidth(), destBitmap.getHeight());

                for (int i = 0; i < destBitmap.getWidth() * destBitmap.getHeight(); i++) {

                    if (pixels[i] != 0) {
                        pixels[i] = 0xFFCCCCCC;
                    }
                }

                destBitmap.setPixels(pixels, 0, destBitmap.getWidth(), 0, 0,
                        destBitmap.getWidth(), destBitmap.getHeight());

                views.getImageView(R.id.iv_left).setImageBitmap(destBitmap);
            }
        }

        // On phones, the arrows are hidden when the fiche is opened from favorites and shown
        // otherwise. Tablets leave them untouched.
        if (!isTablet) {

            if (getArguments().getBoolean(FROM_FAVORITES)) {
                views.get(R.id.iv_right).setVisibility(View.GONE);
                views.get(R.id.iv_left).setVisibility(View.GONE);
            } else {
                views.get(R.id.iv_right).setVisibility(View.VISIBLE);
                views.get(R.id.iv_left).setVisibility(View.VISIBLE);
            }
        }

        // The favorite checkbox starts from the state stored in the Dao, not from the arguments.
        isFavorite = Dao.getInstance(getActivity()).isFavorite(fiche);
        views.getCheckBox(R.id.cb_fav).setChecked(isFavorite);

        // The checkbox is checked for any stored value other than 1 and unchecked for 1. The
        // toggle listener in setActions writes the same mapping back, and setPins receives the
        // flag as a boolean that is true when it equals 1.
        boolean pinsEnabled = fiche.getPinsEnabled() == 1 ? false : true;
        views.getCheckBox(R.id.cb_toggle_pins).setChecked(pinsEnabled);

        // Pin views are built only after the image loads. On failure a log line is written and
        // the pins are still read, for the quiz and the info view.
        PicassoUtils.loadFromExpansion("images/" + fiche.getImage(), views.getImageView(R.id.iv_photo), new Callback() {

            @Override
            public void onSuccess() {
                setImagePins();
            }

            @Override
            public void onError(Exception e) {
                Log.e("Debug", "Fiche image load failed");
                pins = Dao.getInstance(getActivity()).getFichePins(fiche);
                pins.addAll(Dao.getInstance(getActivity()).getUserPins(fiche));
            }
        });
    }

    /**
     * Attaches the listeners. The arrow buttons get them only on phones, and fl_more only in
     * layouts that contain it.
     */
    @Override
    protected void setActions() {
        super.setActions();

        if (!isTablet) {
            views.get(R.id.iv_left).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The event is logged on every tap, but navigation happens only when the
                    // arguments did not disable this arrow.
                    NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Slide left button");

                    if (!leftDisabled) {
                        ((FragmentsActivity) getActivityFragments()).setPreviousDetailsFragment();
                    }
                }
            });

            views.get(R.id.iv_right).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Slide right button");

                    if (!rightDisabled) {
                        ((FragmentsActivity) getActivityFragments()).setNextDetailsFragment();
                    }
                }
            });
        }

        // Adds a pin owned by the user. The open popup is closed first, and the keyboard is hidden
        // whatever the dialog result.
        views.get(R.id.iv_add_pin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Add pin button");
                pinPhotoView.dismissPopup();
                new PinDialog(new OnResultListener() {

                    @Override
                    public void onResult(int resultCode, Intent data) {
                        Utils.hideKeyboard(getActivity(), views.get(R.id.iv_add_pin));

                        if (resultCode == Activity.RESULT_OK) {
                            String pinName = data.getStringExtra(PinDialog.DATA);
                            Pin newPin;

                            // An empty name becomes "Default pin", and either way the pin starts
                            // at 50, 50.
                            if (pinName.length() > 0) {
                                newPin = new Pin(50, 50, pinName);
                            } else {
                                newPin = new Pin(50, 50, "Default pin");
                            }

                            newPin.setFicheId(fiche.getId());
                            // The user-added flag sends this pin's taps to the user pin panel in
                            // showInfoView and keeps it out of quiz questions in handleQuiz.
                            newPin.setUserAdded(true);

                            // Taps on the new pin follow the same handlePinClick path as the pins
                            // placed by setImagePins.
                            pinPhotoView.addPin(newPin, new PinClickListener() {

                                @Override
                                public void onPinClick(PinView pinView) {
                                    handlePinClick(pinView);
                                }
                            });
                        }
                    }
                }).show(getFragmentManager(), "Add pin dialog");
            }
        });

        views.getCheckBox(R.id.cb_toggle_pins).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Toggle pins button");

                buttonView.playSoundEffect(SoundEffectConstants.CLICK);
                pinPhotoView.dismissPopup();
                // The photo view switches the pin display itself. The stored flag is then set to
                // match, 0 when checked and 1 when unchecked, and saved through the Dao together
                // with fromFavorites.
                pinPhotoView.togglePins();

                if (isChecked) {
                    fiche.setPinsEnabled(0);
                } else {
                    fiche.setPinsEnabled(1);
                }

                Dao.getInstance(getActivity()).togglePins(fiche, fromFavorites);
            }
        });

        views.getCheckBox(R.id.cb_fav).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Add favorite button");

                buttonView.playSoundEffect(SoundEffectConstants.CLICK);

                // The favorite change is written to the Dao at once.
                if (isChecked) {
                    Dao.getInstance(getActivity()).addFavorite(fiche);
                } else {
                    Dao.getInstance(getActivity()).removeFavorite(fiche);
                }
            }
        });

        // A click listener is used rather than a checked-change listener. This way the setChecked
        // calls in setLayout and in the cancel dialogs change the box without calling handleQuiz
        // again.
        views.getCheckBox(R.id.cb_quiz).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Start quiz button");
                handleQuiz();
            }
        });

        // Tablets open a dialog and phones slide up a fragment. Both receive the pins list as it
        // stands, and it is set only once an image load callback has run.
        views.get(R.id.iv_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Info button");

                if (isTablet) {
                    FicheInfoDialog.showDialog(fiche, pins, FicheFragment.this, getFragmentManager());
                } else {
                    getActivityFragments().addFragmentWithSlideUp(FicheInfoFragment.getInstance(fiche, pins, FicheFragment.this));
                }
            }
        });

        actionbarViews.get(R.id.txt_next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Next question button");

                // Next moves to the following question. With 5 quiz pins, a tap at position 4
                // makes it 5, equal to the size, so the quiz is finished and saved; a position
                // past the size does nothing.
                answerSelected = false;
                quizPosition++;

                if (quizPosition < quizPins.size()) {
                    setQuizQuestion();
                } else if (quizPosition == quizPins.size()) {
                    finishQuiz(false);
                }
            }
        });

        views.get(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps during a slide animation are ignored, so a hide does not start over a
                // running animation.
                if (animationEnded) {
                    info_view.startAnimation(hideInfoAnimation);
                }
            }
        });

        views.get(R.id.iv_user_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (animationEnded) {
                    user_pin_view.startAnimation(hideUserPinAnimation);
                }
            }

        });

        // Tapping the photo closes whichever panel is open. Unlike the close buttons, it does not
        // wait for animationEnded.
        pinPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {

                if (infoViewVisible) {
                    info_view.startAnimation(hideInfoAnimation);
                }

                if (userPinViewVisible) {
                    user_pin_view.startAnimation(hideUserPinAnimation);
                }
            }
        });

        views.get(R.id.tv_edit_name).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Modify name button");

                // The tag is the pin and pin view pair that showInfoView set when this panel was
                // opened.
                final Pair<Pin, PinView> pinPair = (Pair<Pin, PinView>) user_pin_view
                        .getTag();

                new PinDialog(pinPair.first.getName(), new OnResultListener() {

                    @Override
                    public void onResult(int resultCode, Intent data) {

                        Utils.hideKeyboard(getActivity(), views.get(R.id.iv_add_pin));

                        if (resultCode == Activity.RESULT_OK) {
                            String newName = data.getStringExtra(PinDialog.DATA);
                            // The new name goes into the Pin, which is set again as the pin view's
                            // tag, where handlePinClick reads it.
                            pinPair.first.setName(newName);
                            pinPair.second.setTag(pinPair.first);
                            pinPhotoView.dismissPopup();
                            pinPhotoView.performClick();

                            // 500 ms later the pin view is clicked again, after the popup was
                            // dismissed and the photo was clicked.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    pinPair.second.performClick();
                                }

                            }, 500);

                            // The renamed pin is saved through the Dao and the panel is closed.
                            Dao.getInstance(getActivity()).updateUserPin(pinPair.first);

                            if (userPinViewVisible) {
                                user_pin_view.startAnimation(hideUserPinAnimation);
                            }
                        }
                    }
                })
                .show(getFragmentManager(), "Edit pin dialog");
            }
        });

        views.get(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Delete button");

                new NetterDialog(NetterDialog.DialogType.REMOVE_PIN, new OnResultListener() {

                    @Override
                    public void onResult(int resultCode, Intent data) {

                        if (resultCode == Activity.RESULT_OK) {
                            // After the user confirms, the pin view is removed from the photo and
                            // the stored user pin is removed through the Dao.
                            Pair<Pin, PinView> pinPair = (Pair<Pin, PinView>) user_pin_view
                                    .getTag();
                            pinPhotoView.dismissPopup();
                            pinPhotoView.removePinView(pinPair.second);

                            Dao.getInstance(getActivity()).removeUserPin(pinPair.first);

                            if (userPinViewVisible) {
                                user_pin_view.startAnimation(hideUserPinAnimation);
                            }
                        }
                    }
                })
                .show(getFragmentManager(), "Remove pin dialog");
            }
        });

        // fl_more is absent in some layouts, hence the null check here and in showInfoView.
        if (views.get(R.id.fl_more) != null) {

            views.get(R.id.fl_more).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A web search needs a connection; without one, a dialog says so instead.
                    if (BaseUtils.isConnected(getActivityFragments())) {

                        Pin pin = (Pin) v.getTag();
                        // The pin comes from the tag set in showInfoView. Its name is encoded into
                        // the query, so a name "Vena cava" gives q=Vena%20cava.
                        String url = "http://www.google.fr/search?q=" + Uri.encode(pin.getName());
                        WebViewActivity.launch(getActivityFragments(), url);
                    } else {
                        showConnectionRequired();
                    }
                }
            });
        }

        views.getListView(R.id.lv_pin_info_list).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // The first row is the current fiche itself
                if (position == 0) {
                    return;
                }

                // The position matches pinRelatedFiches because showInfoView put this fiche at
                // index 0 of the same list the adapter shows.
                Fiche clickedFiche = pinRelatedFiches.get(position);

                // With no bodypart (opened from favorites), one is made from the Dao's bodypart id
                // for the clicked fiche, with an empty name. It stays in the field for later taps.
                if (bodypart == null) {
                    bodypart = new Bodypart(Dao.getInstance(getActivityFragments())
                            .getBodypartIdFromFicheId(clickedFiche.getId()), "");
                }

                Fiche sectionFiche = Dao.getInstance(getActivityFragments()).getFicheFromSections(
                        bodypart, clickedFiche);

                if (sectionFiche != null) {

                    // The fiche opens only when Utils.isProVersion accepts the bodypart. It
                    // receives its section and fiche positions and the pin this panel was opened
                    // for.
                    if (Utils.isProVersion(bodypart)) {
                        getFragmentsActivity().addDetailsFragment(sectionFiche, sectionFiche.getSectionPos(), sectionFiche.getFichePos(),
                                (Pin) info_view.getTag());
                    }
                } else {
                    Log.e("Debug", "Fiche not found");
                }
            }
        });
    }

    /**
     * Tells the user that a connection is needed; the OK button only closes the dialog.
     */
    private void showConnectionRequired() {
        new AlertDialog.Builder(getActivityFragments())
        .setMessage(getString(R.string.no_internet_connection))
        .setPositiveButton("OK", null)
        .show();
    }

    /**
     * Highlights the pin with the given name. Pins are matched by name, so every pin view with
     * that name gets clicked. The outer post runs after work already queued on the photo view.
     */
    @Override
    public void showPin(final Pin pin) {
        pinPhotoView.post(new Runnable() {

            @Override
            public void run() {

                for (final PinView pinView : pinPhotoView.getPinViews()) {

                    Pin pinFromTag = (Pin) pinView.getTag();

                    if (pinFromTag != null && pinFromTag.getName().equals(pin.getName())) {

                        pinView.post(new Runnable() {

                            @Override
                            public void run() {

                                // If pins are hidden, they are shown first. Clicking the toggle
                                // checkbox unchecks it, and its listener stores 1 and toggles the
                                // pins on the photo.
                                if (fiche.getPinsEnabled() != 1) {
                                    views.get(R.id.cb_toggle_pins).performClick();
                                }

                                handlePinClick(pinView);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reads the fiche's pins and places them on the photo, then resumes a running quiz and shows
     * the entry pin from the arguments.
     */
    private void setImagePins() {
        // Fiche pins come first and user pins are appended after them. This runs only from the
        // image load success callback, so pins stays unset until the image has loaded or failed.
        pins = Dao.getInstance(getActivity()).getFichePins(fiche);
        pins.addAll(Dao.getInstance(getActivity()).getUserPins(fiche));
        // Placing the pins and every step after it run in one task posted to the photo view.
        pinPhotoView.post(new Runnable() {

            @Override
            public void run() {
                pinPhotoView.setPins(pins, fiche.getPinsEnabled() == 1, new PinClickListener() {

                    @Override
                    public void onPinClick(PinView pinView) {
                        handlePinClick(pinView);
                    }
                });

                // A quiz kept across recreation goes on at its question. An answered question shows
                // Next again (the finish text on the last one), replacing the question's pending
                // fade-out of Next; its pins stay blocked until Next is tapped.
                if (quizMode) {
                    setQuizQuestion();

                    if (answerSelected) {
                        actionbarViews.getTextView(R.id.txt_next).animate().cancel();
                        actionbarViews.getTextView(R.id.txt_next).setText(getResources().getString(
                                quizPosition == quizPins.size() - 1 ? R.string.finish_quiz : R.string.next));
                        new FadeAnimation(actionbarViews.getTextView(R.id.txt_next), true).start();
                    }
                }

                // The entry pin from the arguments is shown each time pins are placed, not only on
                // the first load.
                Bundle args = getArguments();

                if (args != null) {
                    Pin pin = (Pin) args.getSerializable(PIN);

                    if (pin != null) {
                        showPin(pin);
                    }
                }
            }
        });
    }

    /**
     * Routes a pin tap. In quiz mode it answers the current question; otherwise it opens the pin's
     * popup.
     */
    private void handlePinClick(PinView pinView) {

        final Pin pin = (Pin) pinView.getTag();

        if (quizMode) {

            // Only the first tap of a question counts. The answer is compared by name against the
            // quizPins entry at quizPosition.
            if (!answerSelected) {
                Pin correctPin = quizPins.get(quizPosition);

                answerSelected = true;

                if (pin.getName().equals(correctPin.getName())) {
                    pinView.setCorrectPin();
                    setLayout(LayoutState.CORRECT_ANSWER);

                    // A correct answer is counted in quiz, while a wrong one triggers a 200 ms
                    // vibration instead.
                    quiz.addCorrectAnswer();
                } else {
                    pinView.setWrongPin();
                    setLayout(LayoutState.WRONG_ANSWER);
                    ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
                }
            }
        } else {

            // Outside the quiz, an open info panel is closed before the popup shows. The popup's
            // tap then opens the matching panel through showInfoView.
            if (infoViewVisible) {
                info_view.startAnimation(hideInfoAnimation);
            }

            pinView.showInfoPopup(new PopupClickListener() {

                @Override
                public void onPopupClick(Pin pin, PinView pinView) {
                    showInfoView(new Pair<Pin, PinView>(pin, pinView));
                }
            });
        }
    }

    /**
     * Opens the panel for a pin: the user pin panel for user-added pins and the info panel for the
     * others. A panel already shown is left alone, and the visibility flags turn true only when
     * the show animation ends.
     */
    public void showInfoView(Pair<Pin, PinView> pinData) {

        if (pinData.first.isUserAdded()) {
            if (!userPinViewVisible) {
                // The pair is kept as the tag, where the edit and delete buttons read it.
                user_pin_view.setTag(pinData);
                user_pin_view.startAnimation(showUserPinAnimation);
            }
        } else {

            if (!infoViewVisible) {

                info_view.startAnimation(showInfoAnimation);

                if (views.get(R.id.fl_more) != null) {
                    views.get(R.id.fl_more).setTag(pinData.first);
                }

                // The fiches for this pin are read, then this fiche is inserted at index 0. With 3
                // fiches returned, the list has 4 rows, and row 2 is the second returned fiche.
                pinRelatedFiches = Dao.getInstance(getActivityFragments()).getFichesByPin(
                        pinData.first, fiche);
                pinRelatedFiches.add(0, fiche);

                // The tag holds the pin for the list click handler, which passes it on to the next
                // details fragment.
                info_view.setTag(pinData.first);
                lv_pin_info.setAdapter(new PinInfoAdapter(getActivityFragments(), pinRelatedFiches));
            }
        }
    }

    /**
     * Starts a quiz when none is running. Otherwise it asks before cancelling an unfinished quiz,
     * or closes a finished one.
     */
    private void handleQuiz() {

        if (!quizMode) {
            quizMode = true;
            answerSelected = false;
            quizFinished = false;
            quizPosition = 0;
            quizPins = new ArrayList<Pin>();

            // Only fiche pins become questions. The shuffle sets a random order, and the quiz's
            // total answers is the number of these pins.
            for (Pin pin : pins) {

                if (!pin.isUserAdded()) {
                    quizPins.add(pin);
                }
            }

            Collections.shuffle(quizPins);

            // A fresh Quiz record starts with 0 correct answers. handlePinClick raises the count
            // and finishQuiz stores the record.
            quiz = new Quiz();
            quiz.setFicheId(fiche.getId());
            quiz.setCorrectAnswers(0);
            quiz.setTotalAnswers(quizPins.size());

            Log.d("Quiz", "Quiz started, total answers: " + quiz.getTotalAnswers());

            setQuizQuestion();
        } else {

            if (!quizFinished) {
                new NetterDialog(NetterDialog.DialogType.CANCEL_QUIZ, new OnResultListener() {

                    @Override
                    public void onResult(int resultCode, Intent data) {

                        if (resultCode == Activity.RESULT_OK) {
                            finishQuiz(true);
                        } else {
                            // The click that led here already unchecked the box. Declining the
                            // cancel puts the check back so the box matches quizMode.
                            views.getCheckBox(R.id.cb_quiz).setChecked(true);
                        }
                    }
                })
                .show(getFragmentManager(), "Cancel Quiz Dialog");
            } else {
                // A finished quiz is closed without asking, with cancelled set to false.
                finishQuiz(false);
            }
        }
    }

    /**
     * Resets the quiz state and returns to the default look. Only a quiz that was not cancelled is
     * stored, and the same tracking event is sent either way.
     */
    private void finishQuiz(boolean cancelled) {
        answerSelected = false;
        quizFinished = true;
        quizPosition = 0;
        quizMode = false;

        if (!cancelled) {
            Log.d("Quiz", "Adding quiz, " + quiz.getCorrectAnswers() + " correct answers.");
            Dao.getInstance(getActivity()).addQuiz(quiz);
        }

        NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Cancel quiz button");
        Log.d("Quiz", "Quiz stopped");

        setLayout(LayoutState.DEFAULT);
    }

    /**
     * Shows the current question's pin name in the fiche title. quizPosition must be below
     * quizPins.size().
     */
    private void setQuizQuestion() {
        setLayout(LayoutState.QUIZ_QUESTION);

        tv_fiche_title.setText(quizPins.get(quizPosition).getName());
    }

    /**
     * Applies one of the four screen looks. DEFAULT and QUIZ_QUESTION also reset the pins and lock
     * or unlock the controls, while the two answer cases only recolor and bring in Next.
     */
    private void setLayout(LayoutState layoutState) {

        switch (layoutState) {
        // Leaves quiz mode. User pins come back, fragment selection and back press are unlocked,
        // the quiz box is unchecked and Next gets its normal text again.
        case DEFAULT:
            pinPhotoView.dismissPopup();
            pinPhotoView.resetPins();
            pinPhotoView.showUserPins();
            getFragmentsActivity().setBlockFragmentSelection(false);
            views.getCheckBox(R.id.cb_quiz).setChecked(false);
            actionbarViews.getTextView(R.id.txt_next).setText(getResources().getString(R.string.next));
            getActivityFragments().blockBackPress(false);

            if (!isTablet) {
                views.get(R.id.iv_right).setEnabled(true);
                views.get(R.id.iv_left).setEnabled(true);
                getActivityFragments().changeActionBarColor(getResources().getColor(R.color.white));

                new TextColorAnimation(actionbarViews.getTextView(R.id.txt_title), getResources()
                        .getColor(R.color.black))
                        .start();

            } else {
                // Tablets restore the activity's current action bar color with a white title,
                // while phones go white with a black title.
                getActivityFragments().changeActionBarColor(getFragmentsActivity().getCurrentActionBarColor());

                new TextColorAnimation(actionbarViews.getTextView(R.id.txt_title), getResources()
                        .getColor(R.color.white))
                        .start();
            }

            views.get(R.id.cb_fav).setEnabled(true);
            views.get(R.id.cb_toggle_pins).setEnabled(true);
            views.get(R.id.iv_add_pin).setEnabled(true);
            views.get(R.id.iv_info).setEnabled(true);
            getActivityFragments().setFilterActionBarEnaled(true);

            // The list that opened this fiche is unlocked and its title restored; other origins
            // are left as they are.
            if (typeFragment != null && typeFragment.equals("FavoritesFragment")) {
                getActivityFragments().setActionBarTitle(getString(R.string.favorites));
                FavoritesFragment.setListAndSearchFavoritiesEnabled(true);
            } else if (typeFragment != null && typeFragment.equals("IndexFragment")) {
                getActivityFragments().setActionBarTitle(getString(R.string.index));
                IndexFragment.setListAndSearchIndexEnabled(true);
            }

            // The back button fades in while the question title and Next fade out.
            new FadeAnimation(actionbarViews.get(R.id.rl_back), true).start();
            new FadeAnimation(views.getTextView(R.id.txt_fiche_title), false).start();
            new FadeAnimation(actionbarViews.getTextView(R.id.txt_next), false).start();

            new TextColorAnimation(tv_fiche_title, getResources().getColor(R.color.app_color))
            .start();
            break;
        // Locks the screen for a question. User pins are hidden; fragment selection, back press
        // and the fiche's controls are blocked; the title is set to the find text.
        case QUIZ_QUESTION:
            pinPhotoView.dismissPopup();
            pinPhotoView.resetPins();
            pinPhotoView.hideUserPins();
            getFragmentsActivity().setBlockFragmentSelection(true);
            actionbarViews.getTextView(R.id.txt_title).setText(getResources()
                    .getString(R.string.find));
            getActivityFragments().blockBackPress(true);

            if (!isTablet) {
                views.get(R.id.iv_right).setEnabled(false);
                views.get(R.id.iv_left).setEnabled(false);
            }

            views.get(R.id.cb_fav).setEnabled(false);
            views.get(R.id.cb_toggle_pins).setEnabled(false);
            views.get(R.id.iv_add_pin).setEnabled(false);
            views.get(R.id.iv_info).setEnabled(false);
            getActivityFragments().setFilterActionBarEnaled(false);

            if (typeFragment != null && typeFragment.equals("FavoritesFragment")) {
                FavoritesFragment.setListAndSearchFavoritiesEnabled(false);
            } else if (typeFragment != null && typeFragment.equals("IndexFragment")) {
                IndexFragment.setListAndSearchIndexEnabled(false);
            }

            new TextColorAnimation(actionbarViews.getTextView(R.id.txt_title), getResources()
                    .getColor(R.color.white))
                    .start();

            getActivityFragments().changeActionBarColor(getResources().getColor(R.color.app_color));

            // The first question fades out the back button and fades in the question title. Later
            // questions keep them and only set the colors again.
            if (quizPosition == 0) {
                new FadeAnimation(actionbarViews.get(R.id.rl_back), false).start();
                new FadeAnimation(tv_fiche_title, true).start();
            } else {

                getActivityFragments().changeActionBarColor(getResources()
                        .getColor(R.color.app_color));

                new TextColorAnimation(actionbarViews.getTextView(R.id.txt_title), getResources()
                        .getColor(R.color.white))
                        .start();

                new TextColorAnimation(tv_fiche_title, getResources()
                        .getColor(R.color.app_color))
                        .start();
            }

            // Next stays hidden until the question is answered.
            new FadeAnimation(actionbarViews.getTextView(R.id.txt_next), false).start();

            getActivityFragments().showActionBar();
            break;
        case CORRECT_ANSWER:

            // With 5 quiz pins the check is quizPosition == 4, so the last question shows the
            // finish text instead of Next.
            if (quizPosition == quizPins.size() - 1) {
                actionbarViews.getTextView(R.id.txt_next).setText(getResources().getString(R.string.finish_quiz));
            }

            // Next fades in only if it is not already shown.
            if (actionbarViews.getTextView(R.id.txt_next).getVisibility() != View.VISIBLE) {
                new FadeAnimation(actionbarViews.getTextView(R.id.txt_next), true).start();
            }

            new TextColorAnimation(actionbarViews.getTextView(R.id.txt_next), getResources()
                    .getColor(R.color.white))
                    .start();

            new TextColorAnimation(actionbarViews.getTextView(R.id.txt_title), getResources()
                    .getColor(R.color.white))
                    .start();

            // The action bar and the question title take the correct-answer color cached in init.
            getActivityFragments().changeActionBarColor(correctAnswerColor);

            actionbarViews.getTextView(R.id.txt_title).setText(getResources()
                    .getString(R.string.correct));

            new TextColorAnimation(tv_fiche_title, correctAnswerColor)
            .start();
            break;
        // Mirrors CORRECT_ANSWER, using the wrong-answer color and the R.string.wrong title.
        case WRONG_ANSWER:

            if (quizPosition == quizPins.size() - 1) {
                actionbarViews.getTextView(R.id.txt_next).setText(getResources().getString(R.string.finish_quiz));
            }

            if (actionbarViews.getTextView(R.id.txt_next).getVisibility() != View.VISIBLE) {
                new FadeAnimation(actionbarViews.getTextView(R.id.txt_next), true).start();
            }

            new TextColorAnimation(actionbarViews.getTextView(R.id.txt_next), getResources()
                    .getColor(R.color.white))
                    .start();

            new TextColorAnimation(actionbarViews.getTextView(R.id.txt_title), getResources()
                    .getColor(R.color.white))
                    .start();

            getActivityFragments().changeActionBarColor(wrongAnswerColor);

            actionbarViews.getTextView(R.id.txt_title).setText(getResources()
                    .getString(R.string.wrong));

            new TextColorAnimation(tv_fiche_title, wrongAnswerColor)
            .start();
            break;
        }
    }

    /**
     * The four looks setLayout can apply. Each question goes from QUIZ_QUESTION to one answer
     * state and back, and finishQuiz returns to DEFAULT.
     */
    private enum LayoutState {
        DEFAULT, QUIZ_QUESTION, CORRECT_ANSWER, WRONG_ANSWER
    };

    /**
     * Builds the four slide animations and their listeners, which keep the panel flags in step
     * with what is on screen.
     */
    private void initAnimations() {

        animationEnded = true;

        hideInfoAnimation = new SlideDownAnimation(0, 1);
        hideUserPinAnimation = new SlideDownAnimation(0, 1);
        showInfoAnimation = new SlideUpAnimation(1, 0);
        showUserPinAnimation = new SlideUpAnimation(1, 0);
        // Only the user pin show animation keeps its end state after it finishes.
        showUserPinAnimation.setFillAfter(true);

        // resetDuration is called once here on the show animations, and on each hide animation at
        // the end of every hide.
        showInfoAnimation.resetDuration();
        showUserPinAnimation.resetDuration();

        // While a hide runs, animationEnded is false. At the end, the panel's flag clears, the
        // panel goes GONE and animationEnded is true again.
        hideInfoAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animationEnded = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoViewVisible = false;
                info_view.setVisibility(View.GONE);
                hideInfoAnimation.resetDuration();
                animationEnded = true;
            }
        });

        hideUserPinAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animationEnded = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                userPinViewVisible = false;
                user_pin_view.setVisibility(View.GONE);
                hideUserPinAnimation.resetDuration();
                animationEnded = true;
            }
        });

        // Show listeners make the panel VISIBLE at the start, so it is drawn while sliding, and
        // set its flag only at the end.
        showInfoAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                info_view.setVisibility(View.VISIBLE);
                animationEnded = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoViewVisible = true;
                animationEnded = true;
            }
        });

        showUserPinAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                user_pin_view.setVisibility(View.VISIBLE);
                animationEnded = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                userPinViewVisible = true;
                animationEnded = true;
            }
        });

        // Both hides start with a 1 ms duration, set after their listeners.
        hideInfoAnimation.setDuration(1L);
        hideUserPinAnimation.setDuration(1L);
    }

    /**
     * True only from the end of the info panel's show animation until the end of a hide.
     */
    public boolean isInfoViewVisible() {
        return infoViewVisible;
    }

    /**
     * Casts the host activity, so a host of another type throws ClassCastException.
     */
    public FragmentsActivity getFragmentsActivity() {
        return (FragmentsActivity) getActivity();
    }

    /**
     * The shorter getInstance overloads fill in defaults (both arrows enabled, no entry pin) and
     * call the five-argument one.
     */
    public static FicheFragment getInstance(Fiche fiche, Bodypart bodypart) {
        return getInstance(fiche, bodypart, false, false, null);
    }

    public static FicheFragment getInstance(Fiche fiche, Bodypart bodypart, Pin entryPin) {
        return getInstance(fiche, bodypart, false, false, entryPin);
    }

    public static FicheFragment getInstance(Fiche fiche, Bodypart bodypart, boolean leftDisabled, boolean rightDisabled) {
        return getInstance(fiche, bodypart, leftDisabled, rightDisabled, null);
    }

    /**
     * Builds the arguments for normal navigation. No FROM_FAVORITES or TYPE_FRAGMENT is stored, so
     * the arrows are shown on phones and typeFragment stays null.
     */
    public static FicheFragment getInstance(Fiche fiche, Bodypart bodypart, boolean leftDisabled, boolean rightDisabled, Pin entryPin) {
        FicheFragment fragment = new FicheFragment();

        Bundle args = new Bundle();
        args.putSerializable(FICHE, fiche);
        args.putSerializable(LEFT_DISABLED, leftDisabled);
        args.putSerializable(BODYPART, bodypart);
        args.putSerializable(RIGHT_DISABLED, rightDisabled);

        // PIN is stored only when given; otherwise setImagePins reads null and shows no pin.
        if(entryPin != null) {
            args.putSerializable(PIN, entryPin);
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opened from a favorites or index list. No bodypart and no arrow flags are stored, so
     * bodypart is null and both arrows count as enabled, while FROM_FAVORITES hides them on
     * phones.
     */
    public static FicheFragment getInstanceFromFavorites(Fiche fiche, String typeFragment) {
        FicheFragment fragment = new FicheFragment();

        Bundle args = new Bundle();
        args.putSerializable(FICHE, fiche);
        args.putBoolean(FROM_FAVORITES, true);
        args.putString(TYPE_FRAGMENT, typeFragment);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as the other favorites factory, plus a pin to show once the pins are placed.
     */
    public static FicheFragment getInstanceFromFavorites(Fiche fiche, Pin pinToShow, String typeFragment) {
        FicheFragment fragment = new FicheFragment();

        Bundle args = new Bundle();
        args.putSerializable(FICHE, fiche);
        args.putBoolean(FROM_FAVORITES, true);
        args.putString(TYPE_FRAGMENT, typeFragment);
        args.putSerializable(PIN, pinToShow);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fiche_fragment;
    }
}
