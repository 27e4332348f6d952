package com.android.vending.billing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for Google Play's in-app billing service (not here: Play is a host app). It is the
 * binder behind "com.android.vending.billing.InAppBillingService.BIND". Nothing is owned, and a
 * purchase flow ends unbought: Play's purchase screen answers RESULT_CANCELED (user cancelled).
 * Only test code may set it paid. A flow then ends bought and the item is owned, but its signature
 * is empty because Play's signing key for this app is not here, so the app's check still refuses it.
 * install(Application) does the host's part under Robolectric: it registers this binder for the
 * bind intent and plays Play's purchase screen.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE_SCREEN";
    private static boolean paid;
    /** Purchase JSON by SKU, for items bought while paid. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    private final Application app;
    private Activity resumed;

    private BillingServiceStandIn(Application app) {
        this.app = app;
    }

    /** Test code only. Unpaid (the default) also forgets what was bought. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
        if (!isPaid) {
            owned.clear();
        }
    }

    /** Registers the service for the billing bind intent and Play's purchase screen. */
    public static void install(Application app) {
        final BillingServiceStandIn service = new BillingServiceStandIn(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Object shadowApp = shadowOf(app, Application.class);
        invoke(shadowApp, "setComponentNameAndServiceForBindServiceForIntent",
                new Class<?>[]{Intent.class, ComponentName.class, IBinder.class},
                bind, new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), service);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { service.resumed = activity; }
            public void onActivityDestroyed(Activity activity) { if (service.resumed == activity) service.resumed = null; }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                service.answerPurchaseScreen(intent.getStringExtra("sku"), intent.getStringExtra("payload"));
            }
        }, new IntentFilter(PURCHASE_SCREEN), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        synchronized (BillingServiceStandIn.class) {
            if (owned.containsKey(sku)) {
                bundle.putInt("RESPONSE_CODE", 7);
                return bundle;
            }
        }
        Intent screen = new Intent(PURCHASE_SCREEN).setPackage(app.getPackageName())
                .putExtra("sku", sku).putExtra("payload", developerPayload);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(app, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (BillingServiceStandIn.class) {
            for (int i = 0; i < owned.size(); i++) {
                signatures.add("");
            }
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        }
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** Play's purchase screen closes and answers the activity that opened it. */
    private void answerPurchaseScreen(String sku, String payload) {
        if (resumed == null) {
            return;
        }
        Intent data = new Intent();
        boolean bought;
        synchronized (BillingServiceStandIn.class) {
            bought = paid;
            data.putExtra("RESPONSE_CODE", bought ? 0 : 1);
            if (bought) {
                try {
                    long now = System.currentTimeMillis();
                    String json = new JSONObject().put("orderId", "GPA.standin-" + now)
                            .put("packageName", app.getPackageName()).put("productId", sku)
                            .put("purchaseTime", now).put("purchaseState", 0)
                            .put("developerPayload", payload).put("purchaseToken", "standin-" + sku + "-" + now)
                            .toString();
                    owned.put(sku, json);
                    data.putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Object shadowActivity = shadowOf(resumed, Activity.class);
        Object request = invoke(shadowActivity, "getLastIntentSenderRequest", new Class<?>[0]);
        if (request == null) {
            return;
        }
        try {
            int requestCode = request.getClass().getField("requestCode").getInt(request);
            invoke(shadowActivity, "callOnActivityResult", new Class<?>[]{int.class, int.class, Intent.class},
                    requestCode, bought ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric's shadow of the object (Robolectric is the host here, not on the app's class path). */
    private static Object shadowOf(Object object, Class<?> type) {
        try {
            return Class.forName("org.robolectric.Shadows").getMethod("shadowOf", type).invoke(null, object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric is the host of this stand-in", e);
        }
    }

    private static Object invoke(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method method = target.getClass().getMethod(name, types);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
