/*
 * Serializes a command object to JSON and frames it as "!", the zero-padded four-digit length, the
 * command number, the JSON and CRLF; an oversize result becomes an empty string.
 */
package com.ke51.displayer.bluetooth.ble.sendmodel;

import com.ke51.displayer.util.JsonUtil;

public abstract class BaseSendModel
{
    public int cmd;

    public BaseSendModel() {
        // assignCmd is called from this constructor before subclass field initializers run, so
        // implementations must return a constant rather than read their own fields.
        this.cmd = assignCmd();
    }

    abstract int assignCmd();

    public String toCmdString(){
        String result = "";
        String content = JsonUtil.toJson(this);
        int length = content.length() + 6; //加上包头包尾

        if (length > 9999) {
            //超过最大值，直接丢弃。对端4位标识。
            return result;
        }

        //不够4位，补0。
        int zeroSize = 4 - ("" + length).length();
        String tmp = "!";
        for (int i = 0; i < zeroSize; i++) {
            tmp += "0";
        }
        result = tmp + length + cmd;
        result += content;
        result += "\r\n";  //包尾
        return result;
    }
}
