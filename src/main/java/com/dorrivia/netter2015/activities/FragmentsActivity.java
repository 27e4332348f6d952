/*
 * Hosts one anatomy screen: a list, favorites or index fragment, plus the detail (fiche) fragments
 * opened from it. A non-pro body part is locked behind an in-app purchase. The launch methods put
 * a FragmentType name and an optional Bodypart into the intent, init reads them, and setData
 * builds the first fragment. Clicking the lock starts IabHelper's purchase flow, whose result
 * comes back through onActivityResult. verifyPurchase then checks the purchase with the server,
 * refreshing an expired login first, and unlocks the UILocker fragment. currentCategoryPosition
 * and currentItemPosition index into the sections of the current body part, and the next/previous
 * methods step through them across category boundaries.
 */
package com.dorrivia.netter2015.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garvirio.push.MEPush;
import com.dorrivia.netter2015.NetterMedicalApplication;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.appauth.AppAuthLoginActivity;
import com.dorrivia.netter2015.appauth.model.AuthAction;
import com.dorrivia.netter2015.controllers.UILocker;
import com.dorrivia.netter2015.customViews.ProgressViewInterface;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.dialogs.NetterDialog;
import com.dorrivia.netter2015.fragments.FavoritesFragment;
import com.dorrivia.netter2015.fragments.FicheFragment;
import com.dorrivia.netter2015.fragments.IndexFragment;
import com.dorrivia.netter2015.fragments.ListFragment;
import com.dorrivia.netter2015.fragments.OnFragmentSelected;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.holders.Fiche;
import com.dorrivia.netter2015.holders.Pin;
import com.dorrivia.netter2015.holders.Section;
import com.dorrivia.netter2015.inapp.IabHelper;
import com.dorrivia.netter2015.inapp.IabResult;
import com.dorrivia.netter2015.inapp.Purchase;
import com.dorrivia.netter2015.inapp.Security;
import com.dorrivia.netter2015.responses.BaseResponse;
import com.dorrivia.netter2015.responses.ValidationResponse;
import com.dorrivia.netter2015.retrofit.CallbackWrapper;
import com.dorrivia.netter2015.retrofit.WebServiceNetter;
import com.dorrivia.netter2015.utils.PreferenceUtilities;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.BaseActivity;
import com.dorrivia.netter2015.x_base.BaseActivityFragments;
import com.dorrivia.netter2015.x_base.BaseFragment;
import com.dorrivia.netter2015.x_base.BaseFragmentActionbar;
import com.dorrivia.netter2015.x_base.OnResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

