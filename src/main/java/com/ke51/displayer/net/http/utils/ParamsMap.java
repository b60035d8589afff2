/*
 * HashMap of form parameters with chainable add methods; numbers become strings by concatenation,
 * e.g. 1.5f gives "1.5", and a repeated key replaces the earlier value.
 */
package com.ke51.displayer.net.http.utils;

import java.util.HashMap;

public class ParamsMap extends HashMap<String,String> {

    public ParamsMap add(String key, String value){
        super.put(key, value);
        return this;
    }

    public ParamsMap add(String key, int value){
        return add(key,""+value);
    }

    public ParamsMap add(String key, float value){
        return add(key,""+value);
    }

    //订单专用
    public ParamsMap orderOp(String orderNo, int oprateVersion, String opType){
        return add("order_no",orderNo)
                .add("op_ver",oprateVersion)
                .add("op",opType);
    }
}
