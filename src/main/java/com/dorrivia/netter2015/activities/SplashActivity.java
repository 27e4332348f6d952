/*
 * Splash screen that builds a list of startup operations for the base class and names HomeActivity
 * as the next screen. The list holds up to four steps: a login refresh (only when the stored
 * connected flag is set), a purchase check, an expansion-file check (only when online) and a
 * minimum-wait step. Each operation reports completion by calling operationDone, often from an
 * asynchronous callback. verifyPurchase calls addOperation to register extra work that its own
 * callbacks later complete. Pro access per body part comes from server login products, from
 * verified store purchases, or from flags cached in the Dao.
 */
package com.dorrivia.netter2015.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.dialogs.NetterDialog;
import com.dorrivia.netter2015.expansion.ExpansionDownloaderActivity;
import com.dorrivia.netter2015.expansion.ExpansionUtils;
import com.dorrivia.netter2015.holders.Bodypart;
import com.dorrivia.netter2015.holders.LoginHolder;
import com.dorrivia.netter2015.inapp.IabHelper;
import com.dorrivia.netter2015.inapp.IabResult;
import com.dorrivia.netter2015.inapp.Inventory;
import com.dorrivia.netter2015.inapp.Purchase;
import com.dorrivia.netter2015.inapp.Security;
import com.dorrivia.netter2015.responses.BaseResponse;
import com.dorrivia.netter2015.responses.LoginResponse;
import com.dorrivia.netter2015.responses.Product;
import com.dorrivia.netter2015.responses.ValidationResponse;
import com.dorrivia.netter2015.retrofit.CallbackWrapper;
import com.dorrivia.netter2015.retrofit.WebServiceNetter;
import com.dorrivia.netter2015.utils.PreferenceUtilities;
import com.dorrivia.netter2015.utils.Utils;
import com.dorrivia.netter2015.x_base.BaseActivitySplash;
import com.dorrivia.netter2015.x_base.BaseUtils;
import com.dorrivia.netter2015.x_base.OnResultListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public class SplashActivity extends BaseActivitySplash {

    /**
     * Request codes that tell the purchase and expansion-download results apart in
     * onActivityResult.
     */
    private static final int PURCHASE_REQUEST_CODE = 457267;
    private static final int EXPANSION_DOWNLOAD_REQUEST_CODE = 98567;
    /**
     * Minimum splash duration in milliseconds, measured from when getOperations runs.
     */
    private static final int WAIT_TIME = 2000;

    private ArrayList<String> skuList;
    private IabHelper iabHelper;
    /**
     * Set when the operations list is built; the wait operation measures elapsed time from it.
     */
    private long timestamp;
    protected boolean iabReady = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.splash_activity;
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        return HomeActivity.class;
    }

    @Override
    protected ArrayList<Runnable> getOperations() {
        timestamp = System.currentTimeMillis();
        ArrayList<Runnable> operations = new ArrayList<>();
        if (PreferenceUtilities.getInstance().getStringFromPreference(this, "connected") != null && PreferenceUtilities.getInstance().getStringFromPreference(this, "connected").equals("connected")) {
            operations.add(getAttemptLoginOperation());
        }
        operations.add(getCheckPurchasesOperation());
        if (Utils.isDeviceConnectedToInternet(this)) {
            operations.add(getCheckExpansionFilesOperation());
        }
        operations.add(getWaitOperation());

        return operations;
    }

    private Runnable getWaitOperation() {
        return new Runnable() {

            @Override
            public void run() {
                long elapsedTime = System.currentTimeMillis() - timestamp;
                // Waits out whatever is left of WAIT_TIME. If 500 ms have passed since timestamp,
                // the delay is 1500 ms; after 2500 ms it is 0. The wait step therefore never
                // completes before two seconds and adds nothing beyond that.
                long remainingTime = elapsedTime > WAIT_TIME ? 0 : WAIT_TIME - elapsedTime;
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, such as the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        operationDone();
                    }
                }, remainingTime);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The download activity's result code is ignored: success or cancel, the expansion
        // operation counts as done.
        if (requestCode == EXPANSION_DOWNLOAD_REQUEST_CODE) {
            operationDone();
        }
        if (requestCode == PURCHASE_REQUEST_CODE) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private Runnable getCheckPurchasesOperation() {
        return new Runnable() {
            @Override
            public void run() {
                // The three store product IDs checked at startup; each is turned into a body part
                // by Utils.getBodypartBySku.
                skuList = new ArrayList<String>();
                skuList.add("netterapp_mea");
                skuList.add("netterapp_tca");
                skuList.add("netterapp_tra");

                // 0 is ConnectionResult.SUCCESS, so billing is only set up when Play Services are
                // usable; otherwise the operation completes at once.
                boolean b = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SplashActivity.this) == 0;
                if (b) {
                    iabHelper = new IabHelper(SplashActivity.this, Security.getPublicKey());
                    iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult iabResult) {
                            if (iabResult.isSuccess()) {
                                // onDestroy disposes iabHelper and sets it to null, so a setup
                                // callback that arrives after destruction completes the operation
                                // without querying.
                                if (iabHelper == null) {
                                    operationDone();
                                } else {
                                    iabReady = true;
                                    iabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
                                        @Override
                                        public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                                            if (iabResult.isSuccess()) {
                                                for (String sku : skuList) {

                                                    // Each owned SKU is verified on the server when its
                                                    // body part is known and the device is online.
                                                    // Otherwise pro access is restored only if the last
                                                    // verification stored a positive in-app status.
                                                    if (inventory.hasPurchase(sku)) {
                                                        final Bodypart bodypart = Utils.getBodypartBySku(sku);
                                                        if (bodypart != null && BaseUtils.isConnected(SplashActivity.this)) {
                                                            verifyPurchase(inventory.getPurchase(Utils.getSku(bodypart)), bodypart);
                                                        } else{
                                                            if (Dao.getInstance(SplashActivity.this).getInappStatus()) {
                                                                Utils.setProVersion(bodypart, false, true);
                                                            }
                                                        }

                                                    }

                                                }
                                            } else {
                                                Log.e("Debug", "Iab query inventory result error");
                                            }
                                            // This runs after the loop, so every verifyPurchase
                                            // call has already called addOperation before this
                                            // operation reports done.
                                            operationDone();

                                        }
                                    });
                                }
                            } else {
                                // A setup failure completes the operation without changing pro
                                // access.
                                operationDone();
                                Log.e("Debug", "IabHelper setup error");
                            }
                        }
                    });
                } else {
                    operationDone();
                    Log.e("Debug", "Play services not available!");
                }
            }
        };
    }

    /**
     * Server-side check of one purchase. addOperation registers it as extra pending work, and each
     * callback calls operationDone once to balance it.
     */
    private void verifyPurchase(final Purchase purchase, final Bodypart bodypart) {
        addOperation();
        WebServiceNetter.getInstance(this).verifyPurchase(this, purchase, null, new CallbackWrapper<ResponseBody>(this) {
            @Override
            public void onSuccess(BaseResponse response) {

                operationDone();
                ValidationResponse verifResponse = (ValidationResponse) response;
                // Pro access is granted only when the server returns at least one product; the
                // outcome is cached with writeInappStatus for later offline starts.
                if (response.isCodeOK() && verifResponse.getProducts() != null && verifResponse.getProducts().size() > 0) {

                        Utils.setProVersion(bodypart, false, true);
                    Dao.getInstance(SplashActivity.this).writeInappStatus(true);

                } else {
                    Dao.getInstance(SplashActivity.this).writeInappStatus(false);
                }

            }

            @Override
            public void onError(String errorMessage) {
                // On a network or server error, the status cached by the last successful
                // verification decides, so an earlier grant survives a failed call.
                if (Dao.getInstance(SplashActivity.this).getInappStatus()) {
                    Utils.setProVersion(bodypart, false, true);
                }
                operationDone();
                Log.e("Retrofit", "Error: " + errorMessage);

            }

        });
    }

    private Runnable getCheckExpansionFilesOperation() {
        return new Runnable() {
            @Override
            public void run() {
                // When the main expansion file already exists nothing is shown; otherwise the user
                // is asked whether to download it.
                if (ExpansionUtils.doesMainExpansionExist(SplashActivity.this)) {
                    operationDone();
                } else {
                    new NetterDialog(NetterDialog.DialogType.DOWNLOAD_EXPANSION, new OnResultListener() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            // Accepting starts the downloader and leaves this operation open until
                            // onActivityResult sees EXPANSION_DOWNLOAD_REQUEST_CODE; any other
                            // answer completes it immediately.
                            if (resultCode == RESULT_OK) {
                                startActivityForResult(new Intent(SplashActivity.this, ExpansionDownloaderActivity.class), EXPANSION_DOWNLOAD_REQUEST_CODE);
                            } else {
                                operationDone();
                            }
                        }
                    }).show(getFragmentManager(), "Download Dialog");
                }
            }
        };
    }

    private Runnable getAttemptLoginOperation() {
        return new Runnable() {
            @Override
            public void run() {
                final LoginResponse response = Dao.getInstance(SplashActivity.this).readResponse();
                final LoginHolder loginHolder = Dao.getInstance(SplashActivity.this).readLogin();
                // A refresh is attempted only when a successful response and login details are
                // both stored; otherwise the operation completes immediately.
                if (response != null && response.isCodeOK() && loginHolder != null) {
                    WebServiceNetter.getInstance(SplashActivity.this).login(SplashActivity.this, null, new CallbackWrapper<ResponseBody>(SplashActivity.this) {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            LoginResponse loginResponse = (LoginResponse) response;
                            if (loginResponse != null && loginResponse.isCodeOK()) {
                                // The new response replaces the stored one, and all three product
                                // flags are cleared before being set again from the returned
                                // products, so a product absent from the response is no longer
                                // marked owned. Ids 1, 2 and 3 map to the member, TC and tronc
                                // flags; for example, products with ids 1 and 3 leave only the
                                // member and tronc flags true.
                                Dao.getInstance(SplashActivity.this).writeResponse(loginResponse);
                                Dao.getInstance(SplashActivity.this).writeNetterMemberProduct(false);
                                Dao.getInstance(SplashActivity.this).writeNetterTCProduct(false);
                                Dao.getInstance(SplashActivity.this).writeNetterTroncProduct(false);
                                if (loginResponse.getProducts() != null) {
                                    for (Product product : loginResponse.getProducts()) {
                                        // Pro access is set for every returned product, including
                                        // ids outside 1 to 3, which get no cached flag.
                                        Utils.setProVersion(product.getBodypart(), true, true);
                                        if (product.getBodypart().getId() == 1) {
                                            Dao.getInstance(SplashActivity.this).writeNetterMemberProduct(true);
                                        } else if (product.getBodypart().getId() == 2) {
                                            Dao.getInstance(SplashActivity.this).writeNetterTCProduct(true);
                                        } else if (product.getBodypart().getId() == 3) {
                                            Dao.getInstance(SplashActivity.this).writeNetterTroncProduct(true);
                                        }

                                    }
                                }

                            }

                            operationDone();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // The cached product flags restore pro access by body-part id only
                            // when offline; an error while online grants nothing from the cache.
                            if (!Utils.isDeviceConnectedToInternet(getApplicationContext())) {
                                if (Dao.getInstance(SplashActivity.this).getNetterMemberProduct()) {
                                    Utils.setProVersionFromSharedPref(1, true, true);
                                }
                                if (Dao.getInstance(SplashActivity.this).getNetterTCProduct()) {
                                    Utils.setProVersionFromSharedPref(2, true, true);
                                }
                                if (Dao.getInstance(SplashActivity.this).getNetterTroncProduct()) {
                                    Utils.setProVersionFromSharedPref(3, true, true);
                                }

                            }

                            // Completion is reported on the success and error paths alike, so this
                            // operation always finishes.
                            operationDone();


                        }
                    });
                } else {
                    operationDone();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing releases the billing helper; nulling the field lets a pending setup callback
        // detect the destroyed activity.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }
}
