/*
 * An order is finished through the task queue against the server from Harness, and the test checks
 * the fields uploaded. With the server address pointed at a closed port, the next order is kept in
 * Global.offlineOrderList. Restoring the address and running SyncOfflineOrderTask sends it again.
 * Counts are taken relative to the server's earlier orders, since Harness keeps one server for the
 * whole run.
 */
package com.ke51.displayer;

import com.google.gson.JsonObject;
import com.ke51.displayer.bean.OfflineOrder;
import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bean.OrderPro;
import com.ke51.displayer.bean.PayMethod;
import com.ke51.displayer.bean.Product;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.stubs.ServerStub;
import com.ke51.displayer.task.OrderFinishTask;
import com.ke51.displayer.task.SyncOfflineOrderTask;
import com.ke51.displayer.task.TaskManager;
import com.ke51.displayer.task.initShopDataTask;
import com.ke51.displayer.util.SPUtils;
import com.ke51.displayer.util.ShopInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderUploadTest {

    /**
     * 6.5×2 = 13 matches the single payment, so the order is fully paid.
     */
    private static Order order(String no) {
        Product apple = new Product();
        apple.id = "p01";
        apple.category_id = "1";
        apple.name = "苹果";
        apple.price = "6.5";
        apple.num = 2;
        Order order = new Order();
        order.setNo(no);
        order.prolist.add(new OrderPro(apple));
        order.paymethod_list.add(new PayMethod("其他支付", 13f));
        return order;
    }

    @Test
    public void aFinishedOrderIsUploadedOrQueuedAndResent() throws Exception {
        Harness.prepare("DISP-0001");
        final ServerStub server = Harness.server();
        // Fills in the merchant from the shop data, which is where market_id comes from; no
        // parameters are passed.
        ShopInfoUtils.get().setMerchantInfo(new initShopDataTask.ShopDataProvider()
                .getMerInfo(new HashMap<String, String>()).result.merchant);
        final int before = server.orders.size();

        TaskManager.get().addTask(new OrderFinishTask(order("T-UP-1")));
        Harness.await("the upload", () -> server.orders.size() == before + 1);
        JsonObject uploaded = server.orders.get(before);
        assertEquals("T-UP-1", uploaded.get("no").getAsString());
        assertEquals("mk1", uploaded.get("market_id").getAsString());
        assertEquals("p01", uploaded.getAsJsonArray("prolist").get(0).getAsJsonObject().get("product_id").getAsString());
        // Stripping ".0" accepts both "13" and "13.0".
        assertEquals("13", uploaded.getAsJsonArray("paylist").get(0).getAsJsonObject().get("price").getAsString().replace(".0", ""));

        String live = server.apiUrl();
        // No one listens on that port, so the upload fails and the order is queued.
        SPUtils.put(HttpManager.SP_SERVER_URL, Harness.deadUrl());
        TaskManager.get().addTask(new OrderFinishTask(order("T-OFF-1")));
        Harness.await("the order to wait offline", () -> Global.offlineOrderList.size() == 1);

        SPUtils.put(HttpManager.SP_SERVER_URL, live);
        new SyncOfflineOrderTask().exec();
        // an order queued while the resend awaits its replies stays queued
        final OfflineOrder late = new OfflineOrder();
        Global.offlineOrderList.add(late);
        // Only the order queued after the resend started may remain, and the resent one is stored
        // right after T-UP-1.
        Harness.await("the resend", () -> Global.offlineOrderList.size() == 1 && Global.offlineOrderList.get(0) == late);
        assertEquals("T-OFF-1", server.orders.get(before + 1).get("no").getAsString());
    }
}
