/*
 * Wraps Google Play's in-app billing service, version 3, behind calls made in order. startSetup
 * binds and checks support, and only on success stores mService, which queryInventoryAsync and
 * launchPurchaseFlow then use. A purchase flow stores its request code and listener;
 * handleActivityResult later matches the activity result against them, clears the listener and
 * reports the outcome. Each result carries either a Play response code or one of the negative
 * helper codes below, described by getResponseDesc. dispose sets mDisposed, which silences the
 * setup and inventory callbacks, drops any pending purchase listener and unbinds.
 */
package com.dorrivia.netter2015.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3) for one-time products: binds to the
 * service, lists the owned purchases, runs a purchase flow through Play's purchase screen and
 * checks each purchase's signature with Security. Every listener is called on the main thread.
 */
public class IabHelper {

    /**
     * Play's own codes are 0 and up; only these two are tested by name here.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes produced by this class, kept apart from Play's non-negative ones.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Index i holds the text for Play code i; for example, BILLING_DESCS[7] is "7:Item Already
     * Owned".
     */
    private static final String[] BILLING_DESCS = ("0:OK/1:User Canceled/2:Service Unavailable/"
            + "3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/"
            + "8:Item not owned").split("/");
    /**
     * The index is -1000 minus the code: -1003 gives 3, "-1003:Purchase signature verification
     * failed"; entry 0 is the generic -1000.
     */
    private static final String[] HELPER_DESCS = ("-1000:Error/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
            + "-1005:User cancelled/-1006:Unknown purchase response").split("/");

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle and Intent extra keys of the billing API.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Carries inventory results from the worker thread back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection mServiceConn;
    /**
     * volatile so any thread sees the latest value set by the connection callbacks; null until
     * setup succeeds, and again after a disconnect or dispose.
     */
    private volatile IInAppBillingService mService;
    private boolean mDisposed;
    /**
     * Set together with mPurchaseListener by launchPurchaseFlow and matched in
     * handleActivityResult; a null listener means no flow is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * @param base64PublicKey the app's licence key, against which every purchase signature is
     *                        checked
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Binds to Play's billing service and checks that it supports in-app products. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Kept in a field so dispose can unbind it.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Keeps a connection that arrives after dispose from calling the listener or
                // setting mService.
                if (mDisposed) {
                    return;
                }
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable, so a null binder reports code 3.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (billing != null) {
                        response = billing.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // mService is stored only on success, so after a failed setup the later calls find
                // it null.
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mService = billing;
                    listener.onIabSetupFinished(new IabResult(response, "Setup successful."));
                } else {
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After Play drops the binding, calls find no service until Android reconnects and
                // onServiceConnected runs the support check and listener again.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Aims the bind at the Play Store package only.
        serviceIntent.setPackage("com.android.vending");
        // false means nothing was bound; the connection is dropped so dispose skips unbindService,
        // and the listener hears code 3 at once on the calling thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned in-app purchases on a background thread. Only purchases whose signature
     * verifies are put in the inventory; if any fails, the result is a verification failure. SKU
     * details are not fetched: no caller reads them.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Read once on the calling thread; if setup has not succeeded it is null, and the
        // resulting NullPointerException in queryPurchases is caught below as a remote exception.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inventory);
                } catch (RemoteException | RuntimeException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A disposed helper drops the result and the inventory built so far.
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }, "IabHelper-inventory").start();
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory)
            throws RemoteException, JSONException {
        boolean verificationFailed = false;
        // A null token asks Play for the first page.
        String continueToken = null;
        do {
            // Each call returns one page of purchases; the token from that page asks for the next.
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned.get(RESPONSE_CODE));
            // A failure on any page ends the query with an error, though purchases added from
            // earlier pages stay in the inventory.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists must pair up by index, purchase i with signature i.
            if (purchases == null || signatures == null || purchases.size() != signatures.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while querying owned items.");
            }
            for (int i = 0; i < purchases.size(); i++) {
                // An unverified purchase is left out but the loop goes on, so the other verified
                // purchases still reach the inventory.
                if (Security.verifyPurchase(mSignatureBase64, purchases.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(purchases.get(i), signatures.get(i)));
                } else {
                    Log.w("IabHelper", "Purchase signature verification failed, item not added.");
                    verificationFailed = true;
                }
            }
            // An absent or empty token ends the loop.
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        // The verification failure is reported only after all pages are read, with the verified
        // purchases already in the inventory.
        return verificationFailed
                ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Opens Play's purchase screen for the SKU. The result comes back to the activity's
     * onActivityResult with requestCode, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // If setup did not succeed, mService is null and the NullPointerException is caught
            // below as a remote exception.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
            // A refusal reports at once and stores no listener, so handleActivityResult will
            // ignore this request code.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen starts so its result can be matched; both catches clear the
            // listener, so a failed launch leaves no flow pending.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty Intent and the zero values add no extras or flags.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException | RuntimeException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Ends the purchase flow with the result of Play's purchase screen. A bought item counts only
     * if its signature verifies.
     *
     * @return true if the result belonged to the purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending flow, is left for the activity's own handling.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any outcome, so each flow calls its listener once and a repeated result
        // is ignored.
        mPurchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // The extras may be missing; getResponseCode turns null into OK, so an absent code does
        // not fail the purchase by itself.
        int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Checks run in this order: a result code other than OK, then Play's error code, then
        // missing data, then parsing, then the signature.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
        } else {
            Purchase purchase;
            try {
                // Parsed before the signature check so that the failure message can name the SKU.
                purchase = new Purchase(purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } else {
                // The unverified purchase is still passed so the listener can see which one
                // failed; callers must test isSuccess before trusting it.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
            }
        }
        return true;
    }

    /** Unbinds from the service; no listener is called afterwards. */
    public void dispose() {
        // Set first, so callbacks that are already queued see it.
        mDisposed = true;
        mPurchaseListener = null;
        mService = null;
        if (mServiceConn != null) {
            // The null check keeps a second dispose, or one after a failed bind, from unbinding
            // twice.
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    /** A missing response code means OK; Play sends it as an Integer or a Long. */
    private static int getResponseCode(Object o) {
        // For example, a purchase result Intent with no RESPONSE_CODE extra counts as OK.
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Any type other than Long or Integer throws ClassCastException.
        return o instanceof Long ? (int) (long) (Long) o : (Integer) o;
    }

    static String getResponseDesc(int code) {
        // -1005 gives index 5, "User cancelled"; -1010 gives index 10, past the table, so the text
        // is "-1010:Unknown IAB Helper Error".
        if (code <= -1000) {
            int index = -1000 - code;
            return index < HELPER_DESCS.length ? HELPER_DESCS[index] : code + ":Unknown IAB Helper Error";
        }
        // Codes 0 to 8 read BILLING_DESCS; anything else, such as -5 or 12, becomes
        // "code:Unknown".
        return code >= 0 && code < BILLING_DESCS.length ? BILLING_DESCS[code] : code + ":Unknown";
    }
}
