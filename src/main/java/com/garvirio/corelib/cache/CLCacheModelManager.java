/*
 * Persists three kinds of data as single strings in shared preferences through
 * CLDataSharedPreferencesManager: notification-info records, one push-info record, and
 * additional-parameter records. List values are serialized record by record with
 * CLUtilities.objectToString and joined with "*". Readers split on "*" and rebuild each part with
 * stringToObject. Additional parameters also pass through encrypt on write and decrypt on read.
 * Notification deletions load the whole list, clear the key, filter in memory and write back what
 * remains. Readers return null instead of an empty list when the stored text is empty.
 */
package com.garvirio.corelib.cache;

import android.content.Context;

import com.garvirio.corelib.model.CLModelNotificationInfo;
import com.garvirio.corelib.model.CLModelParamAdditionel;
import com.garvirio.corelib.model.CLModelPushInfo;
import com.garvirio.corelib.util.CLDataSharedPreferencesManager;
import com.garvirio.corelib.util.CLUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CLCacheModelManager {
    /**
     * Each key holds one string value for its whole kind of data.
     */
    private static final String KEY_NotificationInfoCache = "NotificationInfoCache";
    private static final String KEY_PushInfoCache = "PushInfoCache";
    private static final String KEY_ParamAdditionalCache = "ParamAdditionalCache";

    /**
     * Appends one record and keeps the existing ones, unless the record's campaign identifier
     * already appears in the cached text.
     */
    public static void saveNotificationInfo(CLModelNotificationInfo clModelNotificationInfo,
            Context context)
    {
        String stringNotifInfoDejaEnregistre = CLDataSharedPreferencesManager.getInstance()
                .getDataByKey(context, KEY_NotificationInfoCache);
        JSONObject jsonObjectnotifInfo = new JSONObject();
        try
        {
            // The key is the model's field name for the campaign identifier and the value is the
            // identifier, mirroring how that property appears in the serialized record.
            jsonObjectnotifInfo.put(clModelNotificationInfo.getFieldpush_compaign_identifier(),
                                    clModelNotificationInfo.getPush_compaign_identifier());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // "key":"value" fragment of the campaign identifier, used to skip already cached entries
        String strToCompare = jsonObjectnotifInfo.toString().split(Pattern.quote("}"))[0].split
                (Pattern.quote("{"))[1];

        // For example, key "id" and value "42" print as {"id":"42"}, and the two splits leave
        // "id":"42". If that text occurs anywhere in the stored string, nothing is written.
        if(!stringNotifInfoDejaEnregistre.contains(strToCompare)) {
            // "*" goes only between records: an empty store becomes "A", and a later record turns
            // it into "A*B".
            if (!stringNotifInfoDejaEnregistre.equals(""))
                stringNotifInfoDejaEnregistre += "*" + CLUtilities.getInstance().objectToString(
                        clModelNotificationInfo);
            else
                stringNotifInfoDejaEnregistre += CLUtilities.getInstance()
                        .objectToString(clModelNotificationInfo);

            CLDataSharedPreferencesManager.getInstance()
                    .setDataByKeyValue(context, KEY_NotificationInfoCache,
                                       stringNotifInfoDejaEnregistre);

        }
    }

    /**
     * Replaces the whole cache with the given list. An empty list stores "", which
     * getNotificationInfo reads as no data.
     */
    public static void saveNotificationInfo(List<CLModelNotificationInfo> clModelsNotificationInfo,
            Context context)
    {
        String stringNotifInfo = "";
        for (CLModelNotificationInfo clModelNotificationInfo : clModelsNotificationInfo)
        {
            if (!stringNotifInfo.equals(""))
                stringNotifInfo += "*" + CLUtilities.getInstance().objectToString
                        (clModelNotificationInfo);
            else
                stringNotifInfo += CLUtilities.getInstance().objectToString(clModelNotificationInfo);
        }
        CLDataSharedPreferencesManager.getInstance()
                .setDataByKeyValue(context, KEY_NotificationInfoCache, stringNotifInfo);
    }

    public static List<CLModelNotificationInfo> getNotificationInfo(Context context)
    {
        String stringNotifInfo = CLDataSharedPreferencesManager.getInstance()
                .getDataByKey(context, KEY_NotificationInfoCache);
        // An empty store yields null rather than an empty list, so callers must check for null.
        if (stringNotifInfo.equalsIgnoreCase(""))
            return null;
        // Pattern.quote is needed because "*" is a regex quantifier; split("*") would throw
        // PatternSyntaxException. Records come back in stored order.
        String[] notifInfoArray = stringNotifInfo.split(Pattern.quote("*"));
        List<CLModelNotificationInfo> clModelsNotificationInfo = new ArrayList<>();
        for (int i = 0; i < notifInfoArray.length; i++)
        {
            CLModelNotificationInfo clModelNotificationInfo = (CLModelNotificationInfo) CLUtilities
                    .getInstance().stringToObject(notifInfoArray[i],
                                                  CLModelNotificationInfo.class);
            clModelsNotificationInfo.add(clModelNotificationInfo);
        }
        return clModelsNotificationInfo;
    }

    /**
     * Overwrites the previous value, so only one push-info record is ever kept.
     */
    public static void savePushInfo(CLModelPushInfo clModelPushInfo, Context context)
    {
        String stringPushInfo = CLUtilities.getInstance().objectToString(clModelPushInfo);
        CLDataSharedPreferencesManager.getInstance()
                .setDataByKeyValue(context, KEY_PushInfoCache, stringPushInfo);
    }

    public static CLModelPushInfo getPushInfo(Context context)
    {
        String stringPushInfo = CLDataSharedPreferencesManager.getInstance()
                .getDataByKey(context, KEY_PushInfoCache);
        // An empty store yields null rather than a model.
        if (stringPushInfo.equalsIgnoreCase(""))
            return null;
        return (CLModelPushInfo) CLUtilities.getInstance()
                        .stringToObject(stringPushInfo, CLModelPushInfo.class);
    }

    public static void deletePushInfo(Context context)
    {
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(context, KEY_PushInfoCache);
    }

    /**
     * Removes every cached record whose campaign identifier equals the given one, then rewrites
     * the list.
     */
    public static void deleteNotificationInfo(Context context, String identifier)
    {
        // The iterator of a CopyOnWriteArrayList walks a snapshot, so removing inside the loop
        // below does not throw ConcurrentModificationException the way an ArrayList would.
        CopyOnWriteArrayList<CLModelNotificationInfo> notifInfos = new CopyOnWriteArrayList<CLModelNotificationInfo>();
        List<CLModelNotificationInfo> cachedInfos = getNotificationInfo(context);
        if (cachedInfos != null)
            notifInfos.addAll(cachedInfos);
        // The key is cleared before the rewrite. If no record remains, saveNotificationInfo stores
        // "", which reads back as null.
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(context, KEY_NotificationInfoCache);
        for(CLModelNotificationInfo info:notifInfos)
            if(info.getPush_compaign_identifier().equals(identifier))
                notifInfos.remove(info);
        saveNotificationInfo(notifInfos, context);
    }

    /**
     * Multi-identifier variant, matched with List.contains and therefore with equals. An empty
     * identifier list removes nothing but still rewrites the store.
     */
    public static void deleteNotificationInfo(Context context, List<String> identifiers)
    {
        CopyOnWriteArrayList<CLModelNotificationInfo> notifInfos = new CopyOnWriteArrayList<CLModelNotificationInfo>();
        List<CLModelNotificationInfo> cachedInfos = getNotificationInfo(context);
        if (cachedInfos != null)
            notifInfos.addAll(cachedInfos);
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(context, KEY_NotificationInfoCache);
        for(CLModelNotificationInfo info:notifInfos)
            if (identifiers.contains(info.getPush_compaign_identifier()))
                notifInfos.remove(info);

        saveNotificationInfo(notifInfos, context);
    }

    /**
     * The records are joined first and the whole joined string is encrypted once, not record by
     * record.
     */
    public static void saveAdditionnelParam(List<CLModelParamAdditionel> clModelsParamsAdditionel,
            Context context)
    {
        String strParamAdd = "";
        for (CLModelParamAdditionel clModelParamAdditionel : clModelsParamsAdditionel)
        {
            if (!strParamAdd.equals(""))
                strParamAdd += "*" + CLUtilities.getInstance().objectToString(clModelParamAdditionel);
            else
                strParamAdd += CLUtilities.getInstance().objectToString(clModelParamAdditionel);
        }
        String strParamAddEncrypted = CLUtilities.getInstance().encrypt(strParamAdd);
        CLDataSharedPreferencesManager.getInstance().setDataByKeyValue(context, KEY_ParamAdditionalCache,
                                                                       strParamAddEncrypted);
    }


    public static List<CLModelParamAdditionel> getAdditionnelParam(Context context)
    {
        String strParamAddEncrypted = CLDataSharedPreferencesManager.getInstance()
                .getDataByKey(context, KEY_ParamAdditionalCache);
        // Decryption happens before the empty check, so emptiness is judged on the decrypted text.
        String strParamAddDecrypted = CLUtilities.getInstance().decrypt(strParamAddEncrypted);
        if (strParamAddDecrypted.equalsIgnoreCase(""))
            return null;
        // Quoted for the same reason as in getNotificationInfo: "*" is a regex metacharacter.
        String[] mapAddParamArray = strParamAddDecrypted.split(Pattern.quote("*"));
        List<CLModelParamAdditionel> clModelsParamsAdditionel = new ArrayList<CLModelParamAdditionel>();
        for (int i = 0; i < mapAddParamArray.length; i++)
        {
            CLModelParamAdditionel clModelParamAdditionel = (CLModelParamAdditionel) CLUtilities
                    .getInstance().stringToObject(mapAddParamArray[i], CLModelParamAdditionel.class);
            clModelsParamsAdditionel.add(clModelParamAdditionel);
        }
        return clModelsParamsAdditionel;
    }


    /**
     * Drops every stored additional parameter at once.
     */
    public static void deleteAdditionnelParam(Context context) {
        CLDataSharedPreferencesManager.getInstance().deleteDataBykey(context, KEY_ParamAdditionalCache);
    }
    /**
     * Clears the whole notification list in one call, without the load-filter-rewrite cycle of the
     * targeted deletes.
     */
    public static void deleteALLNotificationInfo(Context context)
    {
        CLDataSharedPreferencesManager.getInstance()
                .deleteDataBykey(context, KEY_NotificationInfoCache);
    }
}
