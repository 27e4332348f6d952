/*
 * Connects the core handler's hooks to the welcome-message feature. Only welcomeMsg and
 * dismissCFUPopUp do anything: one starts the welcome-message check, the other can close the
 * welcome popup. The other overrides are empty.
 */
package com.garvirio.welcomemessagelib;

import android.app.Activity;

import com.garvirio.corelib.controller.CLCoreDelegate;
import com.garvirio.corelib.controller.CLCoreWsHandler;
import com.garvirio.corelib.controller.MPLusServices;
import com.garvirio.corelib.forgroundManager.ForegroundManager;

public class WelcomeMsgHandler extends CLCoreWsHandler {

    @Override
    public void checkCFUpdate(CLCoreDelegate segment) {

    }

    @Override
    public void checkBlockingCFU() {

    }

    @Override
    public void welcomeMsg(CLCoreDelegate listener) {
        // The listener is set before the check starts so that WMManager receives it. mActivity and
        // mAppVersion are inherited from the base handler.
        WelcomeMessageManager.getInstance().setWMVersionDelegate(listener);
        WelcomeMessageManager.getInstance().WMStartCheckForWelcomeMessage(mActivity, mAppVersion);
    }

    @Override
    public void handlePushNotification(Activity activityScreen) {

    }

    @Override
    public void dismissCFUPopUp(boolean blocking) {
        // Closes the welcome popup only when blocking is true and the foreground push priority is
        // AP_Not_With_Blocking_CFU. The null check comes first so that equals is never called on a
        // missing priority.
        if (ForegroundManager.get().getPushPriority() != null
                && ForegroundManager.get().getPushPriority().equals(MPLusServices.ServicePriority.AP_Not_With_Blocking_CFU) && blocking) {
            WMManager.getInstance().dismissPopup();
        }
    }
}
