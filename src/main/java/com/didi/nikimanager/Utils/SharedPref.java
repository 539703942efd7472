package com.didi.nikimanager.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. init must run first, which App.onCreate does.
 */
public class SharedPref {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * A null value removes the key, so a later getString gives its default again.
     */
    public static void putString(String key, String value) {
        if (value == null)
            prefs.edit().remove(key).apply();
        else
            prefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
