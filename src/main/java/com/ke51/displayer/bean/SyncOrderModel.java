/*
 * Flattens an Order into a sync payload that toString() turns into JSON. Product lines are kept
 * only when they have both a product id and a category. A missing category is first looked up in
 * the cached Global.productMap. Only entries typed "支付" become payments, so discount entries are
 * left out of paylist. genNo() builds a timestamp-plus-device-code number independently of any
 * order.
 */
package com.ke51.displayer.bean;

import android.text.TextUtils;

import com.ke51.displayer.App;
import com.ke51.displayer.Global;
import com.ke51.displayer.util.DateUtil;
import com.ke51.displayer.util.DecimalUtil;
import com.ke51.displayer.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncOrderModel {

    public String no;
    public String serial_no;
    public String price;
    public String finish_time;

    public List<Pro> prolist = new ArrayList<>();
    public List<Pay> paylist = new ArrayList<>();

    public SyncOrderModel(Order order){
        this.no = order.getNo();
        for(OrderPro pro : order.prolist){
            Pro p = new Pro(pro);
            // fill a missing category from the cached product list
            if(TextUtils.isEmpty(p.category_id) && !TextUtils.isEmpty(p.product_id)){
                // The containsKey check and the null check together cover both an absent key and a
                // key mapped to null.
                if (Global.productMap.containsKey(p.product_id)) {
                    Product oldProduct = Global.productMap.get(p.product_id);
                    if(oldProduct != null)
                        p.category_id = oldProduct.category_id;
                }
            }

            // Lines still missing either id after the lookup are dropped entirely, not sent with
            // empty fields.
            if(TextUtils.isEmpty(p.category_id) || TextUtils.isEmpty(p.product_id))
                continue;

            prolist.add(p);
        }
        for (PayMethod payMethod : order.paymethod_list){
            // Discount entries typed "优惠" are skipped, so paylist holds only actual payments.
            if(!payMethod.type.equals("支付"))
                continue;
            paylist.add(new Pay(payMethod));
        }
        this.serial_no = order.getSerialNoInt() + "";
        // The price sent is the products' original total, before any discounts.
        this.price = order.getProOriginalPrice() + "";
        this.finish_time = order.finish_time;
    }

    public static String genNo(){
        // Builds a "yyyyMMddHHmmss" timestamp followed by the device code, so two calls on one
        // device within the same second give the same value.
        return DateUtil.date2String(new Date(), "yyyyMMddHHmmss") + App.getDeviceCode();
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * An inner class, so each Pay belongs to an enclosing SyncOrderModel. The price is converted
     * with DecimalUtil.trim2Str.
     */
    public class Pay {
        public String pay_method;
        public String price;
        public String pay_no;
        public Pay(PayMethod payMethod){
            this.pay_method = payMethod.name;
            this.price = DecimalUtil.trim2Str(payMethod.price);
            this.pay_no = payMethod.pay_no;
        }
    }

    public class Pro {
        public String name;
        public String product_id;
        public String category_id;
        public String price;
        public String num;
        public String discount;
        public Pro(OrderPro pro){
            this.name = pro.name;
            this.product_id = pro.proid;
            this.category_id = pro.cateId;
            this.price = DecimalUtil.trim2Str(pro.getOriginalPrice());
            // Quantity is formatted with a precision argument of 3, which keeps fractional
            // weights, while price uses the default precision.
            this.num = DecimalUtil.trim2Str(pro.num, 3);
            this.discount = pro.discount + "";
        }
    }
}
