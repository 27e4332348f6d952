/*
 * Shows the home screen, whose buttons open the three body-part sections, favorites, the index,
 * help and the profile screen, logging an analytics event on each tap. setData loads the body-part
 * list from the Dao and sets dataReady, which the three section buttons need before they index
 * into that list. The favorites icon is refreshed through checkFavorites, both from setData and on
 * every resume after the first, with firstTime preventing a duplicate check. bodyparts, dataReady
 * and firstTime are @State fields saved and restored by HomeActivity$$Icicle.
 */
package com.dorrivia.netter2015.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvirio.push.MEPush;
import com.garvirio.push.PushManager;
import com.dorrivia.netter2015.NetterMedicalApplication;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.utils.DialogFragmentUtil;
import com.dorrivia.netter2015.utils.PreferenceUtilities;
import com.dorrivia.netter2015.x_base.BaseActivity;

import java.util.ArrayList;

import icepick.State;

public class HomeActivity extends BaseActivity {

    /**
     * Body parts in Dao order; positions 0, 1 and 2 are passed to the members, head-and-neck and
     * trunk sections respectively.
     */
    @State
    protected ArrayList<Bodypart> bodyparts;
    /**
     * dataReady gates the section buttons until bodyparts is loaded; firstTime stays true until
     * the first onResume completes, which makes that resume skip the favorites check.
     */
    @State
    protected boolean dataReady = false,
            firstTime = true;
    private NetterMedicalApplication application;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        application = (NetterMedicalApplication) getApplication();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.home_activity;
    }

    @Override
    protected void setData() {
        super.setData();

        bodyparts = Dao.getInstance(this).getBodyParts();
        dataReady = true;

        // Passing false bypasses the firstTime guard, so the icon is always set once the data is
        // loaded.
        checkFavorites(false);
    }

    @Override
    protected void setActions() {
        super.setActions();

        views.get(R.id.iv_home_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Help button");
                WebViewActivity.launchHelp(HomeActivity.this);
            }
        });

        views.get(R.id.iv_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Profile button");
                LoginActivity.launch(HomeActivity.this);
            }
        });

        views.get(R.id.rl_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Members button");
                // Taps that arrive before setData has loaded bodyparts are ignored instead of
                // calling get on a null list.
                if (dataReady) {
                    FragmentsActivity.launch(HomeActivity.this, FragmentsActivity.FragmentType.MEMBERS, bodyparts.get(0));
                }
            }
        });

        views.get(R.id.rl_tete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Head and neck button");
                if (dataReady) {
                    FragmentsActivity.launch(HomeActivity.this, FragmentsActivity.FragmentType.TETE_ET_COU, bodyparts.get(1));
                }
            }
        });

        views.get(R.id.rl_tronc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Trunk button");
                if (dataReady) {
                    FragmentsActivity.launch(HomeActivity.this, FragmentsActivity.FragmentType.TRONC, bodyparts.get(2));
                }
            }
        });

        views.get(R.id.tv_favoris).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Favorites button");
                // Favorites and index take no body part, so they are not gated by dataReady.
                FragmentsActivity.launch(HomeActivity.this, FragmentsActivity.FragmentType.FAVORIS);
            }
        });

        views.get(R.id.rl_index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetterMedicalApplication.getInstance().trackEvent("Button", "click", "Index button");
                FragmentsActivity.launch(HomeActivity.this, FragmentsActivity.FragmentType.INDEX);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushManager.getInstance().handlePushNotifications(this);
        MEPush.activityWhenShowPush = HomeActivity.class;
        NetterMedicalApplication.getInstance().trackScreenView("Home screen");
        // Order matters: checkFavorites reads firstTime before it is cleared here, so only the
        // first resume skips the check and each later resume refreshes the icon from the Dao.
        checkFavorites(true);
        firstTime = false;
        String message = PreferenceUtilities.getInstance().getStringFromPreference(HomeActivity.this, "verif_login_message");
        // The logout alert appears only when the stored connected flag equals "connected" and a
        // non-empty verification message is stored, and this test runs on every resume.
        if(PreferenceUtilities.getInstance().getStringFromPreference(HomeActivity.this, "connected") != null && PreferenceUtilities.getInstance().getStringFromPreference(HomeActivity.this, "connected").equals("connected") && message != null && !message.equals("")){
            DialogFragmentUtil.showAlertLogout(HomeActivity.this, "", message);
        }

    }

    /**
     * Counts favorites in the Dao and uses the filled icon when there is at least one; tablets put
     * the drawable to the left of the tv_favoris text, phones set it on iv_favorites.
     */
    private void checkFavorites(final boolean fromResume) {
        /**
         * if checkFavorites called from OnResume, do nothing when first access Home
         * (add this condition to prevent from double calling checkFavorites method when first access).
         */
        if(fromResume && firstTime)
            return;

        // runOnUiThread runs the block immediately when already on the UI thread and queues it
        // otherwise, so the view updates always happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Dao.getInstance(HomeActivity.this).getFavoritesCount() > 0) {
                    if (isTablet)
                        views.getTextView(R.id.tv_favoris).setCompoundDrawablesWithIntrinsicBounds(getResources()
                                .getDrawable(R.drawable.selector_ic_favoris_b_home), null, null, null);
                    else
                        views.getImageView(R.id.iv_favorites).setImageResource(R.drawable.selector_ic_favoris_b_home);

                } else {
                    if (isTablet)
                        views.getTextView(R.id.tv_favoris).setCompoundDrawablesWithIntrinsicBounds(getResources()
                                .getDrawable(R.drawable.selector_ic_favoris_home), null, null, null);
                    else
                        views.getImageView(R.id.iv_favorites).setImageResource(R.drawable.selector_ic_favoris_home);
                }
            }
        });
    }

    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK discards every activity already in the task, so Home becomes
        // its only activity and back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
