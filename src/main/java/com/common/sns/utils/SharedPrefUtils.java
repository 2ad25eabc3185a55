/*
 * Wraps one private preferences file behind a lazily created singleton; init must run before any
 * get or put, since preferences is null until then.
 */
package com.common.sns.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store (token, user_uid, gender, cached rules ...). The Application calls
 * init once with its context.
 */
public class SharedPrefUtils {
    private static final String FILE_NAME = "sns_prefs";
    private static SharedPrefUtils instance;
    private SharedPreferences preferences;

    private SharedPrefUtils() {
    }

    public static synchronized SharedPrefUtils getInstance() {
        if (instance == null) {
            instance = new SharedPrefUtils();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply saves to disk in the background, but a read right after it already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }
}
