/*
 * Wraps one SharedPreferences file chosen by name; each getPreferences call makes a new wrapper,
 * but the same name reaches the same file. Saves use commit, which writes synchronously on the
 * calling thread.
 */
package com.jaldezo.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences file with typed getters and immediately saved setters.
 */
public class AppPreferences {

    private final SharedPreferences preferences;

    private AppPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static AppPreferences getPreferences(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return new AppPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getStringPreferences(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBooleanPreferences(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveStringPreferences(String key, String value) {
        // commit writes to storage before returning, unlike apply.
        preferences.edit().putString(key, value).commit();
    }

    public void saveBooleanPreferences(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
