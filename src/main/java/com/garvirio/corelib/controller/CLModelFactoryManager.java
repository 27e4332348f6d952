/*
 * Builds a snapshot of the current device and app from CLDeviceInfoUtilities, and compares cached
 * data with persisted data to decide what must be sent to the server. The change checks are
 * package-private and are used by CLMainCoreLManager.clRegisterDevice. Device info is compared
 * against a fresh snapshot, additional parameters are compared item by item, and push info is
 * compared between the cache and the persisted store. ParamAdditionalHasChanged also clears the
 * cache when no new parameters remain.
 */
package com.garvirio.corelib.controller;

import android.content.Context;

import com.garvirio.corelib.cache.CLCacheModelManager;
import com.garvirio.corelib.model.CLModelDeviceInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.persistance.CLPersistModelManager;
import com.garvirio.corelib.util.CLDeviceInfoUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.IllegalBlockSizeException;

public class CLModelFactoryManager {
	
	/**
	 * Each call reads live values, so the result describes the device at call time.
	 * DeviceInfoHasChanged compares it with the persisted copy through CLModelDeviceInfo.equals.
	 */
	public static CLModelDeviceInfo createDeviceInfo(Context context){
		CLModelDeviceInfo deviceInfo=new CLModelDeviceInfo();
		
		deviceInfo.setApp_identifer(CLDeviceInfoUtilities.getInstance().getBundleIdentifier(context));
		deviceInfo.setApp_version(CLDeviceInfoUtilities.getInstance().getAppVersion(context));
		
		deviceInfo.setDevice_identifier(CLDeviceInfoUtilities.getInstance().getUdidDevice(context));
		deviceInfo.setDevice_manufacture(CLDeviceInfoUtilities.getInstance().getManufacture());
		deviceInfo.setDevice_model(CLDeviceInfoUtilities.getInstance().getModel());
		deviceInfo.setDevice_region(CLDeviceInfoUtilities.getInstance().getDeviceRegion());
		deviceInfo.setDevice_timzone(CLDeviceInfoUtilities.getInstance().getDeviceTimeZone());
		
		deviceInfo.setOs(CLDeviceInfoUtilities.getInstance().getOsDevice());
		deviceInfo.setOs_version(CLDeviceInfoUtilities.getInstance().getOsVersion());
		
		deviceInfo.setScreen_dpi(CLDeviceInfoUtilities.getInstance().getScreenDpi(context));
		deviceInfo.setScreen_resolution(CLDeviceInfoUtilities.getInstance().getResolution(context));
		
		return deviceInfo;
	}
	
	/**
	 * True when no device info has been persisted yet, or when a fresh snapshot differs from the
	 * stored one.
	 */
	static boolean DeviceInfoHasChanged(Context context) {
		CLModelDeviceInfo deviceInfoP = null;
		deviceInfoP = CLPersistModelManager.getDeviceInfo(context);
		if (deviceInfoP == null) {
			return true;
		} else if (!createDeviceInfo(context).equals(deviceInfoP)) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Returns only the cached params that are missing from the persisted list, or null, and never
	 * an empty list. Example: cache [a, b] with persisted [a] gives [b]; cache [a] with persisted
	 * [a] deletes the cache and returns null.
	 */
	static List<CLModelParamAdditionel> ParamAdditionalHasChanged(Context context) throws IllegalBlockSizeException {
		List<CLModelParamAdditionel> addParamChanged=new ArrayList<CLModelParamAdditionel>();
		// first we look for the cache
		List<CLModelParamAdditionel> addParamCache=CLCacheModelManager.getAdditionnelParam(context);
		List<CLModelParamAdditionel> addParamPersist=CLPersistModelManager.getAdditionnelParam(context);
		if (addParamPersist == null && addParamCache == null) {
			return null; // there is no data to public
		} else if (addParamCache != null && addParamCache.size()>0 ) {
			// we suppose that persistance params already sent, so we'll compare the both set between them
			for (int i = 0; i < addParamCache.size(); i++) {
				// When nothing is persisted, every cached item counts as new.
				if(addParamPersist==null || !addParamPersist.contains(addParamCache.get(i))){
					addParamChanged.add(addParamCache.get(i));
					System.out.println("add changed item"+addParamCache.get(i).toString());
				}
			}
			if(addParamChanged.size()==0){
				// here we know that Additional params from cache already pushed to server we have to delete them from cache
				CLCacheModelManager.deleteAdditionnelParam(context);
			}
			System.out.println("add changed size"+addParamChanged.size());
			if(addParamChanged.size()>0){
				return addParamChanged;	
			}
			return null;
		
		}else{
			// null list or list of size 0
			return null;
		}
		

	}
	
		/**
		 * Callers must first check that the cached push info is non-null, as clRegisterDevice
		 * does. A missing persisted copy counts as changed.
		 */
		static boolean PushInfoHasChanged(Context context){

			CLModelPushInfo pushInfoCache = CLCacheModelManager.getPushInfo(context);
			CLModelPushInfo pushInfoPersist = CLPersistModelManager.getPushInfo(context);
			if (pushInfoPersist == null){
				return true;
			} else if (!pushInfoCache.equals(pushInfoPersist)) {
				return true;
			} else {
				return false;
			}

		}

	
}
