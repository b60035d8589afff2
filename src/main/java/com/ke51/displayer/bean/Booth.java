/*
 * Public-field data holder describing a market booth and its rent.
 */
package com.ke51.displayer.bean;

public class Booth {
    public String id;
    public String market_id;
    public String no;
    public String address;
    public String name;
    public float  rent;
}
