/*
 * A serializable product record whose price, cost and ids are kept as strings. It offers two
 * partial copies and a check for units of weight.
 */
package com.ke51.displayer.bean;

import java.io.Serializable;

public class Product implements Serializable {

    public String id;
    public String category_id;
    public String name = "";
    public float num;
    public String price = "";
    public String unit = "";
    public String bar_code = "";
    public String pic_url= "";
    public String cost;
    public String qualified = "";
    public String remark;
    /**
     * Defaults to 10. Neither copy method carries it over, so copies get 10 again.
     */
    public float discount_rate = 10;

    /**
     * Prefixes " -" to the name, so "Tea" becomes " -Tea". Like copy(), it drops pic_url, cost,
     * qualified and remark.
     */
    public Product copyForPrint(){
        Product p = new Product();
        p.name = " -"+name;
        p.num = num;
        p.unit = unit;
        p.price = price;
        p.category_id = category_id;
        p.bar_code = bar_code;
        p.id = id;
        return p;
    }

    public Product copy(){
        Product p = new Product();
        p.name = name;
        p.num = num;
        p.price = price;
        p.category_id = category_id;
        p.id = id;
        p.unit = unit;
        p.bar_code = bar_code;
        return p;
    }

    /**
     * Uses an exact, case-sensitive match against a fixed list, so "kg" and "Kg" match while "kG"
     * does not.
     */
    public boolean isUnitOfWeight(){
        return unit.equals("斤") || unit.equals("500g") || unit.equals("500G") ||
                unit.equals("两") || unit.equals("克") || unit.equals("公斤") ||
                unit.equals("G") || unit.equals("g") || unit.equals("kg") ||
                unit.equals("Kg") || unit.equals("KG");
    }
}
