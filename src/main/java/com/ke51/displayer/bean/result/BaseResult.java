/*
 * Common response base holding a string error code, a message and a pay number, with status checks
 * and JSON toString.
 */
package com.ke51.displayer.bean.result;

import android.text.TextUtils;

import com.ke51.displayer.util.JsonUtil;

import java.io.Serializable;

public class BaseResult implements Serializable {

    /**
     * 0成功, 2需要查询
     */
    public String errcode;

    public String errmsg;

    public String pay_no;

    /**
     * The int code is stored as text, so 2 becomes "2" and needQuery() then returns true.
     */
    public BaseResult(int errCode, String errMsg){
        this.errcode = errCode + "";
        this.errmsg = errMsg;
    }

    public BaseResult(){
    }

    /**
     * Compares text, not numbers, so a code of "00" does not count as success.
     */
    public boolean isSucceed(){
        return !TextUtils.isEmpty(errcode) && errcode.equals("0");
    }

    public boolean needQuery(){
        return !TextUtils.isEmpty(errcode) && errcode.equals("2");
    }

    @Override
    public String toString() {
        // If JSON conversion throws, it falls back to Object's default toString.
        try{
            return JsonUtil.toJson(this);
        }catch (Exception e){
            return super.toString();
        }
    }
}