public class FragmentsActivity extends BaseActivityFragments implements
        ProgressViewInterface {

    /**
     * Travels in the intent as its name string (see launch), and init turns it back with valueOf,
     * so renaming a constant breaks intents built with the old name.
     */
    public enum FragmentType {
        MEMBERS, TETE_ET_COU, TRONC, FAVORIS, INDEX
    }

    private static final String FRAGMENT_TYPE = "FragmentsActivity.FRAGMENT_TYPE";
    private static final String BODYPART = "FragmentsActivity.BODYPART";
    /**
     * Request code for the login-refresh activity; onActivityResult matches it to retry
     * verifyPurchase.
     */
    private static final int REFRESH_TOKEN_REQUEST_CODE = 4001;

    protected Dao dao;

    /**
     * Index of the category within sections.get(bodypart.getId()); together with
     * currentItemPosition it locates the fiche shown, and both are saved across recreation.
     */
    protected int currentCategoryPosition;

    protected int currentItemPosition;
    protected FragmentType fragmentType;
    protected Bodypart bodypart;
    protected int currentActionBarColor;
    /**
     * Maps a body part id to its ordered sections, each holding its fiches; loaded from the Dao in
     * init.
     */
    protected HashMap<Integer, ArrayList<Section>> sections;
    /**
     * Becomes true only after IabHelper setup succeeds; until then a lock click starts no
     * purchase.
     */
    protected boolean iabReady = false;

    protected IabHelper iabHelper;
    /**
     * The fragment that can unlock content; the purchase click and the successful verification
     * both need it non-null.
     */
    protected UILocker uiLocker;
    /**
     * Kept so that verifyPurchase can run again with the same purchase after a token refresh.
     */
    Purchase purchaseInfo;

    protected BaseFragment currentFragment;
    protected boolean blockFragmentSelection;

    protected OnFragmentSelected fragmentSelectedListener;

    private static final int PURCHASE_REQUEST_CODE = 45867;

    @Override
    protected void onResume() {
        super.onResume();
        // Points the push library's static activityWhenShowPush field at this class each time the
        // activity resumes.
        MEPush.activityWhenShowPush = FragmentsActivity.class;
    }

    @Override
    protected void init() {
        super.init();

        dao = Dao.getInstance(this);
        dao.setProgressViewInterface(this);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Tablets are forced to landscape (sensor) and phones to portrait; a tablet already in
        // landscape or a phone already in portrait is left alone.
        boolean isPortatit = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        if (isTablet && isPortatit) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (!isTablet && !isPortatit) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The intent must carry FRAGMENT_TYPE, as both launch methods ensure: valueOf throws on a
        // null or unknown name.
        fragmentType = FragmentType.valueOf(getIntent().getStringExtra(
                FRAGMENT_TYPE));

        // Null when the activity was started through the launch overload that takes no body part.
        bodypart = (Bodypart) getIntent().getSerializableExtra(BODYPART);
        sections = Dao.getInstance(this).getSections();
        if (bodypart != null) {
            views.get(R.id.iv_lock).setVisibility(View.VISIBLE);
        }

        // Initialize iabhelper
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Only created when Play services report SUCCESS; otherwise iabHelper stays null and
            // iabReady stays false.
            iabHelper = new IabHelper(this, Security.getPublicKey());

            iabHelper
                    .startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            if (!result.isSuccess()) {
                                Log.e("Debug", "IabHelper setup error");
                            } else {
                                // onDestroy disposes of and clears the helper, so this check keeps
                                // a destroyed activity from being marked ready.
                                if (iabHelper == null)
                                    return;
                                iabReady = true;
                            }
                        }
                    });
        } else {
            Log.d("Debug", "Play services not available!");
        }


        // Decides the lock's final visibility: a pro body part hides it and unlocks the UI, but
        // only if uiLocker has already been set, which happens in setData.
        if (bodypart != null) {
            if (Utils.isProVersion(bodypart)) {
                views.get(R.id.iv_lock).setVisibility(View.GONE);
                if (uiLocker != null)
                    uiLocker.unlockUI();
            } else {
                views.get(R.id.iv_lock).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void setData() {
        super.setData();

        BaseFragmentActionbar fragment = null;

        // Sets the fragment and analytics screen name for each type; FAVORIS and INDEX leave
        // currentActionBarColor unchanged, so it stays 0 unless it was restored.
        switch (fragmentType) {
            case MEMBERS: {
                currentActionBarColor = getResources().getColor(
                        R.color.members_color);
                fragment = ListFragment.getInstance(
                        getString(R.string.members), currentActionBarColor);
                NetterMedicalApplication.getInstance().trackScreenView("Members screen");
            }
            break;
            case TETE_ET_COU: {
                currentActionBarColor = getResources().getColor(R.color.tete_color);
                fragment = ListFragment.getInstance(getString(R.string.tete_et_cou),
                        currentActionBarColor);

                NetterMedicalApplication.getInstance().trackScreenView("Head and neck screen");
            }
            break;
            case TRONC: {
                currentActionBarColor = getResources().getColor(R.color.tronc_color);
                fragment = ListFragment.getInstance(getString(R.string.filter_tronc),
                        currentActionBarColor);
                NetterMedicalApplication.getInstance().trackScreenView("Trunk screen");
            }
            break;
            case FAVORIS: {
                fragment = FavoritesFragment.getInstance();
                NetterMedicalApplication.getInstance().trackScreenView("Favorite screen");
            }
            break;
            case INDEX: {
                fragment = IndexFragment.getInstance();
                NetterMedicalApplication.getInstance().trackScreenView("Index screen");
            }
            break;
        }


        // Only a fragment implementing UILocker can later be unlocked by a purchase.
        if (fragment instanceof UILocker) {
            uiLocker = (UILocker) fragment;
        }

        // Recreated: the fragment manager has brought the screen's fragments back with their state
        if (fragmentManager.findFragmentById(isTablet ? R.id.list : R.id.main) != null) {
            // The fragment built above is discarded; uiLocker is pointed at the restored instance
            // instead, so unlocking reaches the fragment actually on screen.
            for (WeakReference<Fragment> restored : fragmentsList)
                if (restored.get() instanceof UILocker)
                    uiLocker = (UILocker) restored.get();
            return;
        }

        // On tablets the list goes into the list container, R.id.list; on phones it goes into the
        // main container, R.id.main.
        if (isTablet) {
            setListFragment(fragment);
        } else {
            setFragment(fragment);
        }
    }

    @Override
    protected void setActions() {
        super.setActions();

        views.get(R.id.iv_lock).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "In-app purchase button");
                // Without Google Play services, show the unlock dialog instead of the purchase flow
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                        FragmentsActivity.this) != ConnectionResult.SUCCESS) {
                    Log.e("Netter", "Google play services not available!");

                    NetterDialog dialog = new NetterDialog(
                            NetterDialog.DialogType.UNLOCK_CONTENT,
                            new OnResultListener() {

                                // The listener is empty, so whatever the unlock dialog returns
                                // changes nothing in this activity.
                                @Override
                                public void onResult(int resultCode, Intent data) {

                                }

                            });

                    dialog.show(getFragmentManager(), "Unlock content dialog");

                } else {
                    // Without a body part or locker, for an already pro body part, or before setup
                    // is ready, the click does nothing and shows no message.
                    if (bodypart != null && uiLocker != null
                            && !Utils.isProVersion(bodypart)) {
                        if (iabReady) {
                            // The SKU comes from the body part, the request code is the one
                            // onActivityResult forwards, and the final argument is an MD5 of
                            // "Netter" plus the device id.
                            iabHelper
                                    .launchPurchaseFlow(
                                            FragmentsActivity.this,
                                            Utils.getSku(bodypart),
                                            PURCHASE_REQUEST_CODE,
                                            new IabHelper.OnIabPurchaseFinishedListener() {

                                                public void onIabPurchaseFinished(
                                                        IabResult result,
                                                        Purchase info) {
                                                    if (result.isSuccess()) {
                                                        // A successful purchase is not unlocked locally; it
                                                        // unlocks only after the server accepts it.
                                                        verifyPurchase(info);
                                                    } else {
                                                        // handle error
                                                        Log.e("Debug",
                                                                "Purchase error: "
                                                                        + result.getMessage());
                                                    }
                                                }
                                            },
                                            Utils.md5("Netter" + Utils.getDeviceId(FragmentsActivity.this)));
                        }
                    }
                }

            }
        });
    }

    private void verifyPurchase(Purchase info) {
        purchaseInfo = info;
        // An expired access token is refreshed first; the result (4001) verifies purchaseInfo again
        long expiresAt = PreferenceUtilities.getInstance().getLongFromPreference(this, "ExpiresAt");
        // Times are compared in milliseconds; a stored value of 0 or less skips the refresh, while
        // a value even 1 ms in the past triggers it.
        if (expiresAt > 0 && expiresAt < System.currentTimeMillis()) {
            // Sets the static Utils.executeRefresh flag before the login activity starts in
            // refresh mode.
            Utils.executeRefresh = true;
            startActivityForResult(new Intent(this, AppAuthLoginActivity.class)
                    .putExtra("auth_action", AuthAction.REFRESH.value), REFRESH_TOKEN_REQUEST_CODE);
            return;
        }
        WebServiceNetter.getInstance(this).verifyPurchase(this,
                info,
                null, new CallbackWrapper<ResponseBody>(this) {

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        ValidationResponse validationResponse = (ValidationResponse) baseResponse;

                        // Unlocks only when the response code is OK and at least one product comes
                        // back; any other successful response changes nothing and shows no
                        // message.
                        if (baseResponse.isCodeOK()) {
                            if (validationResponse.getProducts() != null &&
                                    validationResponse.getProducts().size() > 0) {
                                Utils.setProVersion(bodypart, false, true);
                                uiLocker.unlockUI();
                                views.get(R.id.iv_lock).setVisibility(
                                        View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Shows the error text in a dialog with a single OK button; the lock stays
                        // visible.
                        AlertDialog alertDialog = new AlertDialog.Builder(FragmentsActivity.this)
                                .setMessage(error)
                                .setPositiveButton("OK", null)
                                .show();
                    }
                });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragments_activity;
    }

    @Override
    protected int getListFragmentContainerId() {
        return R.id.list;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing of the helper and then clearing it lets the setup callback's null check detect
        // destruction.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PURCHASE_REQUEST_CODE) {
            // Purchase results must reach IabHelper, or onIabPurchaseFinished never runs and
            // verification never starts.
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }

        // Verify the purchase again once the token has been refreshed
        if (requestCode == REFRESH_TOKEN_REQUEST_CODE && data != null && data.getBooleanExtra("refreshed", false))
            verifyPurchase(purchaseInfo);
    }


    public int getCurrentActionBarColor() {
        return currentActionBarColor;
    }

    /**
     * Passes no fiche, so addDetailsFragment looks the fiche up in sections, which needs a
     * non-null bodypart.
     */
    public void addDetailsFragment(int categoryPosition, int fichePosition) {
        addDetailsFragment(null, categoryPosition, fichePosition, null);
    }

    public void addDetailsFragment(Fiche fiche, int categoryPosition,
                                   int fichePosition, Pin exalead) {

        currentCategoryPosition = categoryPosition;
        currentItemPosition = fichePosition;

        // If bodypart is missing, one is built from the fiche's body part id with an empty name;
        // if the fiche is missing, it is fetched by position. If both are null, the positions and
        // listener still update, but no fragment is added.
        if (bodypart == null) {
            if (fiche != null) {
                bodypart = new Bodypart(fiche.getBodypartId(), "");
            }
        } else {
            if (fiche == null) {
                fiche = sections.get(bodypart.getId())
                        .get(categoryPosition).getFiches()
                        .get(fichePosition);
            }
        }

        // Pops at most one back-stack entry before the new detail fragment is added.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager
                    .popBackStack();
        }


        // The listener hears the new positions even when no fiche is found and nothing is shown.
        if (fragmentSelectedListener != null)
            fragmentSelectedListener
                    .onSelect(categoryPosition, fichePosition);
        if (fiche != null) {
            // For a pro body part, the first item (0,0) passes flags (true,false), the last item
            // passes (false,true) and all others use the overload without flags. Example: with 3
            // categories whose last holds 5 fiches, (2,4) is last. A non-pro body part always
            // passes (true,true).
            if (Utils.isProVersion(bodypart)) {
                if(currentCategoryPosition == 0 && currentItemPosition == 0){
                    currentFragment = FicheFragment
                            .getInstance(fiche, bodypart, true, false, exalead);
                }
                else if(currentCategoryPosition == sections.get(bodypart.getId()).size()-1 &&
                        currentItemPosition == sections.get(bodypart.getId()).get(sections.get(bodypart.getId()).size()-1).getFiches().size()-1){
                    currentFragment = FicheFragment
                            .getInstance(fiche, bodypart, false, true, exalead);
                }
                else{
                    currentFragment = FicheFragment
                            .getInstance(fiche, bodypart, exalead);
                }

            } else {
                currentFragment = FicheFragment
                        .getInstance(fiche, bodypart, true, true, exalead);
            }

            addFragmentWithSlideLeft(currentFragment);
        }
    }

    /**
     * Example: category 1 has 3 fiches and the item is 2, so the item becomes 3, which is not less
     * than 3, and the view moves to category 2, item 0. Past the last item of the last category,
     * both positions are decremented back to where they were, and nothing is shown.
     */
    public void setNextDetailsFragment() {
        currentItemPosition++;
        if (currentItemPosition < sections.get(bodypart.getId())
                .get(currentCategoryPosition).getFiches().size()) {
            addDetailsFragment(currentCategoryPosition,
                    currentItemPosition);
        } else {
            currentCategoryPosition++;
            if (currentCategoryPosition < sections.get(bodypart.getId())
                    .size()) {
                currentItemPosition = 0;
                // An empty category has no item 0, and nothing is shown.
                if (currentItemPosition < sections.get(bodypart.getId())
                        .get(currentCategoryPosition).getFiches().size())
                    addDetailsFragment(currentCategoryPosition,
                            currentItemPosition);
            } else {
                currentItemPosition--;
                currentCategoryPosition--;
            }
        }
    }

    public Bodypart getBodypart() {
        return bodypart;
    }

    /**
     * Example: at item 0 of category 2, the view moves to category 1 at its last index. At (0,0)
     * both positions are restored and nothing is shown. An empty previous category leaves the item
     * at -1 without showing anything.
     */
    public void setPreviousDetailsFragment() {
        currentItemPosition--;
        if (currentItemPosition >= 0) {
            addDetailsFragment(currentCategoryPosition,
                    currentItemPosition);
        } else {
            currentCategoryPosition--;
            if (currentCategoryPosition >= 0) {
                currentItemPosition = sections
                        .get(bodypart.getId())
                        .get(currentCategoryPosition).getFiches()
                        .size() - 1;
                if (currentItemPosition >= 0)
                    addDetailsFragment(currentCategoryPosition,
                            currentItemPosition);
            } else {
                currentItemPosition++;
                currentCategoryPosition++;
            }
        }
    }

    @Override
    public void showProgress() {
        // Runs on the UI thread, so the Dao, registered in init as this activity's progress
        // interface, may call it from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                views.get(R.id.fl_progress).setVisibility(
                        View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                views.get(R.id.fl_progress).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requires bodypart to be non-null; returns null when the map has no entry for its id.
     */
    public ArrayList<Section> getSections() {
        return sections.get(bodypart.getId());
    }

    public void setCurrentActionBarColor(int currentActionBarColor) {
        this.currentActionBarColor = currentActionBarColor;
    }

    public static void launch(BaseActivity activity, FragmentType fragmentType,
                              Bodypart bodypart) {
        Intent intent = new Intent(activity, FragmentsActivity.class);
        // toString of this enum gives the constant's name, which is what valueOf in init expects.
        intent.putExtra(FRAGMENT_TYPE, fragmentType.toString());
        intent.putExtra(BODYPART, bodypart);
        activity.startActivity(intent);
    }

    /**
     * Leaves out the body part, so init sees null and shows no lock, and addDetailsFragment later
     * builds a body part from the fiche it is given.
     */
    public static void launch(BaseActivity activity, FragmentType fragmentType) {
        Intent intent = new Intent(activity, FragmentsActivity.class);
        intent.putExtra(FRAGMENT_TYPE, fragmentType.toString());
        activity.startActivity(intent);
    }

    public boolean isBlockFragmentSelection() {
        return blockFragmentSelection;
    }

    public void setBlockFragmentSelection(boolean blockFragmentSelection) {
        this.blockFragmentSelection = blockFragmentSelection;
    }

    public OnFragmentSelected getFragmentSelectedListener() {
        return fragmentSelectedListener;
    }

    public void setFragmentSelectedListener(
            OnFragmentSelected fragmentSelectedListener) {
        this.fragmentSelectedListener = fragmentSelectedListener;
    }
}
