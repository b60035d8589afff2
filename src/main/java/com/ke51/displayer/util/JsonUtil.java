/*
 * Gson wrappers that never throw: serialization failure yields "" and parse failure yields null. A
 * new Gson is created for every call.
 */
package com.ke51.displayer.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {

    /**
     * 根据JavaBean得到json
     */
    public static String toJson(Object obj) {
        String result;
        try {
            result = new Gson().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 根据json得到JavaBean
     */
    public static <T> T fromJson(String str, Type type) {
        T obj;
        try {
            obj = new Gson().fromJson(str, type);
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    public static <T> T fromJson(String str, Class<T> type) {
        T obj;
        try {
            Gson gson = new Gson();
            obj = gson.fromJson(str, type);
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }


}
