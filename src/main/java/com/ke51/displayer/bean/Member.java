/*
 * Serializable public-field holder for a member's card, contact, bonus and discount data; Order
 * stores one as its logged-in member.
 */
package com.ke51.displayer.bean;

import java.io.Serializable;

public class Member implements Serializable {
    public String name;
    public String password;
    public String vip_price_index;
    public float  bonus;
    public String card_no;
    public float  discount_rate;
    public int    count_card;
    public String tel;
    public String bt_no;
    public String wallet;
    public String allow_debt;
}
