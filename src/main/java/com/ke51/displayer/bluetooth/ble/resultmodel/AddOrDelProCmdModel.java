/*
 * Plain field holder extending the user and cmd base with one order line: list index, trade and
 * scale numbers, prices, weight, refund and delete flags.
 */
package com.ke51.displayer.bluetooth.ble.resultmodel;

public class AddOrDelProCmdModel extends BaseCmdModel {

    public int list_index;
    public String trade_no;
    public String item_num;
    public String scale_num;
    public float unit_price;
    public float tot_price;
    public float weight_pcs;
    public String stall_num;
    public int is_refund;
    public String trade_time;
    public String unit;
    public long plu;
    public String name;
    public int is_delete; //0 1

}
