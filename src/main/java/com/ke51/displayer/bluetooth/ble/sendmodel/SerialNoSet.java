/*
 * Command 9 message with two strings; the constructor replaces both "0" defaults, even with null.
 */
package com.ke51.displayer.bluetooth.ble.sendmodel;

public class SerialNoSet extends BaseSendModel
{
    public String cBranch_No = "0";
    public String cPOSId = "0";

    public SerialNoSet(String groupNum, String posNum) {
        this.cBranch_No = groupNum;
        this.cPOSId = posNum;
    }

    @Override
    int assignCmd() {
        return 9;
    }
}
