/*
 * Represents one product line: unit price, quantity, a discount rate on a 0 to 10 scale where 10
 * means full price, and a gift flag. Constructors build lines from a Product or from Bluetooth
 * scale command models, and copy duplicates a line for Order.copy. The price helpers derive the
 * line's full, discounted and gift values, which Order sums and turns into payment entries.
 * setDiscountRate triggers that recount when OrderManager reports that it holds this line.
 */
package com.ke51.displayer.bean;

import com.ke51.displayer.bluetooth.ble.resultmodel.AddOrDelProCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.OrderProCmdModel;
import com.ke51.displayer.util.DecimalUtil;
import com.ke51.displayer.util.OrderManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderPro implements Serializable {
    public float  price;
    public float  original_price;
    public long   plu           = -1;//(plu编码秤商品专用，其他默认传-1)
    public String name          = "";
    public String bar_code;
    public float  num           = 1;
    public String remark        = "";
    public String cateId;
    private String mFlavor       = "";
    /**
     * A rate out of 10: 10 is full price and 8 charges 80%.
     */
    public float  discount      = 10f;
    public String proid;

    /**
     * "Y" marks a gift; isGift reads this field, not is_gift.
     */
    public String is_present = "N";
    public String is_gift    = "N";

    public String unit_name;
    public float  stock_num;
    private String label_print = "否";//打印标签
    /**
     * A non-zero value is cleared by Order.logoutMember, which then recounts.
     */
    public int vip_price_index;

    public String selected_flavor;

    public OrderPro() { }

    public OrderPro(Product product) {
        this.price = DecimalUtil.parse(product.price);
        // Quantity keeps 3 decimals for weighed goods, and a quantity of 0 from the product
        // becomes 1.
        this.num = DecimalUtil.trim(product.num, 3);
        this.num = this.num == 0 ? 1f : this.num;
        this.name = product.name;
        this.proid = product.id;
        this.cateId = product.category_id;
        this.unit_name = product.unit;
        this.bar_code = product.bar_code;
        discount = product.discount_rate;
        remark = product.remark;
    }

    public OrderPro(AddOrDelProCmdModel data) {
        this.price = DecimalUtil.trim(data.unit_price);
        this.num = DecimalUtil.trim(data.weight_pcs, 3);
        this.name = data.name;
        // The scale's plu also serves as proid.
        this.proid = "" + data.plu;
        this.unit_name = data.unit;
        this.plu = data.plu;
    }

    public OrderPro(OrderProCmdModel model) {
        this.price = DecimalUtil.trim(model.unit_price);
        this.num = DecimalUtil.trim(model.weight_pcs, 3);
        this.name = model.name;
        // Here proid takes the model's plu, while the plu field stays -1.
        this.proid = model.plu;
        this.unit_name = model.unit;
    }

    public boolean isGift() {
        return is_present.equals("Y");
    }

    /**
     * A gift never counts as discounted, so its value goes only to the gift sum.
     */
    public boolean discounted() {
        return discount < 10 && !isGift();
    }

    public String getName() {
        return name;
    }

    public String getNameForPrint() {
        String printName = name;
        // The gift prefix replaces the discount prefix, e.g. rate 8.5 shows "(8.5折)" before the
        // name unless the line is a gift.
        if (discounted())
            printName = "(" + discount + "折)" + name;
        if (isGift())
            printName = "(赠)" + name;
        return printName;
    }

    /**
     * Returns the current price field, trimmed, not original_price.
     */
    public float getOriginalPrice() {
        float price = DecimalUtil.trim(this.price);
        return price;
    }

    @Override
    public String toString() {
        return "OrderPro{" +
                ", name='" + name + '\'' +
                ", num=" + num +
                ", price=" + price +
                ", discount='" + discount + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    public OrderPro copy() {
        // plu, is_gift and selected_flavor keep their defaults in the copy.
        OrderPro orderPro = new OrderPro();
        orderPro.price = this.price;
        orderPro.original_price = this.original_price;
        orderPro.name = this.name;
        orderPro.num = this.num;
        orderPro.remark = this.remark;
        orderPro.is_present = this.is_present;
        orderPro.discount = this.discount;
        orderPro.stock_num = this.stock_num;
        orderPro.label_print = this.label_print;
        orderPro.cateId = this.cateId;
        orderPro.proid = this.proid;
        orderPro.unit_name = this.unit_name;
        orderPro.mFlavor = this.mFlavor;
        orderPro.vip_price_index = this.vip_price_index;
        orderPro.bar_code = this.bar_code;
        return orderPro;
    }

    public float getTotalPrice() {
        // Untrimmed price times quantity; Order trims the sum.
        return getOriginalPrice() * num;
    }

    /**
     * Exchange sort by numeric cateId on a new list, so the input is left unchanged; equal
     * categories may swap order, e.g. categories 2, 2, 1 end as 1 followed by the two 2s reversed.
     */
    public static ArrayList<OrderPro> sortProsByCate(ArrayList<OrderPro>
        products) {
        ArrayList<OrderPro> sortedPros = new ArrayList<>(products);
        for (int i = 0; i < sortedPros.size() - 1; i++) {
            for (int j = i + 1; j < sortedPros.size(); j++) {
                int catei = DecimalUtil.parseInt(sortedPros.get(i).cateId);
                int cateJ = DecimalUtil.parseInt(sortedPros.get(j).cateId);
                if (catei > cateJ) {
                    OrderPro temp = sortedPros.get(i);
                    sortedPros.set(i, sortedPros.get(j));
                    sortedPros.set(j, temp);
                }
            }
        }
        return sortedPros;
    }

    /**
     * A gift gives 0; otherwise the unit price times rate/10 is rounded, then multiplied by the
     * quantity, e.g. 12.0 at rate 8 for 2 units gives 9.6 × 2 = 19.2.
     */
    public float getRealPrice() {
        return DecimalUtil.trim(getSingleRealPrice() * num);
    }

    public float getSingleRealPrice() {
        float price = 0f;
        if (!isGift()) {
            price = getOriginalPrice();
            // A negative price counts as 0, so a line never adds a negative amount.
            if (price < 0) price = 0f;
            price = DecimalUtil.trim(discount * 0.1f * price);
        }
        return price;
    }

    public float getGiftPrice() {
        return isGift() ? DecimalUtil.trim(price * num) : 0f;
    }

    public float getDiscountedPrice() {
        float discountedPrice = 0f;
        if (discounted()) {
            float originalPrice = getOriginalPrice();
            if (originalPrice < 0) originalPrice = 0f;
            // The saving is (1 − rate/10) × price × quantity, e.g. rate 8 on 12.0 for 2 units
            // gives 4.8.
            discountedPrice = DecimalUtil.trim((1 - (discount * 0.1f)) * originalPrice * num);
        }
        return discountedPrice;
    }

    public float getDiscountRate() {
        return DecimalUtil.trim(discount);
    }

    public void setDiscountRate(float discount_rate) {
        // Ignores an unchanged rate and any rate of 1 or less or above 10, so 0.5 is dropped; an
        // accepted rate recounts the order's entries.
        if (this.discount == discount_rate) return;
        if (discount_rate <= 1f || discount_rate > 10f) return;
        this.discount = discount_rate;
        if (OrderManager.get().contains(this))
            OrderManager.get().getOrder().recountDiscountPrice();
    }

    public boolean isUnitOfWeight() {
        // Case-sensitive match against fixed unit names; unit_name must be non-null.
        return unit_name.equals("斤") || unit_name.equals("500g") || unit_name.equals
                ("500G") || unit_name.equals("两") || unit_name.equals("克") ||
                unit_name.equals("公斤") || unit_name.equals("G") || unit_name.equals("g") ||
                unit_name.equals("kg") || unit_name.equals("Kg") || unit_name.equals("KG");
    }

    public void addNum(float i) {
        num += i;
    }

    /**
     * Overloads rather than overrides Object.equals, so collections that call equals(Object)
     * ignore it; quantity is not compared.
     */
    public boolean equals(OrderPro orderPro) {
        return this.proid.equals(orderPro.proid) &&
                this.remark.equals(orderPro.remark) &&
                this.discount == orderPro.discount &&
                this.getStaffId().equals(orderPro.getStaffId()) &&
                this.isGift() == orderPro.isGift() &&
                this.price == orderPro.price;
    }

    /**
     * Removes the first line equal to this one with the same quantity, as a delete names it, and
     * returns that line; null when there is none.
     */
    public OrderPro removeFrom(List<OrderPro> lines) {
        for (OrderPro line : lines) {
            // line has static type OrderPro, so this overload applies; returning right after the
            // removal keeps the for-each from advancing past the change.
            if (line.equals(this) && line.num == num) {
                lines.remove(line);
                return line;
            }
        }
        return null;
    }

    public void trans(OrderPro extra_orderpro) {
        // Takes the rate, which is subject to setDiscountRate's range check, and the gift flag
        // from the other line.
        setDiscountRate(extra_orderpro.discount);
        is_present = extra_orderpro.is_present;
    }

    public boolean isUndiscount() {
        // Always false, so Order.discount never skips a line for this reason.
        return false;
    }

    public String getStaffId() {
        // Always empty, so equals never tells lines apart by staff.
        return "";
    }
}
