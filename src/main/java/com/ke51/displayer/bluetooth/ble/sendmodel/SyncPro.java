/*
 * Command 7 message built from a Product: name, unit, parsed price, the product id as PLU, and
 * plu_type "0" for weighed products, "1" otherwise.
 */
package com.ke51.displayer.bluetooth.ble.sendmodel;

import com.ke51.displayer.bean.Product;
import com.ke51.displayer.util.DecimalUtil;

public class SyncPro extends BaseSendModel
{
    @Override
    int assignCmd() {
        return 7;
    }

    public SyncPro(Product pro) {
        this.name = pro.name;
        this.unit = pro.unit;
        this.price = DecimalUtil.parse(pro.price);
        this.plu_type = pro.isUnitOfWeight() ? "0" : "1";
        this.PLU = pro.id;
    }

    /**
     * Field initializers run before the constructor body despite being declared after it, so the
     * constructor's assignments replace these defaults; mem_price and min_price stay 0.
     */
    public String unit = "份";
    public String plu_type = "1";
    public String PLU = "";
    public String name;
    public double price;
    public String discount = "1";
    public double mem_price;
    public double min_price;
    public String change_price = "1";
    public String self_code = "";

}
