/*
 * Plain field holder for an ordered product: category, counts, serial number, PLU, price, weight,
 * pay type and trade data, with counts and PLU as strings.
 */
package com.ke51.displayer.bluetooth.ble.resultmodel;

public class OrderProCmdModel extends BaseCmdModel {

    public String cate_id;
    public String total_num;
    public String cur_num;
    public String item_num;
    public String serial_no;
    public String plu;
    public String name;
    public String unit;
    public float unit_price;
    public float weight_pcs;
    public int pay_type;
    public String trade_no;
    public String trade_time;
}
