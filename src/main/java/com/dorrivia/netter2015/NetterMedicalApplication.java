/*
 * Sets up the app process when it starts and then tracks which activity lifecycle stage was
 * reported last. In onCreate it turns on crash collection, stores the static context, and starts
 * the core and push libraries. It then stores the singleton, sets up analytics and image loading,
 * and installs a global crash handler that relaunches the app. It registers itself for lifecycle
 * callbacks last. Those callbacks write stateOfLifeCycle and lastActivityPaused, and onTrimMemory
 * and onActivityResumed read them to derive background flags. The tracking helpers all send
 * through the shared APP analytics tracker.
 */
package com.dorrivia.netter2015;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.garvirio.cfulib.CFUHandler;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;
import com.garvirio.corelib.model.GarvirioPlusModel;
import com.garvirio.push.MEPush;
import com.garvirio.push.PushManager;
import com.garvirio.push.PushNotificationHandler;
import com.garvirio.welcomemessagelib.WelcomeMsgHandler;
import com.dorrivia.netter2015.activities.SplashActivity;
import com.dorrivia.netter2015.dao.Dao;
import com.dorrivia.netter2015.expansion.ExpansionDownloaderActivity;
import com.dorrivia.netter2015.google_analytics.AnalyticsTrackers;
import com.dorrivia.netter2015.utils.PicassoUtils;
import com.dorrivia.netter2015.utils.Utils;

