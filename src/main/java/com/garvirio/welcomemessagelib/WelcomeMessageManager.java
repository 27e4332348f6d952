/*
 * Public entry point of the welcome-message feature, a lazily created singleton that forwards to
 * WMManager. A host sets the delegate and the auth key, calls WMInit with its Application to start
 * the foreground manager, and then calls WMStartCheckForWelcomeMessage. That call builds a locale
 * string, initializes WMManager with it, the app version and the current delegate, and starts the
 * check. The delegate has to be set before the check starts, because it is copied into WMManager
 * at that point.
 */
package com.garvirio.welcomemessagelib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.persistance.CLPersistModelManager;

import java.util.Locale;

public class WelcomeMessageManager {

    private static WelcomeMessageManager instance = null;

    static boolean isShown = false;
    Application application;
    Class splashScreen;


    private CLCoreDelegate listener = null;

    private WelcomeMessageManager() {
    }

    /**
     * isShown is reset only when the first instance is created.
     */
    public static WelcomeMessageManager getInstance() {
        if (instance == null) {
            instance = new WelcomeMessageManager();
            isShown = false;
        }
        return instance;
    }

    public void setWMVersionDelegate(CLCoreDelegate listener) {
        this.listener = listener;
    }

    public void setAuthKey(String authKey, Context context) {
        CLPersistModelManager.saveAuthorizationKey(authKey, context);
    }


    /**
     * Stores the application and splash screen class and initializes the foreground manager.
     *
     * @param application
     * @param splashScreen
     */
    public void WMInit(Application application, Class splashScreen) {
        this.application = application;
        this.splashScreen = splashScreen;
        ForegroundManager.init(application);
    }

    /**
     * The locale string is computed twice, once for the log line and once for the call.
     */
    public void WMStartCheckForWelcomeMessage(Activity activity, String mAppVersion) {
        // initialize the welcome message params

        System.out.println("getDeviceLanguage()   :  " + getDeviceLanguage());
        WMManager.getInstance().initWMParams(activity, getDeviceLanguage(), mAppVersion, listener);
        // check for a welcome message
        WMManager.getInstance().clCheckWelcomeMessage(activity);
    }

    public void WMCancelAllOperations() {
        try {
            if (WMManager.getInstance() != null) {
                // Dismisses only a dialog that is actually showing. Any exception is printed.
                if (WMManager.getInstance().dialog != null) {
                    if (WMManager.getInstance().dialog.isShowing())
                        WMManager.getInstance().dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins the language and country codes of the default locale: "fr" and "FR" give "fr_FR", and
     * an empty country gives "fr_". Falls back to "en_US" only if an exception is thrown.
     */
    public String getDeviceLanguage() {
        try {
            String lang = Locale.getDefault().getLanguage();
            String countryID = Locale.getDefault().getCountry();
            return lang + "_" + countryID;
        } catch (Exception e) {
            e.printStackTrace();
            return "en_US";
        }

    }

    public void dismissPopup() {
        try {
            // When no dialog exists, the resulting exception is caught and printed.
            WMManager.getInstance().dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
