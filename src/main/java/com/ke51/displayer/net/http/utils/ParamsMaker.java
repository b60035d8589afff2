/*
 * Lazily created single instance that hands out a new ParamsMap on each call, either empty or
 * preloaded with one pair; it keeps no state between calls.
 */
package com.ke51.displayer.net.http.utils;

public class ParamsMaker {

    private static ParamsMaker instance;

    public static ParamsMaker get(){
        if(instance == null){
            instance = new ParamsMaker();
        }
        return instance;
    }


    public ParamsMap make(String key, String value){
        ParamsMap params = new ParamsMap();
        params.put(key,value);
        return params;
    }

    public ParamsMap make() {
        ParamsMap params = new ParamsMap();
        return params;
    }
}
