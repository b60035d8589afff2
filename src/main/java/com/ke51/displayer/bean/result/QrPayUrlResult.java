/*
 * Response holding a QR code string, a custom flag and a second QR code.
 */
package com.ke51.displayer.bean.result;

public class QrPayUrlResult extends BaseResult {

    public Result result;

    public class Result{
        public String qrcode;
        public boolean custom;
        public String qrcode_two;
    }
}
