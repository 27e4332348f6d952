/*
 * Abstract handler that keeps the activity, app version and delegate given to init, and reacts to
 * device registration results. On success it runs the subclass's checkCFUpdate with the stored
 * delegate, but only when ForegroundManager allows it for the stored activity; on failure it does
 * nothing.
 */
package com.garvirio.corelib.controller;

import android.app.Activity;

import com.garvirio.corelib.forgroundManager.ForegroundManager;

public abstract class CLCoreWsHandler implements
		CLRegisterDeviceDelegate{

	public void init(Activity activity,String appVersion,CLCoreDelegate delegate){
		mActivity = activity;
		mAppVersion=appVersion;
		mDelegate=delegate;
	}
	
	private CLCoreDelegate mDelegate;
	
	public abstract void checkCFUpdate(final CLCoreDelegate listener);
	public abstract void checkBlockingCFU();
	public abstract void dismissCFUPopUp(boolean togetherWithWM);
	public abstract void handlePushNotification(Activity activity);
	public abstract void welcomeMsg(CLCoreDelegate listener);
	

	protected Activity mActivity;
	protected String mAppVersion;

	
	@Override
	public void onDeviceRegisterSuccess() {
		// init must run before this callback, because mActivity and mDelegate are only set there.
		if (ForegroundManager.get().shouldManageMPlus(mActivity)) {
			checkCFUpdate(mDelegate);
		}
	}

	

	@Override
	public void onDeviceRegisterFail() {
	}

}
