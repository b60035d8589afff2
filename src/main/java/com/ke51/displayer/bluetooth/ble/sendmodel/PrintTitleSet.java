/*
 * Command 8 message with a print flag, an alignment flag, a further flag and text; the constructor
 * sets only the print flag, "1" or "0", and the text.
 */
package com.ke51.displayer.bluetooth.ble.sendmodel;

public class PrintTitleSet extends BaseSendModel
{
    public String TicFlg = "1";  //是否打印
    public String AliagnFlg = "0";  //是否居中对齐
    public String PrtFlg="0";
    public String PrtData = "";

    @Override
    int assignCmd() {
        return 8;
    }

    public PrintTitleSet(boolean isPrint, String content) {
        this.TicFlg = isPrint ? "1":"0";
        this.PrtData = content;
    }
}
