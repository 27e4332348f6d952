package com.dorrivia.netter2015.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrivia.netter2015.R;
import com.dorrivia.netter2015.holders.Bodypart;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * App-wide helpers. The pro (unlocked) state lives in memory only, per body part id (1 members,
 * 2 head and neck, 3 trunk), kept apart for Play purchases and for account (login) products; the
 * splash rebuilds it at each start.
 */
public class Utils {

    private static final String[] SKUS = {"netterapp_mea", "netterapp_tca", "netterapp_tra"};

    private static final boolean[] purchased = new boolean[SKUS.length + 1];
    private static final boolean[] accountProducts = new boolean[SKUS.length + 1];

    /** Set before a sign-in starts; cleared when the provider gave no email and it restarts. */
    public static boolean firstAccess;
    /** True while an access-token refresh is running. */
    public static boolean isRefreshing;
    /** Set by the caller of a token refresh that waits for its result. */
    public static boolean executeRefresh;

    private Utils() {
    }

    public static boolean isProVersion(Bodypart bodypart) {
        return purchased[bodypart.getId()] || accountProducts[bodypart.getId()];
    }

    /**
     * @param fromAccount true for a product of the signed-in account, false for a Play purchase
     */
    public static void setProVersion(Bodypart bodypart, boolean fromAccount, boolean enabled) {
        setProVersionFromSharedPref(bodypart.getId(), fromAccount, enabled);
    }

    /** Same as setProVersion, by body part id (the offline fallback reads the ids from storage). */
    public static void setProVersionFromSharedPref(int bodypartId, boolean fromAccount, boolean enabled) {
        (fromAccount ? accountProducts : purchased)[bodypartId] = enabled;
    }

    /** Drops the unlocks that came from the account's products; Play purchases stay. */
    public static void resetCodeProducts() {
        Arrays.fill(accountProducts, false);
    }

    public static Bodypart getBodypartBySku(String sku) {
        for (int i = 0; i < SKUS.length; i++) {
            if (SKUS[i].equals(sku)) {
                return new Bodypart(i + 1, "");
            }
        }
        return null;
    }

    public static String getSku(Bodypart bodypart) {
        return SKUS[bodypart.getId() - 1];
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isDeviceConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Distance from (x, y) to the first pointer of the event. */
    public static double getGestureDistance(float x, float y, MotionEvent event) {
        return Math.hypot(event.getX(0) - x, event.getY(0) - y);
    }

    /** Key of the app at the push-services web service. */
    public static String getCoreLibId() {
        return "netter2015-android";
    }

    public static Point getScreenDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** Height of all the list's rows and dividers, measured at the list's width. */
    public static int getListViewHight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        return height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static Typeface createBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/NexusSansCompPro-Bold.ttf");
    }

    public static Typeface createNormalTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/NexusSansCompPro.ttf");
    }
}
