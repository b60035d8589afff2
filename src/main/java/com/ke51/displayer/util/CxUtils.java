/*
 * Builds a signed link for a merchant's market. An MD5 of the market id, merchant id, timestamp
 * and key is uppercased and sent as si with the other parameters. Returns "" when info or its
 * booth is null.
 */
package com.ke51.displayer.util;

import android.util.Log;

import com.ke51.displayer.bean.MerchantInfo;

public class CxUtils {

    private static final CxUtils ourInstance = new CxUtils();

    public static CxUtils get() {
        return ourInstance;
    }

    private CxUtils() {
    }

    public String genQrCodeUrl(MerchantInfo info) {
        if (info == null || info.booth == null) {
            return "";
        }
        String url;
        // The first ten digits of the millisecond clock, which are whole seconds for present-day
        // 13-digit values.
        String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        String p = "ma=" + info.booth.market_id + "&me=" + info.id + "&ti=" + timestamp + "&key=SIGN_KEY_PLACEHOLDER";
        String sign = MD5.md5(p).toUpperCase();
        p = "?ma=" + info.booth.market_id + "&me=" + info.id + "&si=" + sign + "&ti=" + timestamp;
        url = "https://market-rules.example/markeRule" + p;
        Log.i("url", url);
        return url;
    }
}