public class NetterMedicalApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public static final String TAG = NetterMedicalApplication.class.getSimpleName();

    /**
     * Assigned only after the core and push libraries are started in onCreate, so getInstance
     * returns null to any code those initialisers run.
     */
    private static NetterMedicalApplication mInstance;
    private Dao dao;
    private static Context mContext;
    /**
     * Computed once, when the class loads, before any instance exists.
     */
    private static final String CORELIB_ID = Utils.getCoreLibId();
    /**
     * Default only; getGarvirioPlusModel uses the system property corelib.url instead when that
     * property is set.
     */
    private static final String CORELIB_URL = "https://ws.push-services.example/";


    public String messageModalVideoPush,urlModalVideoPush,messageModalLinkPush,urlModalLinkPush,urlPopupPushConfirmation,texteButtonPopupPush,
            texteButtonPopupPushConfiramtion,messagePopupPush,titlePopupPush;
    public boolean isLinkPopupPushConfirmation;
    /**
     * Holds a word for the last lifecycle callback. Both pause and stop write "Stop", which is the
     * value onTrimMemory checks for.
     */
    String stateOfLifeCycle="";
    boolean appIsInBackground,wasInBackground=false;
    /**
     * Empty until the first pause, so the first resume always sets appIsInBackground to false.
     */
    String lastActivityPaused="";


    boolean cfuWelcomMessageShown=false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here rather than in onCreate so that classes from secondary dex files can be
        // loaded before onCreate runs.
        MultiDex.install(this);
    }

    public static Context getAppContext() {
        return mContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Set before the library initialisers run, so getAppContext already works inside them,
        // unlike getInstance.
        mContext = getApplicationContext();

        CLMainCoreLManager.getInstance().initMPlusServices(getGarvirioPlusModel());
        PushManager.getInstance().initPushLib(R.drawable.ic_launcher, SplashActivity.class,getResources().getString(R.string.notification_channel_id));


        mInstance = this;

        AnalyticsTrackers.initialize(this);
        // The result is discarded; the call only makes sure the APP tracker is created during
        // startup.
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        Context ctx = getApplicationContext();
        Point screenPoint = Utils.getScreenDimensions(ctx);
        // The image loader is given the screen width and height in pixels from
        // getScreenDimensions.
        PicassoUtils.init(ctx, screenPoint.x, screenPoint.y);

        // The crash handler applies to every thread. It prints the trace, relaunches at
        // SplashActivity, hands the crash to the handler it replaces (crash reporting, then the
        // system's crash handling, which also stops an app that keeps crashing), then exits with
        // status 1 so the process does not continue after an uncaught exception.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            // NEW_TASK is required because startActivity is called from the application context,
            // which is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
            }
            //... and kill our app
            System.exit(1);
        });


        // Registered at the end of onCreate, so lifecycle callbacks only run once all the
        // libraries above are initialised.
        registerActivityLifecycleCallbacks(this);

    }

    /* Builds the Garvirio Plus configuration used by the core library services */
    private GarvirioPlusModel getGarvirioPlusModel() {
        // Splash and expansion-download screens are excluded from the core services, and the
        // update check, welcome message and push handlers are attached as listeners.
        return new GarvirioPlusModel.GarvirioPlusBuilder()
                .init(CORELIB_ID, System.getProperty("corelib.url", CORELIB_URL))
                .configure(BuildConfig.VERSION_NAME, this)
                .setServicesPriority(MPLusServices.ServicePriority.Absolute_Priority,
                        MPLusServices.ServicePriority.After_CFU,
                        MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU,null)
                .excludeActivities(SplashActivity.class.getName(), ExpansionDownloaderActivity.class.getName())
                .addListeners(new CFUHandler(),new WelcomeMsgHandler(),new PushNotificationHandler())
                .build();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Uses the Dao singleton obtained from the application context, not the dao field, which
        // nothing here assigns.
        Dao.getInstance(getApplicationContext()).onLowMemory();
        Log.d("Debug", "On low memory called");
    }
    /**
     * Returns null until onCreate has assigned mInstance.
     */
    public static synchronized NetterMedicalApplication getInstance() {
        return mInstance;
    }


    public synchronized Tracker getGoogleAnalyticsTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Tracking screen view
     *
     * @param screenName screen name to be displayed on GA dashboard
     */
    public void trackScreenView(String screenName) {
        // The screen name stays set on the shared tracker, so later events from trackEvent also
        // carry it. dispatchLocalHits then asks the analytics library to send its queued hits
        // right away.
        Tracker t = getGoogleAnalyticsTracker();
        // Set screen name.
        t.setScreenName(screenName);
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    /**
     * Tracking exception
     *
     * @param e exception to be tracked
     */
    public void trackException(Exception e) {
        // A null exception sends nothing. Otherwise the description is built from the current
        // thread name and the exception, and the hit is marked non-fatal.
        if (e != null) {
            Tracker t = getGoogleAnalyticsTracker();
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(this, null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Tracking event
     *
     * @param category event category
     * @param action   action of the event
     * @param label    label
     */
    public void trackEvent(String category, String action, String label) {
        Tracker t = getGoogleAnalyticsTracker();
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stateOfLifeCycle="create";
    }

    @Override
    public void onActivityStarted(Activity activity) {
        stateOfLifeCycle="start";
    }

    @Override
    public void onActivityResumed(Activity activity) {
        stateOfLifeCycle="resume";
        // True only when the activity now resuming has the same class as the one paused last. For
        // example, A pauses and then A resumes after a return from the home screen, which gives
        // true. A pauses and then B resumes during in-app navigation, which gives false.
        appIsInBackground=lastActivityPaused.equals(activity.getClass().getName());

        // Passes true when MEPush.dialogPushLibShowing is 0 and false for any other value.
        ForegroundManager.get().pushPopUpShown(MEPush.dialogPushLibShowing == 0);
    }

    @Override
    public void onActivityPaused(Activity activity) {
       // Records the class name that onActivityResumed compares against.
       lastActivityPaused=activity.getClass().getName();
        stateOfLifeCycle="Stop";
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stateOfLifeCycle="Stop";
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {


    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
        // Clears the flag that onTrimMemory sets.
        wasInBackground=false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // True when the last callback was a pause or stop, for example a trim after the user
        // leaves the app. A trim that arrives while an activity is created, started or resumed
        // sets it to false.
        wasInBackground = stateOfLifeCycle.equals("Stop");
    }
}
