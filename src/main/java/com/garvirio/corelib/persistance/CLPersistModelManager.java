/*
 * Keeps library state as strings under fixed keys through CLDataSharedPreferencesManager. Objects
 * go through CLUtilities.objectToString on save and stringToObject on read, while the
 * authorization key and device identifier are stored as they are. Readers take an empty stored
 * string to mean nothing is stored and return null. Additional params alone pass through encrypt
 * and decrypt. Opened notifications are appended by reading the list, adding one entry and writing
 * the whole list back.
 */
package com.garvirio.corelib.persistance;

import android.content.Context;

import com.garvirio.corelib.model.CLModelDeviceInfo;
import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.model.CLModelUpdateInfo;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the web service has acknowledged (device id, device info, push info, additional params,
 * opened notifications) and the library settings, kept as JSON in the library preferences.
 */
public class CLPersistModelManager {
    /**
     * These strings name the stored values; renaming one leaves data saved earlier unread under
     * the old name.
     */
    private static final String KEY_AuthorizationKey = "AuthorizationKey";
    private static final String KEY_MpDeviceIdentifier = "MpDeviceIdentifier";
    private static final String KEY_DeviceInfo = "DeviceInfoPersist";
    private static final String KEY_ParamAdditional = "ParamAdditionalPersist";
    private static final String KEY_PushInfo = "PushInfoPersist";
    private static final String KEY_NotificationInfo = "NotificationInfoPersist";
    private static final String KEY_UpdateInfo = "UpdateInfoPersist";

    private static String get(Context context, String key) {
        return CLDataSharedPreferencesManager.getInstance().getDataByKey(context, key);
    }

    private static void set(Context context, String key, String value) {
        CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, key, value);
    }

    private static void delete(Context context, String key) {
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(context, key);
    }

    /** @return the stored object, or null when nothing is stored */
    private static Object read(Context context, String key, Class<?> type) {
        String json = get(context, key);
        // An empty string returns null before any parsing; any other string is parsed into the
        // requested type, for example CLModelPushInfo.class for the push info.
        return json.isEmpty() ? null : CLUtilities.getInstance().stringToObject(json, type);
    }

    /**
     * Overwrites whatever the key held, with no merge into the stored object.
     */
    private static void write(Context context, String key, Object value) {
        set(context, key, CLUtilities.getInstance().objectToString(value));
    }

    public static void saveAuthorizationKey(String authKey, Context context) {
        set(context, KEY_AuthorizationKey, authKey);
    }

    public static String getAuthorizationKey(Context context) {
        return get(context, KEY_AuthorizationKey);
    }

    /** @return the id the web service gave this device, "" before registration */
    public static String getMpDeviceIdentifier(Context context) {
        return get(context, KEY_MpDeviceIdentifier);
    }

    public static void saveMpDeviceIdentifier(Context context, String mpDeviceIdentifier) {
        set(context, KEY_MpDeviceIdentifier, mpDeviceIdentifier);
    }

    public static void deleteMpDeviceIdentifier(Context context) {
        delete(context, KEY_MpDeviceIdentifier);
    }

    public static void saveDeviceInfo(CLModelDeviceInfo deviceInfo, Context context) {
        write(context, KEY_DeviceInfo, deviceInfo);
    }

    public static CLModelDeviceInfo getDeviceInfo(Context context) {
        // The cast matches the class passed to read, which returns Object.
        return (CLModelDeviceInfo) read(context, KEY_DeviceInfo, CLModelDeviceInfo.class);
    }

    /** Additional params are kept encrypted, as in the cache. */
    public static void saveAdditionnelParam(List<CLModelParamAdditionel> params, Context context) {
        set(context, KEY_ParamAdditional, CLUtilities.getInstance().encrypt(CLUtilities.getInstance().objectToString(params)));
    }

    public static List<CLModelParamAdditionel> getAdditionnelParam(Context context) {
        // Decrypting comes first because the stored text is the encrypted JSON, so the empty check
        // applies to the decrypted result.
        String json = CLUtilities.getInstance().decrypt(get(context, KEY_ParamAdditional));
        if (json.isEmpty()) {
            return null;
        }
        // The JSON is read as an array and then copied into an ArrayList, because Arrays.asList
        // alone gives a fixed-size list that rejects add and remove.
        return new ArrayList<>(Arrays.asList((CLModelParamAdditionel[]) CLUtilities.getInstance()
                .stringToObject(json, CLModelParamAdditionel[].class)));
    }

    public static void savePushInfo(CLModelPushInfo pushInfo, Context context) {
        write(context, KEY_PushInfo, pushInfo);
    }

    public static CLModelPushInfo getPushInfo(Context context) {
        return (CLModelPushInfo) read(context, KEY_PushInfo, CLModelPushInfo.class);
    }

    public static void deletePushInfo(Context context) {
        delete(context, KEY_PushInfo);
    }

    /** @return the opened notifications the web service recorded, null when none */
    public static List<CLModelNotificationInfo> getNotificationInfo(Context context) {
        // The list is stored as a JSON array, so it is read with the array class and copied into a
        // list that can grow.
        CLModelNotificationInfo[] infos = (CLModelNotificationInfo[]) read(context, KEY_NotificationInfo, CLModelNotificationInfo[].class);
        return infos == null ? null : new ArrayList<>(Arrays.asList(infos));
    }

    /** Adds one recorded notification to the list. */
    public static void saveNotificationInfo(CLModelNotificationInfo notificationInfo, Context context) {
        // Each call rewrites the whole list: with two entries stored, saving a third reads two,
        // adds one and writes three. Duplicates are not checked.
        List<CLModelNotificationInfo> infos = getNotificationInfo(context);
        if (infos == null) {
            infos = new ArrayList<>();
        }
        infos.add(notificationInfo);
        write(context, KEY_NotificationInfo, infos);
    }

    public static void saveUpdateInfo(CLModelUpdateInfo updateInfo, Context context) {
        write(context, KEY_UpdateInfo, updateInfo);
    }

    public static CLModelUpdateInfo getUpdateInfo(Context context) {
        return (CLModelUpdateInfo) read(context, KEY_UpdateInfo, CLModelUpdateInfo.class);
    }

    public static void deleteUpdateInfo(Context context) {
        delete(context, KEY_UpdateInfo);
    }
}
