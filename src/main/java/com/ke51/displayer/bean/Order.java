/*
 * Models one order as product lines in prolist and payment entries in paymethod_list, with prices
 * computed from them on demand rather than stored. Totals sum OrderPro prices, while the paid
 * amount sums every PayMethod price, so entries typed "优惠" count as paid just as entries typed
 * "支付" do. The discount, cancel and logout methods then call recountDiscountPrice, which updates,
 * drops or adds the discount and gift entries so they follow the lines. Sums pass through
 * DecimalUtil.trim before they are returned.
 */
package com.ke51.displayer.bean;

import android.text.TextUtils;

import com.ke51.displayer.util.DateUtil;
import com.ke51.displayer.util.DecimalUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Order {
    public int                   id;
    /**
     * Empty until getNo generates a number lazily; clear resets it so the next getNo makes a new
     * one.
     */
    private String               no              = "";
    /**
     * -1 means no serial number has been set; clear restores it.
     */
    private int                  serial_no       = -1;
    public  ArrayList<OrderPro>  prolist         = new ArrayList<>();
    /**
     * Holds both real payments and generated discount, gift and rounding entries.
     */
    public ArrayList<PayMethod> paymethod_list = new ArrayList<>();

    public String remark = "";
    public float  change_price; // 实收(收钱）
    public float  trade_bonus; // 积分换购
    public  Member mMember;
    public  String create_time    = "";
    public  String finish_time    = "";
    public  String type           = "客单";

    /**
     * Sums only entries typed "优惠", e.g. entries of 3.0 and 1.5 typed "优惠" plus 10.0 typed "支付"
     * give 4.5.
     */
    public float getDiscountsPrice() {
        float discount_price = 0f;
        for (PayMethod pay : paymethod_list) {
            if (pay.type.equals("优惠")) {
                discount_price += pay.price;
            }
        }
        return DecimalUtil.trim(discount_price);
    }

    /**
     * Counts every entry whatever its type, so a discount entry lowers the unpaid amount the same
     * way a payment does.
     */
    public float getPaidPrice() {
        float have_paid_price = 0f;
        for (PayMethod pay : paymethod_list) {
            have_paid_price += pay.price;
        }
        return DecimalUtil.trim(have_paid_price);
    }

    /**
     * Uses the undiscounted line totals, e.g. lines worth 20.0 with 15.0 paid and a 2.0 discount
     * entry leave 3.0 unpaid.
     */
    public float getUnpaidPrice() {
        float totalPrice = getTotalPrice();
        float paidPrice = getPaidPrice();
        return DecimalUtil.trim(totalPrice - paidPrice);
    }

    public float getPayTypePrice() {
        float payPrice = 0f;
        for (PayMethod pay : paymethod_list) {
            if (pay.type.equals("支付")) {
                payPrice += pay.price;
            }
        }
        return DecimalUtil.trim(payPrice);
    }

    /**
     * Takes only the first entry named "抹零" and typed "优惠", or 0 when there is none.
     */
    public float getFractionPrice() {
        float fractionPrice = 0;
        for (PayMethod pay : paymethod_list) {
            if (pay.name.equals("抹零") && pay.type.equals("优惠")) {
                fractionPrice = DecimalUtil.trim(pay.price);
                break;
            }
        }
        return fractionPrice;
    }

    /**
     * The total before any discount: price times quantity for each line.
     */
    public float getTotalPrice() {
        return getProOriginalPrice();
    }

    public float getTotalRealPrice() {
        return DecimalUtil.trim(getProRealPrice());
    }

    /**
     * Gift lines add 0 here through getRealPrice.
     */
    public float getProRealPrice() {
        float totalPrice = 0f;
        for (OrderPro orderPro : prolist) {
            totalPrice += orderPro.getRealPrice();
        }
        return DecimalUtil.trim(totalPrice);
    }

    public float getProOriginalPrice() {
        float totalPrice = 0f;
        for (OrderPro orderPro : prolist) {
            totalPrice += orderPro.getTotalPrice();
        }
        return DecimalUtil.trim(totalPrice);
    }

    public void discount(float discout_rate) {
        discount(discout_rate, false);
    }

    /**
     * A line is changed when it is neither discounted nor undiscountable, or on every line when
     * force is true.
     */
    public void discount(float discount_rate, boolean force) {
        for (OrderPro orderPro : prolist) {
            //没打折
            if (!orderPro.discounted() && !orderPro.isUndiscount() || force) {
                // Only rates above 10 rewrite price, resetting it to original_price and scaling
                // it, e.g. 12 on 50.0 gives 60.0; other rates only set the discount field, which
                // the price helpers apply.
                if (discount_rate > 10) {
                    orderPro.price = orderPro.original_price;
                    // 用户输入进来的折扣是10%的，这里换算成 1 的比率
                    orderPro.price = DecimalUtil.trim(discount_rate * 0.1f * orderPro.price);
                }
                orderPro.discount = discount_rate;
            }
        }
        // Rebuilds the discount and gift entries from the new line rates.
        recountDiscountPrice();
    }

    /**
     * Works in three steps: sum the discount savings and gift values of the lines, update or drop
     * the existing generated entries, then append any that are missing.
     */
    public void recountDiscountPrice() {
        float discount_price = 0f;
        float gift_price = 0f;
        float vip_price = 0f;
        for (OrderPro orderPro : prolist) {
            // A gift line adds its full value to the gift sum and never to the discount sum.
            if (orderPro.isGift()) {
                gift_price += orderPro.getGiftPrice();
            } else {
                discount_price += orderPro.getDiscountedPrice();
            }
        }

        boolean discount_contain = false;
        boolean gift_contain = false;
        boolean vip_contain = false;

        Iterator<PayMethod> iterator = paymethod_list.iterator();
        // The iterator allows removal while scanning; an entry whose sum is 0 is dropped, e.g.
        // after cancelDiscount sets every rate to 10.
        while (iterator.hasNext()) {
            PayMethod pay = iterator.next();
            if (pay.isDiscount()) {
                if (discount_price > 0) {
                    pay.price = discount_price;
                    discount_contain = true;
                } else
                    iterator.remove();
            } else if (pay.isPresent()) {
                if (gift_price > 0) {
                    pay.price = DecimalUtil.trim(gift_price);
                    gift_contain = true;
                } else
                    iterator.remove();
            } else if (pay.isVipPrice()) {
                if (vip_price > 0) {
                    pay.price = DecimalUtil.trim(vip_price);
                    vip_contain = true;
                } else
                    iterator.remove();
            }
        }

        // Added only when the scan found no entry to update and there is a saving.
        if (!discount_contain && discount_price > 0)
            paymethod_list.add(PayMethod.newDiscountPayMethod(discount_price));
        if (!gift_contain && gift_price > 0) {
            paymethod_list.add(PayMethod.newPresentPayMethod(DecimalUtil.trim(gift_price), ""));
            if (!vip_contain && vip_price != 0)
                paymethod_list.add(PayMethod.newVipPricePayMethod(DecimalUtil.trim
                        (vip_price)));
        }
    }

    /**
     * Adds to an existing rounding entry named "抹零" and typed "支付", e.g. 0.3 then 0.2 leaves 0.5;
     * with set true the amount is replaced instead.
     */
    public void fraction(float fractionPrice) {
        fraction(fractionPrice, false);
    }

    public void fraction(float fractionPrice, boolean set) {
        boolean fractionContain = false;

        for (PayMethod pay : paymethod_list) {
            if (pay.name.equals("抹零")
                    && pay.type.equals("支付")) {
                fractionContain = true;

                // A zero amount removes the entry; the break right after means the for-each never
                // advances its iterator past the change.
                if (fractionPrice == 0f) paymethod_list.remove(pay);
                else {
                    if (set) pay.price = DecimalUtil.trim(fractionPrice);
                    else pay.price = DecimalUtil.trim(pay.price + fractionPrice);
                }
                break;
            }
        }

        // A new entry is created only when none existed and the amount is not zero.
        if (!fractionContain && fractionPrice != 0f) paymethod_list.add
                (PayMethod.newCleanFractionPayMethod(fractionPrice));
    }

    /**
     * Rate 10 means no discount, since discounted() requires less than 10, so the recount then
     * drops the discount entry.
     */
    public void cancelDiscount() {
        Iterator<OrderPro> iterator = prolist.iterator();
        while (iterator.hasNext()) {
            iterator.next().discount = 10f;
        }
        recountDiscountPrice();
    }

    /**
     * Clears is_present, because isGift reads that field.
     */
    public void cancelGift() {
        for (OrderPro orderPro : prolist) {
            if (orderPro.isGift()) {
                orderPro.is_present = "N";
            }
        }
        recountDiscountPrice();
    }

    /**
     * A null member is ignored, so this never logs the current member out; logoutMember does that.
     */
    public void loginMember(Member mCurrentMember) {
        if (mCurrentMember != null) this.mMember = mCurrentMember;
    }

    /**
     * Resets each line's vip_price_index to 0 and recounts only if some line had one.
     */
    public void logoutMember() {
        this.mMember = null;
        boolean isvip = false;
        for (OrderPro orderPro : prolist) {
            if (orderPro.vip_price_index != 0) {
                isvip = true;
                orderPro.vip_price_index = 0;
            }
        }
        if (isvip) recountDiscountPrice();
    }

    public boolean isLogined() {
        return mMember != null;
    }

    /**
     * Matches by name alone, ignoring type.
     */
    public boolean containPay(String s) {
        for (PayMethod pm : paymethod_list) {
            if (pm.name.equals(s)) return true;
        }
        return false;
    }

    /**
     * Removes only the first entry with that name and reports whether one was found.
     */
    public boolean removePay(String ps) {
        Iterator<PayMethod> iterator = paymethod_list.iterator();
        while (iterator.hasNext()) {
            PayMethod pm = iterator.next();
            if (pm.name.equals(ps)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Exact float equality of trimmed sums: the paid amount, discount entries included, must equal
     * the undiscounted total, and an order with no lines or no entries is never paid up.
     */
    public boolean isPayup() {
        if (prolist.size() == 0 || paymethod_list.size() == 0) {
            return false;
        }
        float paidPrice = getPaidPrice();
        float totalPrice = getTotalPrice();
        return paidPrice == totalPrice;
    }


    public void addPay(ArrayList<PayMethod> list) {
        for (PayMethod pay : list) {
            addPay(pay);
        }
    }


    public void addPay(PayMethod... methods) {
        for (PayMethod pay : methods) {
            addPay(pay);
        }
    }

    /**
     * A non-overlapping entry merges into an existing one with the same name and type by adding
     * its price, e.g. two 5.0 entries become one 10.0 entry; overlapping entries are always
     * appended.
     */
    public void addPay(PayMethod payMethod) {
        if (!payMethod.overlap()) {
            for (PayMethod mPM : paymethod_list) {
                if (mPM.name.equals(payMethod.name) && mPM.type.equals(payMethod.type)) {
                    mPM.price += payMethod.price;
                    return;
                }
            }
        }
        paymethod_list.add(payMethod);
    }

    /**
     * Lines and entries are copied through their own copy methods, while the member is shared by
     * reference; the copy's id and trade_bonus keep their defaults.
     */
    public Order copy() {
        Order order = new Order();
        order.no = no;
        order.serial_no = serial_no;
        for (OrderPro orderPro : prolist) {
            order.prolist.add(orderPro.copy());
        }
        for (PayMethod pay : paymethod_list) {
            order.paymethod_list.add(pay.copy());
        }
        order.change_price = change_price;
        order.remark = remark;
        order.mMember = mMember;
        order.create_time = create_time;
        order.finish_time = finish_time;
        order.type = type;
        return order;
    }

    /**
     * Sums quantities, so weighed lines add fractions, e.g. 1.5 plus 2 gives 3.5.
     */
    public float getProCount() {
        float count = 0f;
        for (OrderPro orderPro : prolist) {
            count += orderPro.num;
        }
        return DecimalUtil.trim(count);
    }

    /**
     * Generates and stores a number on first use, so repeated calls return the same value until
     * clear or setNo changes it.
     */
    public String getNo() {
        if (TextUtils.isEmpty(no)) {
            no = genOrderNo();
        }
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getSerialNoInt() {
        if (serial_no == -1) {
        }
        return serial_no;
    }

    public void setSerialNo(int serialNo) {
        this.serial_no = serialNo;
    }

    /**
     * Resets the order for reuse; id, type and trade_bonus are left as they were.
     */
    public void clear() {
        prolist.clear();
        paymethod_list.clear();
        mMember = null;
        no = "";
        change_price = 0f;
        remark = "";
        serial_no = -1;
        finish_time = "";
        create_time = "";
    }

    /**
     * Reads deduct_bonus from the entry that getBonusTradePay finds, or 0 when there is none.
     */
    public float getBonusTrade() {
        PayMethod payMethod = getBonusTradePay();
        return payMethod != null ? payMethod.deduct_bonus : 0f;
    }

    /**
     * Finds the first entry named "积分换购" and typed "优惠", or null.
     */
    public PayMethod getBonusTradePay() {
        for (PayMethod pay : paymethod_list) {
            if (pay.name.equals("积分换购") && pay.type.equals("优惠")) {
                return pay;
            }
        }
        return null;
    }

    //生成订单编号
    private String genOrderNo() {
        // Produces "B1", then the current time as yyyyMMddHHmmss, then five random digits, e.g. a
        // 14-digit timestamp with digits 40719 gives a 21-character number.
        String strTable = "1234567890";
        int len = strTable.length();
        // there must be 2 digits at least
        boolean bDone = true;
        String orderNo;
        do {
            orderNo = "";
            int count = 0;
            for (int i = 0; i < 5; i++) {
                double dblR = Math.random() * len;
                // random() is below 1, so the floor of it times 10 is an index from 0 to 9.
                int intR = (int) Math.floor(dblR);
                char c = strTable.charAt(intR);
                if (('0' <= c) && (c <= '9')) {
                    count++;
                }
                orderNo += strTable.charAt(intR);
            }
            // Every table character is a digit, so count always reaches 5 and the loop ends after
            // one pass.
            if (count >= 2) {
                bDone = false;
            }
        } while (bDone);
        String prefix = "B1";
        return prefix + DateUtil.date2String(new Date(), "yyyyMMddHHmmss") + orderNo;
    }
}
