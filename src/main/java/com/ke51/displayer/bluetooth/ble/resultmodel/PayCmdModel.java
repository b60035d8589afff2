/*
 * Plain field holder for a payment: pay type and amount, trade and scale numbers, product PLU,
 * name, unit, price and weight.
 */
package com.ke51.displayer.bluetooth.ble.resultmodel;

public class PayCmdModel extends BaseCmdModel {

    public int pay_type;
    public String trade_no;
    public String item_num;
    public String scale_num;
    public float pay_money;
    public long plu;
    public String name;
    public String unit;
    public float unit_price;
    public float weight_pcs;
    public String stall_num;
    public String trade_time;
}
