/*
 * Command holding one product's name, unit, unit price and weight.
 */
package com.ke51.displayer.bluetooth.ble.resultmodel;

public class CurActiveProInfoCmdModel extends BaseCmdModel {

    public float weight_pcs;
    public String name;
    public String unit;
    public float unit_price;

}
