package com.garvirio.corelib.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.model.CLModelUpdateInfo;
import com.garvirio.corelib.model.GarvirioPlusModel;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.AlertUtility;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLDeviceInfoUtilities;
import com.garvirio.corelib.util.CLUtilities;
import com.garvirio.corelib.ws.CLGetUpdate;
import com.garvirio.corelib.ws.CLRegisterDeviceWS;
import com.garvirio.corelib.ws.CLRegisterOpenedNotificationWS;
import com.garvirio.corelib.ws.ClRegisterPushInformationWS;
import com.garvirio.corelib.ws.ClUpdateDeviceInformationWS;

import java.util.List;

import javax.crypto.IllegalBlockSizeException;

/**
 * singleton class
 * the entry point for any integration
 */
public class CLMainCoreLManager {
	/**
	 * preference key telling whether the device registration request was already started
	 */
	private final static String KEY_DID_START_REGISTER_DEVICE="registerDeviceStarted";
	
	private static CLMainCoreLManager mCoreInstance;
	private CLRegisterDeviceDelegate mRegisterListener;
	/**
	 * keep trace of what is added to garvirio+
	 */
	private  GarvirioPlusModel mGarvirioPModel;
	
	/**
	 * @return get single instance of library
	 */
	public static CLMainCoreLManager getInstance() {
		// Created lazily on the first call and reused for every later call.
		if (mCoreInstance == null) {
			mCoreInstance = new CLMainCoreLManager();
		}
		return mCoreInstance;
	}
	
	/**
	 * @param authKey - authorization key used for adding an extra layer of security.applied on all app's services
	 */
	public static void init(String authKey,Context context) {
		CLPersistModelManager.saveAuthorizationKey(authKey,context);
	}
	
	public void initLibs( CLRegisterDeviceDelegate listener){
		
		mRegisterListener=listener;
		
	}

	public static void setWebServicesUrl(String url) {
		CLUtilities.getInstance().setWebServicesUrl(url);
	}

	/**
	 * @param model
	 * container for all initialization methods
	 */
	public void initMPlusServices(GarvirioPlusModel model) {
		// The model is kept so garvirioPModel() can return it after initialization.
		mGarvirioPModel = model;
		init(mGarvirioPModel.getAuthKey(),mGarvirioPModel.getAppContext());
		setWebServicesUrl(mGarvirioPModel.getBaseUrl());
		// Without the CFU service no register listener is set, so registration runs without
		// notifying a delegate.
		if (mGarvirioPModel.hasCFUService()) {
			initLibs(mGarvirioPModel.getCFUListener());
		}
		// should be called even if no service added, to keep app versions up to date
		clRegisterDevice(mGarvirioPModel.getAppContext());
		
	}

	/**
	 * @return garvirioPModel
	 */
	public GarvirioPlusModel garvirioPModel() {
		return mGarvirioPModel;
	}
	
	/**
	 * register device to the server, called by library
	 */
	public void clRegisterDevice(Context context){
		// check if connection available to compute URL
				if (CLUtilities.getInstance().getStatusConnection(context)) {

						// if the DeviceIdentifier is Empty that mean device dont started DeviceRegister Request
						if (CLPersistModelManager.getMpDeviceIdentifier(context).isEmpty()) {

							// Registration starts only when no device identifier is stored and the
							// "started" flag is false, which is the default when the key is
							// missing.
							if (!CLDataSharedPreferencesManager.getInstance().getDataByKey(
									context, KEY_DID_START_REGISTER_DEVICE, false)) {
								// The listener is handed over only when set; otherwise the web
								// service singleton keeps whatever listener it already had.
								if(mRegisterListener!=null){
									CLRegisterDeviceWS.getInstance().init(mRegisterListener);
								}						// register The Device
								CLRegisterDeviceWS.getInstance().mpRegisterDeviceWS(context);
							}
							

						}
						//else if one of the T2TA data (Device informations, Additionnel parameters,Push information) is Changed we should update it to the server
						else {
							// If reading the params throws, the error is only printed, the list
							// stays null and the update is sent only when device info changed.
							boolean isNewAdditionParam = false;
							List<CLModelParamAdditionel> addParamsNotPushed = null;
							try {
								/**
								 * this part means, that you can add additional params each time you want, and the server will let you know if any new  params is added or not, and he will only save new params without duplicate
								 */
								addParamsNotPushed=CLModelFactoryManager
										.ParamAdditionalHasChanged(context);
								if (addParamsNotPushed != null
										&& addParamsNotPushed.size() > 0) {
									isNewAdditionParam = true;
								} else {
									isNewAdditionParam = false;
								}
							} catch (IllegalBlockSizeException e) {
								e.printStackTrace();
							}
							if ((CLModelFactoryManager.DeviceInfoHasChanged(context)
									|| isNewAdditionParam)) {
								// addParamsNotPushed is null when only the device info changed.
								ClUpdateDeviceInformationWS.getInstance().mpUpdateDeviceInformationsWS(context, addParamsNotPushed);
							}
							
							CLModelPushInfo pushInfo = CLCacheModelManager
									.getPushInfo(context);
							// Cached push info is sent only when it differs from the persisted
							// copy; an identical cached copy is discarded.
							if (pushInfo != null) {
								if (CLModelFactoryManager.PushInfoHasChanged(context)) {
									ClRegisterPushInformationWS.getInstance().mpRegisterPushInformationWS(context,pushInfo);
								}
								else {
									CLCacheModelManager.deletePushInfo(context);
								}

							}
							List<CLModelNotificationInfo> listNotificationInfo = CLCacheModelManager
									.getNotificationInfo(context);
							// Opened notifications are sent only once persisted push info exists,
							// which marks the device as registered for push.
							if (listNotificationInfo != null
									&& listNotificationInfo.size() > 0) {
								// device should be registered
								if (CLPersistModelManager.getPushInfo(context) != null) {
									CLRegisterOpenedNotificationWS.mpRegisterOpenedNotificationWS(context,listNotificationInfo);
								}
							}
						}

					
				}
	}

