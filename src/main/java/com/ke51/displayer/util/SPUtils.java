/*
 * Every call looks up the preferences file named by FILE_NAME through the application context, so
 * no handle is cached here. put chooses the editor method from the value's runtime type and writes
 * with apply. getString reads back, using an empty-string default or one the caller supplies.
 */
package com.ke51.displayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ke51.displayer.App;

/**
 * App-wide SharedPreferences. Strings, booleans and numbers are stored as themselves, any other
 * object as JSON.
 */
public class SPUtils {

    private static final String FILE_NAME = "displayer";

    private static SharedPreferences sp() {
        return App.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Double, Short and bean types all fall through to here, so a Double is stored as JSON
            // text and must be read back as a string.
            editor.putString(key, JsonUtil.toJson(value));
        }
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after put already sees the new value.
        editor.apply();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        // If the key holds another type, such as an int written by put, SharedPreferences throws
        // ClassCastException.
        return sp().getString(key, defValue);
    }
}
