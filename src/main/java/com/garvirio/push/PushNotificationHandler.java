package com.garvirio.push;

import android.app.Activity;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.controller.CLCoreWsHandler;

/**
 * The push service of the core library: when the app comes to the foreground it shows a push that
 * arrived while a screen was up. The other services are not its part.
 */
public class PushNotificationHandler extends CLCoreWsHandler {

    @Override
    public void checkCFUpdate(CLCoreDelegate listener) {
    }

    @Override
    public void checkBlockingCFU() {
    }

    @Override
    public void dismissCFUPopUp(boolean togetherWithWM) {
    }

    @Override
    public void handlePushNotification(Activity activity) {
        PushManager.getInstance().handlePushNotifications(activity);
    }

    @Override
    public void welcomeMsg(CLCoreDelegate listener) {
    }
}
