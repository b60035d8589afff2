/*
 * Public-field data holder for a merchant's profile, license and image links, with its Booth
 * nested as an object.
 */
package com.ke51.displayer.bean;

public class MerchantInfo {
    public String id;
    public String name;
    public String legal_name;
    public String phone;
    public String avgScore;
    public String market_name;
    public String license_no;
    public String license_url;
    public String logo_url;
    public String merchant_user_id;
    public String head_pic_url;
    public String no;
    public String theme;
    public Booth booth;
}
