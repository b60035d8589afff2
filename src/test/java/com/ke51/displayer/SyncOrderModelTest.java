/*
 * Checks how SyncOrderModel converts an Order. Lines with no product id are dropped, as are lines
 * with no category that Global.productMap can't supply. Discount payments are left out of paylist,
 * and price still totals every line of the order.
 */
package com.ke51.displayer;

import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bean.OrderPro;
import com.ke51.displayer.bean.PayMethod;
import com.ke51.displayer.bean.Product;
import com.ke51.displayer.bean.SyncOrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SyncOrderModelTest {

    private static OrderPro line(String productId, String categoryId) {
        OrderPro pro = new OrderPro();
        pro.proid = productId;
        pro.cateId = categoryId;
        pro.price = 2.5f;
        pro.num = 2;
        return pro;
    }

    @Test
    public void linesWithoutProductOrCategoryAreDroppedAndOnlyPaymentsAreSent() {
        Product known = new Product();
        known.id = "p02";
        known.category_id = "7";
        // p02's line has no category, so the model takes "7" from this map entry. p03 has no
        // entry, so its line is dropped.
        Global.productMap.put("p02", known);
        Order order = new Order();
        order.setNo("T-1");
        order.prolist.add(line("p01", "1"));
        order.prolist.add(line("p02", null));
        order.prolist.add(line("p03", null));
        order.prolist.add(line(null, "1"));
        // The discount payment comes from newDiscountPayMethod, and it is the one that must not
        // reach paylist.
        order.paymethod_list.add(new PayMethod("现金", 10f));
        order.paymethod_list.add(PayMethod.newDiscountPayMethod(5f));

        SyncOrderModel model = new SyncOrderModel(order);
        assertEquals(2, model.prolist.size());
        assertEquals("7", model.prolist.get(1).category_id);
        assertEquals(1, model.paylist.size());
        assertEquals("现金", model.paylist.get(0).pay_method);
        // 2.5 × 2 is 5 per line, and all four lines give 20.0, dropped lines included. The two
        // kept lines alone would give only 10.
        assertEquals("20.0", model.price);
    }
}