	/**
	 * @return get update informations if exist else return null
	 */
	public static CLModelUpdateInfo clGetHasUpdate (Activity activity) {
		// first we try to get update info from server if possible
		if (CLUtilities.getInstance().getStatusConnection(activity)) {

			CLModelUpdateInfo updateInfo = CLGetUpdate
					.mpGetUpdateWS(activity);
			if (updateInfo != null) {
				// Only has_update "1" is saved; any other value leaves the previously saved info
				// untouched.
				if (updateInfo.getHas_update().equals("1")) {
					CLPersistModelManager.saveUpdateInfo(updateInfo,activity);
				}
			} 

		}
		// we get info even the server not accessable  but the data wasaved last time, here we do not make a treatement on if (has_update = "0" ? we just return null or the data
		CLModelUpdateInfo updateInfo = CLPersistModelManager
				.getUpdateInfo(activity);
		// When the running app version already equals last_version, the saved info is deleted and
		// null is returned: the update is installed.
		if (updateInfo != null) {
			if (updateInfo.getLast_version().equals(
					CLDeviceInfoUtilities.getInstance().getAppVersion(activity))) {
				CLPersistModelManager.deleteUpdateInfo(activity);
				updateInfo = null;
			} 
		}
		return updateInfo;

	}
	
	/**
	 * @param notificationInfo
	 * Method Description: caches an opened notification so it gets registered to the server
	 *
	 */
	public static void clRegisterOpenedNotification (CLModelNotificationInfo notificationInfo,Context context) {
		// Duplicates are detected with equals against the persisted list only; with no persisted
		// entries the notification is always cached.
		List<CLModelNotificationInfo> listNotInfo = CLPersistModelManager
				.getNotificationInfo(context);
		
		if(listNotInfo!=null && listNotInfo.size()> 0){
			if (!listNotInfo.contains(notificationInfo)) {
				// save only the notifications that are not saved before
				CLCacheModelManager.saveNotificationInfo(notificationInfo,context);
			}
		} else {
			CLCacheModelManager.saveNotificationInfo(notificationInfo,context);
		}
	}
	
	/**
	 * @param pushInfo
	 * Method Description: method to public all push information
	 */
	public static void clRegisterPushInformation(CLModelPushInfo pushInfo,Context context) {
		// Only cached here; clRegisterDevice sends it when it differs from the persisted push
		// info.
		CLCacheModelManager.savePushInfo(pushInfo,context);
	}
	

	/**
	 * @param listAditParam
	 * Method Description: method to public all additionel parameter
	 */
	
	public static void clSetAdditionalParameters (List<CLModelParamAdditionel> listAditParam,Context context) {
		// Only cached here; clRegisterDevice sends the entries not yet persisted.
		CLCacheModelManager.saveAdditionnelParam(listAditParam,context);
	}
	
	
	/**
	 * Shared by every alert; set it with setClAuthorizationListener before a button can be tapped.
	 */
	private static CLAuthorizationListener clAuthorizationListener;
	public interface CLAuthorizationListener{
		public void onAuthorizationGranted() ;
		public void onAuthorizationRefused();
	}
	
	public static void showAuthorizationAlert(Context context,String title,String message,String grantTitle,String refuseTitle){
		DialogInterface.OnClickListener grantListener= new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Read at click time, so the listener registered last receives the result.
				clAuthorizationListener.onAuthorizationGranted();
			}
		};
		DialogInterface.OnClickListener refuseListener=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clAuthorizationListener.onAuthorizationRefused();
			}
		};
		AlertUtility.getInstance().showPositiveAndNegativeAlert(context, title, message, grantTitle, grantListener, refuseTitle, refuseListener);
		
	}
	
	public static void setClAuthorizationListener(
			CLAuthorizationListener clAuthorizationListener) {
		CLMainCoreLManager.clAuthorizationListener = clAuthorizationListener;
	}
}
