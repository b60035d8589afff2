/*
 * An ORMLite-persisted record of one payment or discount entry on an order, linked to its Order
 * through a foreign column. The static factories build the fixed kinds of entry. Each factory sets
 * the entry's name and a type of "支付" for payments or "优惠" for discounts, and stamps create_time
 * with the current time. Some factories reuse order_no to carry a quantity, a user or a number.
 * The boolean predicates classify an entry by matching its name, and most also match its type;
 * deletable() and overlap() combine these checks.
 */
package com.ke51.displayer.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ke51.displayer.util.DecimalUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

@DatabaseTable
public class PayMethod implements Serializable {
    /**
     * generatedId makes the database assign id on insert, so a new instance keeps id 0 until it is
     * saved.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;
    /**
     * Defaults to "支付". The discount factories switch it to "优惠", and SyncOrderModel keeps only
     * entries whose type is "支付".
     */
    @DatabaseField
    public String type="支付";
    @DatabaseField
    public float price;
    @DatabaseField
    public String pay_no = "";
    /**
     * Formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone when the object is
     * constructed.
     */
    @DatabaseField
    public String create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    @DatabaseField
    public float fee;
    @DatabaseField
    public String auth_code;
    @DatabaseField
    public String order_no;
    @DatabaseField
    public String state;
    @DatabaseField
    public float fee_back_price;
    @DatabaseField
    public String card_no = "";
    @DatabaseField
    public String openid;
    @DatabaseField
    public float deduct_bonus;
    @DatabaseField
    public int deduct_unit_num;
    @DatabaseField
    public String sn;

    public String pay_json = "";

    /**
     * foreign = true makes ORMLite store only the order's id column in this row, not the whole
     * Order.
     */
    @DatabaseField(foreign = true)
    public Order order;

    public PayMethod() {
    }

    /**
     * mark becomes the display name, and the entry is always typed as a payment.
     */
    public PayMethod(String mark, float price){
        this.name = mark;
        this.type = "支付";
        this.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        this.price = price;
    }

    public static PayMethod newCleanFractionPayMethod(float price){
        PayMethod payMethod = new PayMethod();
        payMethod.name = "抹零";
        payMethod.type = "支付";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        return payMethod;
    }

    public static PayMethod newCouponsPayMethod(float price){
        PayMethod payMethod = new PayMethod();
        payMethod.name = "优惠券";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        return payMethod;
    }

    public static PayMethod newDiscountPayMethod(float price){
        PayMethod payMethod = new PayMethod();
        payMethod.name = "打折";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        return payMethod;
    }

    /**
     * The quantity has no field of its own, so it is carried in order_no.
     */
    public static PayMethod newPresentPayMethod(float price, String quantity){
        PayMethod payMethod = new PayMethod();
        payMethod.name = "赠送";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        payMethod.order_no = quantity;
        return payMethod;
    }

    public static PayMethod newVipPricePayMethod(float price){
        PayMethod payMethod = new PayMethod();
        payMethod.name = "会员价优惠";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        return payMethod;
    }


    /**
     * The user string is kept in order_no, so order_no holds a user here rather than an order
     * number.
     */
    public static PayMethod newDebtPayMethod(float price, String user){
        PayMethod payMethod = new PayMethod();
        payMethod.name = "会员挂账";
        payMethod.type = "支付";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        payMethod.order_no = user;
        return payMethod;
    }

    /**
     * no goes to order_no and cardno goes to card_no; the deduct values record how many points
     * were spent and in what unit count.
     */
    public static PayMethod newBonusPayMethod(float price, String no, String cardno, float deduct_bonus, int deduct_unit_num){
        PayMethod payMethod = new PayMethod();
        payMethod.name = "积分抵扣";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        payMethod.order_no = no;
        payMethod.card_no = cardno;
        payMethod.deduct_bonus = deduct_bonus;
        payMethod.deduct_unit_num = deduct_unit_num;
        return payMethod;
    }

    /**
     * The copy leaves id at 0 and order at null. It omits order_no, state, card_no, openid, the
     * deduct fields and pay_json. fee and fee_back_price pass through DecimalUtil.trim.
     */
    public PayMethod copy(){
        PayMethod payMethod = new PayMethod();
        payMethod.price = this.price;
        payMethod.name = this.name;
        payMethod.type = this.type;
        payMethod.create_time = this.create_time;
        payMethod.fee = DecimalUtil.trim(this.fee);
        payMethod.auth_code = this.auth_code;
        payMethod.pay_no = this.pay_no;
        payMethod.fee_back_price = DecimalUtil.trim(this.fee_back_price);
        payMethod.sn = sn;
        return payMethod;
    }

    /**
     * Builds "P" + serial + a 14-digit timestamp + a random number. nextInt(8999) gives 0..8998,
     * so after adding 1000 the suffix is always four digits, from 1000 to 9998. A null serial
     * becomes empty, and a serial of "12" yields "P12" + timestamp + a suffix such as 4521.
     */
    public static String genPayNo(String serial_no){
        String mSerial_no = serial_no == null ? "" : serial_no;
        Random rand = new Random();
        int n = rand.nextInt(8999) + 1000;
        return "P" + mSerial_no + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + n;
    }

    /**
     * Returns false for an empty name, for the five fixed account or online payment names, and for
     * discount, present and VIP-price entries. "抹零", "优惠券" and "积分抵扣" entries stay deletable.
     */
    public boolean deletable() {
        return !TextUtils.isEmpty(name)
                && !name.equals("微信支付")
                && !name.equals("支付宝支付")
                && !name.equals("余额支付")
                && !name.equals("会员挂账")
                && !name.equals("商米支付")
                && !isDiscount()
                && !isPresent()
                && !isVipPrice();
    }

    /**
     * True for exactly the five names that deletable() rejects by name; the type is not checked.
     */
    public boolean overlap(){
        return !TextUtils.isEmpty(name)
                && (name.equals("微信支付")
                || name.equals("支付宝支付")
                || name.equals("余额支付")
                || name.equals("会员挂账")
                || name.equals("商米支付"));
    }

    /**
     * These predicates require both the name and the type, so a "打折" entry typed "支付" is not
     * treated as a discount.
     */
    public boolean isDiscount(){
        return !TextUtils.isEmpty(name) && name.equals("打折") && type.equals("优惠");
    }

    public boolean isPresent(){
        return !TextUtils.isEmpty(name) && name.equals("赠送") && type.equals("优惠");
    }

    public boolean isVipPrice(){
        return !TextUtils.isEmpty(name) && name.equals("会员价优惠") && type.equals("优惠");
    }

    public boolean isDeduct(){
        return !TextUtils.isEmpty(name) && name.equals("积分抵扣") && type.equals("优惠");
    }

    /**
     * Matches only a payment-typed entry named "刷脸支付"; no factory in this class builds one.
     */
    public boolean isFacePay(){
        return !TextUtils.isEmpty(name) && name.equals("刷脸支付") && type.equals("支付");
    }

    public static class ExtraData {
    }
}
