/*
 * Decimal arithmetic on numeric strings. Each operation parses both operands as BigDecimal,
 * computes exactly, then converts the result to double and rounds it to two decimals by formatting
 * with "%.2f" and parsing back. For example, add("0.1", "0.2") gives exactly 0.3, which becomes
 * "0.30" and then 0.3 rather than 0.30000000000000004.
 */
package com.ke51.displayer.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Locale;

public class ArithUtil {
    //默认除法运算精度
    private static final int DEF_DIV_SCALE = 0;

    private ArithUtil() {

    }

    //提供精确的加法运算
    public static double add(String d1, String d2) {
        // Prefixing "" turns null into the text "null", which BigDecimal rejects with
        // NumberFormatException.
        BigDecimal b1 = new BigDecimal("" + d1);
        BigDecimal b2 = new BigDecimal("" + d2);
        return str2Double(double2Str(b1.add(b2).doubleValue()));
    }

    //提供精确的减法运算
    public static double subtract(String d1, String d2) {
        BigDecimal b1 = new BigDecimal("" + d1);
        BigDecimal b2 = new BigDecimal("" + d2);

        return str2Double(double2Str(b1.subtract(b2).doubleValue()));
    }

    //提供精确的乘法运算
    public static double multiply(String d1, String d2) {
        BigDecimal b1 = new BigDecimal("" + d1);
        BigDecimal b2 = new BigDecimal("" + d2);
        return str2Double(double2Str(b1.multiply(b2).doubleValue()));
    }

    //提供精规的除法运算
    public static double divide(String d1, String d2) {
        return divide(d1, d2, DEF_DIV_SCALE);
    }

    //提供精规的除法运算
    public static double divide(String d1, String d2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal("" + d1);
        BigDecimal b2 = new BigDecimal("" + d2);
        // The result is rounded twice, first to scale and then to two decimals, so a scale above 2
        // is effectively cut to 2. A zero divisor throws ArithmeticException.
        return str2Double(double2Str(b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue()));
    }

    //提供取余运算
    public static float divideAndRemainder(String d1, String d2) {
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        BigDecimal[] result = b1.divideAndRemainder(b2);
        // Only the remainder is returned, and its sign follows the dividend: ("-7", "3") gives -1.
        return result[1].floatValue();
    }

    public static double str2Double(String str) {
        return Double.parseDouble(str);
    }

    public static String double2Str(double param) {
        // Locale.US forces a '.' separator so that str2Double can parse the text back; in a comma
        // locale "%.2f" would give "0,30".
        return String.format(Locale.US, "%.2f", param);
    }

    /**
     * 小数部分全为0时，去掉小数点及其后面的0
     */
    public static String subZeroAndDot(String str) {
        // Drops the fraction only when its digits are all zero: "12.00" becomes "12", while
        // "12.50" and "12." come back unchanged.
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
