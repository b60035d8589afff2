/*
 * Holds a QR code string with its pay type, trade number and amount.
 */
package com.ke51.displayer.bluetooth.ble.resultmodel;

public class ShowQrCodeCmdModel extends BaseCmdModel {

    public int pay_type;
    public String qr_code;
    public String trade_no;
    public float pay_money;
}
