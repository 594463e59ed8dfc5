/*
 * Wraps one private preferences file, named by NAME, behind a lazily created singleton and stores
 * every value as a string. Writes go through commit, which returns only after the write has
 * finished.
 */
package com.lannoza.bmy.base.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存辅助类
 */
public class SharedPreferenceHelper {
    private static final String NAME = "bmy";
    private static SharedPreferenceHelper helper;
    private SharedPreferences preferences;

    private SharedPreferenceHelper(Context context) {
        // Using the application context means the static instance holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferenceHelper getInstance(Context context) {
        if (LangUtils.isEmpty(helper)) {
            helper = new SharedPreferenceHelper(context);
        }
        return helper;
    }

    /**
     * Values are kept as strings. A null value removes the key.
     */
    public void addValue(String key, Object val) {
        // The value is stored as its toString text, so an Integer 5 is stored as "5" and getValue
        // later returns the String "5", not a number.
        preferences.edit().putString(key, val == null ? null : val.toString()).commit();
    }

    /**
     * @return the stored string, or null when the key is absent
     */
    public Object getValue(String key) {
        return preferences.getString(key, null);
    }

    public boolean isExist(String key) {
        return preferences.contains(key);
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).commit();
    }
}
