/*
 * Mutable static state shared across the app, with string constants, an offline order list, a
 * product map and the current theme.
 */
package com.ke51.displayer;

import com.ke51.displayer.bean.OfflineOrder;
import com.ke51.displayer.bean.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Global {
    public static final String SP_HOST_DEVICE_INFO = "SP_HOST_DEVICE_INFO";
    public static final String IMG_URL_PREFIX = "https://uploads-bucket.example/uploads/";
    public static final String QRCODE_URL_PREFIX = "https://displayer-web.example/markeRule";
    public static final String EXTRA_ERRMSG = "EXTRA_ERRMSG";
    public static final String SP_MERCHANT_INFO = "SP_MERCHANT_INFO";
    public static List<OfflineOrder> offlineOrderList = new ArrayList<>();
    /**
     * Keyed by string; putting an existing key replaces its Product.
     */
    public static HashMap<String, Product> productMap = new HashMap<>();
    /**
     * Starts as the normal theme until something assigns another theme value.
     */
    public static String mTheme = Constant.THEME_NORMAL;
}
