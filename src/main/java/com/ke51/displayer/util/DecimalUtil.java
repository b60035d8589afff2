/*
 * Float rounding helpers built on BigDecimal with half-up rounding, plus lenient parsing that
 * gives 0 for bad input and trimming of trailing zeros for display.
 */
package com.ke51.displayer.util;

import android.text.TextUtils;

import java.math.BigDecimal;

public class DecimalUtil {
    public static String stripTrailingZeros(float decimal, int newScale) {
        // new BigDecimal(float) keeps the exact binary value, so 2.675f, stored as 2.67499995...,
        // rounds to 2.67; trimByStrValue goes through "2.675" and gives 2.68.
        BigDecimal bigDecimal = new BigDecimal(decimal);
        bigDecimal = bigDecimal.setScale(newScale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.stripTrailingZeros().toPlainString();
    }

    public static String stripTrailingZeros(String decimal, int newScale) {
        // Float.valueOf throws on non-numeric text, unlike parse below.
        float val = Float.valueOf(decimal);
        return stripTrailingZeros(val, newScale);
    }

    public static float trim(float decimal) {
        return trim(decimal, 2);
    }

    public static float trim(String decimal) {
        float f = parse(decimal);
        return trim(f, 2);
    }

    public static float trim(String decimal, int scale) {
        // Works from the exact decimal text, so "2.675" rounds to 2.68; non-numeric text throws
        // NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(decimal);
        bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.stripTrailingZeros().floatValue();
    }

    public static float trim(float decimal, int newScale) {
        BigDecimal bigDecimal = new BigDecimal(decimal);
        bigDecimal = bigDecimal.setScale(newScale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.stripTrailingZeros().floatValue();
    }

    public static float trimByStrValue(float decimal, int newScale) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(decimal));
        bigDecimal = bigDecimal.setScale(newScale, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    /**
     * Invalid or null text gives 0, and the result is then rounded to two decimals: "3.456"
     * becomes 3.46.
     */
    public static float parse(String value) {
        float ret = 0;
        try {
            ret = Float.parseFloat(value);
        } catch (Exception e) {
        }
        return trim(ret);
    }

    public static int parseInt(String value) {
        int ret = 0;
        try {
            // Decimal text is rejected too, so "2.5" gives 0.
            ret = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String trim2Str(float decimal) {
        return trim2Str(decimal, 2);
    }

    public static String trim2Str(float decimal, int scale) {
        float val = trim(decimal, scale);
        // Float's toString keeps one decimal, so 12 comes back as "12.0", not "12".
        return val + "";
    }

    /**
     * 小数部分全为0时，去掉小数点及其后面的0
     */
    public static String subZeroAndDot(String str) {
        if (!TextUtils.isEmpty(str) && str.contains(".")) {
            String tempStr = str.substring(str.indexOf("."));
            if (!TextUtils.isEmpty(tempStr) && tempStr.contains(".")) {
                tempStr = tempStr.substring(tempStr.indexOf(".") + 1);
                if (!TextUtils.isEmpty(tempStr)) {
                    if(Double.parseDouble(tempStr) == 0){
                        str = str.substring(0,str.indexOf("."));
                    }
                }
            }
        }
        return str;
    }
    public static String subZeroAndDot(float value) {
        // The value is rounded to two decimals first, so 12.001f becomes "12.0" and then "12",
        // while 12.5f stays "12.5".
        String str = DecimalUtil.trim(value) + "";
        if (!TextUtils.isEmpty(str) && str.contains(".")) {
            String tempStr = str.substring(str.indexOf("."));
            if (!TextUtils.isEmpty(tempStr) && tempStr.contains(".")) {
                tempStr = tempStr.substring(tempStr.indexOf(".") + 1);
                if (!TextUtils.isEmpty(tempStr)) {
                    if(Double.parseDouble(tempStr) == 0){
                        str = str.substring(0,str.indexOf("."));
                    }
                }
            }
        }
        return str;
    }
}
