/*
 * Computes the MD5 digest of a string as hex text. Each byte becomes two lowercase hex digits,
 * giving 32 characters. is16 keeps the middle 16, characters 8 to 23, and the result can be
 * uppercased.
 */
package com.ke51.displayer.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5编码工具
 *
 */
public class MD5 {
    private static final String TAG = MD5.class.getName();

    /**
     * 获取MD5加密掩码
     *
     * @param params            编码内容
     * @param is16              是否16位MD5加密
     * @param upperCaseAtResult MD5加密结果中大小写，true：大写  false：小写
     */
    public static String md5(String params, boolean is16, boolean upperCaseAtResult) {
        String ret = null;
        try {
            StringBuffer buffer = new StringBuffer();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = digest.digest(params.getBytes());
            int i;
            for (byte aByte : bytes) {
                // Masking turns the signed byte into 0 to 255, so -1 becomes 255 and then "ff".
                // Values below 0x10 get a leading 0, so 10 becomes "0a".
                i = aByte & 0xFF;
                if (i < 0x10) {
                    buffer.append(0);
                }
                buffer.append(Integer.toHexString(i));
            }
            ret = buffer.toString();
            if (is16 && !TextUtils.isEmpty(ret) && ret.length() > 24) {
                ret = ret.substring(8, 24);
            }

            if (upperCaseAtResult && !TextUtils.isEmpty(ret))
                ret = ret.toUpperCase();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns null only when the MD5 algorithm is unavailable.
        return ret;
    }

    /**
     * 获取32位MD5加密，默认小写
     */
    public static String md5(String params) {
        return md5(params, false, false);
    }

}
