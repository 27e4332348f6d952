package com.dorrivia.netter2015.x_base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps small values: booleans in the app's SharedPreferences, objects serialized to internal
 * files named by their key.
 */
public class BaseDao {

    public enum StorageMethod {
        SharedPreferences, InternalFiles
    }

    private static final String PREFS = "BaseDao";
    protected Context context;

    public BaseDao(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * SharedPreferences takes a Boolean. InternalFiles takes a Serializable; null deletes the file.
     */
    protected void write(StorageMethod method, Object value, String key) {
        if (method == StorageMethod.SharedPreferences) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean(key, (Boolean) value).apply();
            return;
        }
        if (value == null) {
            context.deleteFile(key);
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            out.writeObject(value);
        } catch (Exception e) {
            Log.e("Debug", "Cannot write " + key + " - " + e.getMessage());
        }
    }

    /**
     * SharedPreferences gives Boolean.FALSE for a missing key; InternalFiles gives null when the
     * file is missing or unreadable.
     */
    protected Object read(StorageMethod method, String key) {
        if (method == StorageMethod.SharedPreferences) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            return prefs.getBoolean(key, false);
        }
        if (!new File(context.getFilesDir(), key).exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e("Debug", "Cannot read " + key + " - " + e.getMessage());
            return null;
        }
    }
}
