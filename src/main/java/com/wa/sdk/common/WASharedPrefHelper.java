/*
 * Wraps one private SharedPreferences file opened by newInstance. Getters return the given default
 * when a key is absent. Every write goes through apply, so it shows in memory at once and reaches
 * disk asynchronously.
 */
package com.wa.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * One SharedPreferences file of the SDK, e.g. "wa_sdk_config".
 */
public class WASharedPrefHelper {

    private final SharedPreferences prefs;

    private WASharedPrefHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static WASharedPrefHelper newInstance(Context context, String fileName) {
        return new WASharedPrefHelper(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    /**
     * A key stored under another type makes the getter throw ClassCastException rather than return
     * the default.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Removing a missing key does nothing.
     */
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }
}
