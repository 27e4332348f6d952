/*
 * Tracks whether the app is in the foreground from activity resume and pause callbacks, using one
 * instance that is registered with the Application. When the app comes to the foreground it
 * notifies listeners, clears the MEPush popup flag and initialises the CFU and WM listeners from
 * the core manager's model. For activities that are not excluded it also increments three stored
 * launch counters and runs the services marked Absolute_Priority. The anonymous CLCoreDelegate
 * chains the remaining work: WM outcomes start After_WM CFU checks and CFU outcomes start
 * After_CFU WM messages. Background is declared only when a pause is not followed by a resume
 * within CHECK_DELAY milliseconds; that sets the popup flag again and notifies listeners.
 * mplusServices must supply the service array before the first foreground transition, because
 * manageMPlusServices and the delegate iterate over it.
 */
package com.garvirio.corelib.forgroundManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.controller.CLMainCoreLManager;
import com.garvirio.corelib.controller.CustomPushCallBack;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.persistance.CFUDataPersistance;
import com.garvirio.corelib.persistance.CFUPersistence;
import com.garvirio.corelib.persistance.WMPersistance;
import com.garvirio.push.MEPush;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class provide the means to listen to lifecycle events.
 */
public class ForegroundManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Set either by setCustomPushCallBack or by addCallBack; in this class it is only returned by
     * the getter.
     */
    private CustomPushCallBack customPushCallBack;
    /**
     * Created and registered once by init; every get overload returns this same object.
     */
    private static ForegroundManager instance;
    /**
     * Only stored and returned here; no lifecycle or delegate code in this class reads it.
     */
    private MPLusServices.ServicePriority pushPriority;
    /**
     * foreground is true from a counted resume until the delayed background check runs. paused is
     * set on every pause and cleared on every resume. pushPopUpNotShown is negated before being
     * passed to the dismissCFUPopUp calls. cfuWelcomeMessageShown is set by the popup callbacks
     * and reset by manageMPlusServices.
     */
    private boolean foreground = false, paused = true, pushPopUpNotShown, cfuWelcomeMessageShown;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance, so the
     * background check runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write lets a listener add or remove listeners while a notification loop is
     * iterating, without a ConcurrentModificationException.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the most recently posted background check, so that a resume or the next pause can
     * cancel it.
     */
    private Runnable check;
    private ForegroundListener mListener;
    private MPLusServices[] mServices;
    /**
     * The last resumed activity, used as the Context for CFUPersistence reads and writes inside
     * the delegate.
     */
    private Activity mActivity;
    /**
     * Fully qualified class names of excluded activities; null means no activity is excluded.
     */
    private ArrayList<String> mLimitActs;
    /**
     * In milliseconds. When one activity pauses and the next resumes within 500 ms, as in an
     * in-app transition, no background event is reported.
     */
    private static final long CHECK_DELAY = 500;
    private static final String TAG = ForegroundManager.class.getName();
    private static String TAG_SplashActivityName = null;

    public CustomPushCallBack getCustomPushCallBack() {
        return customPushCallBack;
    }

    public void setCustomPushCallBack(CustomPushCallBack customPushCallBack) {
        this.customPushCallBack = customPushCallBack;
    }

    /**
     * creates the single instance and registers it for the activity lifecycle callbacks
     *
     * @param application
     * @return the single instance
     */

    public static ForegroundManager init(Application application) {
        // Repeated calls return the existing instance without registering it again, so each
        // lifecycle callback is delivered only once.
        if (instance == null) {
            instance = new ForegroundManager();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * this method is in use to get the instance of this class
     *
     * @param application
     * @return the single instance
     */

    public static ForegroundManager get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    /**
     * this method is in use to get the instance of this class and set whether push should be shown
     *
     * @param application
     * @param priotityShouldShowPush
     * @return the single instance
     */

    public static ForegroundManager get(Application application, boolean priotityShouldShowPush) {
        if (instance == null) {
            init(application);
        }
        // The global popup flag is overwritten on every call, including when the instance already
        // exists.
        MEPush.shouldShowPopupPushNotif = priotityShouldShowPush;
        return instance;
    }

    /**
     * this method is in use to get the instance of this class
     *
     * @param ctx
     * @return the single instance
     */

    public static ForegroundManager get(Context ctx) {
        if (instance == null) {
            // The Application is derived from the context; a context whose application context is
            // not an Application cannot create the instance, so it throws.
            Context appContext =
                    ctx.getApplicationContext();
            if (appContext instanceof Application) {
                return init(
                        (Application) appContext);
            }
            throw new IllegalStateException(
                    "Foreground is not initialised and cannot obtain the Application object");
        }
        return instance;
    }

    /**
     * this method is in use to get the instance of this class
     *
     * @return the single instance
     */

    public static ForegroundManager get() {
        // Without an Application this overload cannot create the instance and throws instead.
        if (instance == null) {
            throw new IllegalStateException(
                    "Foreground is not initialised - invoke at least once with parameterised init/get");
        }
        return instance;
    }
    /**
     * Passed to the CFU and WM listeners, which report back through these methods; each callback
     * decides which service, if any, runs next.
     */
    private CLCoreDelegate mDelegate = new CLCoreDelegate() {
        @Override
        public void WMNoWMAvailable() {
            // WM finished with nothing to show, so every After_WM service of type CFU runs its
            // update check. mDelegate is passed along so the CFU result returns to the CFU methods
            // below.
            for (MPLusServices s : mServices) {
                if (s.getPriority().equals(MPLusServices.ServicePriority.After_WM)) {
                    if (s.getType().equals(MPLusServices.ServiceType.CFU_Service)) {
                        if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService())
                            CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().checkCFUpdate(mDelegate);
                    }
                }
            }
        }

        @Override
        public void WMErrorReceived() {
            for (MPLusServices s : mServices) {
                if (s.getPriority().equals(MPLusServices.ServicePriority.After_WM)) {
                    if (s.getType().equals(MPLusServices.ServiceType.CFU_Service)) {
                        if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService())
                            CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().checkCFUpdate(mDelegate);
                    }
                }
            }
        }

        @Override
        public void WMPopupShown() {
            // Passes the negation of pushPopUpNotShown. For example, after pushPopUpShown(true)
            // this passes false.
            CLMainCoreLManager.getInstance().garvirioPModel().getWMListener().dismissCFUPopUp(!pushPopUpNotShown);
            cfuWelcomeMessageShown = true;

        }

        @Override
        public void WMPopupDismissed() {
            // After the welcome popup closes, the After_WM CFU checks run, just as when no WM was
            // available or an error occurred.
            for (MPLusServices s : mServices) {
                if (s.getPriority().equals(MPLusServices.ServicePriority.After_WM)) {
                    if (s.getType().equals(MPLusServices.ServiceType.CFU_Service)) {
                        if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService())
                            CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().checkCFUpdate(mDelegate);
                    }
                }
            }
        }

        @Override
        public void CFUVersionNoUpdateAvailable() {
            // The blocking flag is stored as false and read back; shouldShowPush receives the
            // negation, so a stored false turns the popup flag on.
            CFUPersistence.getInstance().saveLastCFUVersionIsBloquante(false, mActivity);
            Log.e("push_", "----CFUVersionNoUpdateAvailable: " + CFUPersistence.getInstance().getLastCFUVersionIsBloquante(mActivity));
            shouldShowPush(!CFUPersistence.getInstance().getLastCFUVersionIsBloquante(mActivity));
            for (MPLusServices s : mServices) {
                if (s.getPriority().equals(MPLusServices.ServicePriority.After_CFU)) {
                    if (s.getType().equals(MPLusServices.ServiceType.WM_Service)) {
                        if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService())
                            CLMainCoreLManager.getInstance().garvirioPModel().getWMListener().welcomeMsg(mDelegate);
                    }
                }
            }
        }

        @Override
        public void CFUVersionErrorReceived() {
            // The error path also clears the blocking flag but does not change the popup flag
            // before starting After_CFU WM messages.
            CFUPersistence.getInstance().saveLastCFUVersionIsBloquante(false, mActivity);
            Log.e("push_", "----CFUVersionErrorReceived: " + CFUPersistence.getInstance().getLastCFUVersionIsBloquante(mActivity));
            for (MPLusServices s : mServices) {
                if (s.getPriority().equals(MPLusServices.ServicePriority.After_CFU)) {
                    if (s.getType().equals(MPLusServices.ServiceType.WM_Service)) {
                        if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService())
                            CLMainCoreLManager.getInstance().garvirioPModel().getWMListener().welcomeMsg(mDelegate);
                    }
                }
            }
        }

        @Override
        public void CFUVersionPopupCanceled() {
            // A canceled CFU popup counts as shown and still lets After_CFU WM messages run.
            cfuWelcomeMessageShown = true;
            for (MPLusServices s : mServices) {
                if (s.getPriority().equals(MPLusServices.ServicePriority.After_CFU)) {
                    if (s.getType().equals(MPLusServices.ServiceType.WM_Service)) {
                        if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService())
                            CLMainCoreLManager.getInstance().garvirioPModel().getWMListener().welcomeMsg(mDelegate);
                    }
                }
            }
        }

        @Override
        public void CFUVersionPopupAccepted() {
            // Unlike cancel, accepting starts no WM follow-up.
            cfuWelcomeMessageShown = true;

        }

        @Override
        public void CFUVersionUpdateAvailable() {
            // The blocking check runs before the popup dismissal decision; no WM message is
            // chained from this path.
            CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().checkBlockingCFU();
            CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().dismissCFUPopUp(!pushPopUpNotShown);
        }

    };

    public MPLusServices.ServicePriority getPushPriority() {
        return pushPriority;
    }

    public void setPushPriority(MPLusServices.ServicePriority pushPriority) {
        this.pushPriority = pushPriority;
    }

    /**
     * it will return the current state of application is is in foeground
     */

    public boolean isForeground() {
        return foreground;
    }

    /**
     * it will return the current state of application is is in back
     */

    public boolean isBackground() {
        return !foreground;
    }

    /**
     * it will set the shouldShowPushNotif param to manage the pop up
     *
     * @param shouldShow
     */

    public static void shouldShowPush(boolean shouldShow) {
        // Writes the same static MEPush flag that the lifecycle code clears on foreground and sets
        // on background.
        MEPush.shouldShowPopupPushNotif = shouldShow;
    }

    /**
     * it will return the current state of shouldShowPushNotif
     */

    public static boolean shouldShowPushNotif() {
        return MEPush.shouldShowPopupPushNotif;
    }

    /**
     * it will register a listener to the list of available listeners
     *
     * @param listener
     */

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * it will remove a listener from list of available listener
     *
     * @param listener
     */

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * it will set the forgroundManager listener
     *
     * @param listener
     */

    public void setListener(ForegroundListener listener) {
        mListener = listener;
    }

    /**
     * it will set the custom push callback
     *
     * @param callBack
     */

    public void addCallBack(CustomPushCallBack callBack) {
        customPushCallBack = callBack;
    }

    /**
     * it will manage pop up is shown or not
     *
     * @param canceled
     */

    public void pushPopUpShown(boolean canceled) {
        // The argument is stored as is: true means the push popup was canceled, which later yields
        // false for dismissCFUPopUp.
        pushPopUpNotShown = canceled;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Updated on every resume, including in-app transitions that do not count as a foreground
        // change.
        mActivity = activity;
        paused = false;
        // Captured before foreground is set. For example, the first resume after a background
        // check gives foreground false, so wasBackground is true.
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancels a pending background check, so moving between activities does not report
        // background.
        if (check != null)
            handler.removeCallbacks(check);

        if (wasBackground) {
            Log.i(TAG, "went foreground");
            System.out.println("ActivityNameA  : " + activity.getClass().getName());
            // App-specific Foreground Code
            if (mListener != null) {
                mListener.onBecameForeground(activity);
            }
            for (Listener l : listeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }

            // The popup flag stays off while the app is in the foreground; only the background
            // check sets it back to true.
            MEPush.shouldShowPopupPushNotif = false;

            // Both listeners are initialised on every foreground transition, before the exclusion
            // test, so this also happens when the resumed activity is excluded.
            if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService())
                CLMainCoreLManager.getInstance().garvirioPModel().
                        getCFUListener().
                        init(activity, CLMainCoreLManager.getInstance().garvirioPModel().getAppVersion(), mDelegate);

            if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService())
                CLMainCoreLManager.getInstance().garvirioPModel().
                        getWMListener().
                        init(activity, CLMainCoreLManager.getInstance().garvirioPModel().getAppVersion(), mDelegate);

            // With no exclusion list, every foreground transition counts a launch and runs the
            // services.
            if (mLimitActs == null) {
                updateLaunchCounts(activity);
                manageMPlusServices(activity);
            } else {
                if (!mLimitActs.contains(activity.getClass().getName())) {
                    updateLaunchCounts(activity);
                    manageMPlusServices(activity);
                } else {
                    // An excluded activity, matched by its fully qualified class name, does not
                    // count launches or start services. It also leaves foreground false, so the
                    // next non-excluded activity that resumes is treated as a new foreground
                    // transition and runs the services then. Leaving the app from the excluded
                    // activity is still reported as going to the background.
                    foreground = false;
                }
            }

        } else {
            Log.i(TAG, "still foreground");
        }
    }

    /**
     * Three separate counters are each read and then saved plus one. For example, a stored 4
     * becomes 5. The counters are independent and can diverge.
     */
    private void updateLaunchCounts(Activity activity) {
        int cFUDataLaunchCount = CFUPersistence.getLaunchCount(activity.getApplicationContext());
        Log.e("launchCount", "*******/cFUDataLaunchCount: " + cFUDataLaunchCount);
        CFUPersistence.getInstance().saveLaunchCount(cFUDataLaunchCount + 1, activity.getApplicationContext());

        int welcomeMsgLaunchCount = WMPersistance.getLaunchCount(activity.getApplicationContext());
        Log.e("launchCount", "*******/welcomeMsgLaunchCount: " + welcomeMsgLaunchCount);
        WMPersistance.saveLaunchCount(welcomeMsgLaunchCount + 1, activity.getApplicationContext());

        int appLaunchCount = CFUDataPersistance.getLaunchCount(activity.getApplicationContext());
        Log.e("launchCount", "*******/appLaunchCount: " + appLaunchCount);
        CFUDataPersistance.saveLaunchCount(appLaunchCount + 1, activity.getApplicationContext());
    }

    /**
     * it will make the queue like managment on resuming the app
     *
     * @param activity
     */

    public void manageMPlusServices(Activity activity) {

        // The push listener handles the activity first, before any service is started.
        if (CLMainCoreLManager.getInstance().garvirioPModel().getPushListener() != null)
            CLMainCoreLManager.getInstance().garvirioPModel().
                    getPushListener().
                    handlePushNotification(activity);

        // Only Absolute_Priority services start here. After_WM and After_CFU services wait for the
        // matching delegate callbacks.
        for (MPLusServices s : mServices) {
            if (s.getPriority().equals(MPLusServices.ServicePriority.Absolute_Priority)) {
                if (s.getType().equals(MPLusServices.ServiceType.CFU_Service)) {
                    if (CLMainCoreLManager.getInstance().garvirioPModel().hasCFUService())
                        CLMainCoreLManager.getInstance().garvirioPModel().getCFUListener().checkCFUpdate(mDelegate);
                } else if (s.getType().equals(MPLusServices.ServiceType.WM_Service)) {
                    if (CLMainCoreLManager.getInstance().garvirioPModel().hasWMService())
                        CLMainCoreLManager.getInstance().garvirioPModel().getWMListener().welcomeMsg(mDelegate);
                }
            }
        }

        // Cleared after the services are started; the delegate's popup callbacks set it back to
        // true.
        cfuWelcomeMessageShown = false;
    }

    /**
     * Returns true only when the activity's fully qualified class name equals
     * TAG_SplashActivityName, and false while that name is null.
     */
    public boolean isActSameAsCurrentActivity(Activity splashActivity) {
        if (TAG_SplashActivityName != null) {
            if (splashActivity.getClass().getName().equals(TAG_SplashActivityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repeats the exclusion test from onActivityResumed without changing any state; a null
     * activity gives false.
     */
    public boolean shouldManageMPlus(Activity activity) {
        if (activity == null)
            return false;
        if (mLimitActs == null)
            return true;
        else if (!mLimitActs.contains(activity.getClass().getName()))
            return true;

        return false;
    }

    @Override
    public void onActivityPaused(final Activity activity) {

        // Set immediately; the runnable reads it only after CHECK_DELAY.
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        // The previous check is removed first, so at most one background check is pending at a
        // time.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // Any resume cancels this runnable, so paused is still true when it runs. foreground
                // is not tested: it is false after an excluded activity resumed, and leaving the
                // app from that activity must still end the foreground session.
                if (paused) {
                    foreground = false;
                    MEPush.shouldShowPopupPushNotif = true;
                    Log.i(TAG, "went background");
                    // App-specific Background Code
                    if (mListener != null) {
                        mListener.onBecameBackground(activity);
                    }
                    for (Listener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e(TAG, "Listener threw exception!", exc);
                        }
                    }
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, CHECK_DELAY);

    }

    /**
     * Each call replaces the whole list; names must match Class.getName output, such as a
     * package-qualified class name.
     */
    public void excludeActivities(String... names) {
        mLimitActs = new ArrayList<>(Arrays.asList(names));
    }

    /**
     * Keeps the varargs array as given; its order sets the order in which services are checked.
     */
    public void mplusServices(MPLusServices... servcies) {
        mServices = servcies;
    }

    /**
     * Runs the services directly, with no launch counting, exclusion test or foreground
     * transition.
     */
    public void callMPlusServices(Activity activity) {
        manageMPlusServices(activity);
    }

    public void setUpMPlus() {
    }

    /**
     * Only resume and pause change state; the remaining lifecycle callbacks do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState
            (Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /**
     * Any number of these can be registered; each call is wrapped so that one listener's exception
     * is logged and does not stop the others.
     */
    public interface Listener {
        void onBecameForeground();
        void onBecameBackground();
    }

    /**
     * A single listener set by setListener; it receives the activity and is called before the
     * Listener list in both directions.
     */
    public interface ForegroundListener {
        void onBecameForeground(Activity activity);
        void onBecameBackground(Activity activity);
    }
}
