/*
 * Robolectric end-to-end tests of the display, driven by stub devices. A cash register sends
 * order, pay-QR and current-item lines. A scale receives its init frames in pieces and sends
 * weighing, line, payment, order and clear commands. The status line tracks both links, reconnects
 * a dropped scale and is cleared by a long press. The package-level helpers start MainActivity,
 * connect the scale and read order rows after forcing a layout; BluetoothRulesTest reuses
 * startMain.
 */
package com.ke51.displayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bean.OrderPro;
import com.ke51.displayer.bean.PayMethod;
import com.ke51.displayer.stubs.CashRegisterStub;
import com.ke51.displayer.stubs.ScaleStub;
import com.ke51.displayer.stubs.ServerStub;
import com.ke51.displayer.util.JsonUtil;
import com.ke51.displayer.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Fixed addresses let the tests compare against what SPUtils saved once a device was chosen.
     */
    private static final String REGISTER = "00:11:22:33:44:55";
    private static final String SCALE = "AA:BB:CC:DD:EE:01";

    @After
    public void tearDown() {
        Harness.finish();
    }

    static MainActivity startMain() {
        final MainActivity main = Harness.start(Robolectric.buildActivity(MainActivity.class)).get();
        Harness.idle(Duration.ofSeconds(10));
        Harness.await("the merchant", () -> Harness.text(main, R.id.tv_name).equals("张三"));
        // the first 10-second check has run: a device chosen now keeps its first connection for 10 s
        Harness.await("the status line", () -> Harness.text(main, R.id.tv_bluetooth_status).startsWith("连接状态：收银机"));
        return main;
    }

    static String row(MainActivity main, int index) {
        // The index counts laid-out children, so it reaches only rows that fit in the 600-pixel
        // area.
        return ((TextView) laidOutRows(main).getChildAt(index).findViewById(R.id.item_tv_name)).getText().toString();
    }

    /**
     * The order rows shown once the list is laid out.
     */
    static int rows(MainActivity main) {
        return laidOutRows(main).getChildCount();
    }

    private static RecyclerView laidOutRows(MainActivity main) {
        RecyclerView rows = main.findViewById(R.id.rv_pro);
        // RecyclerView creates child views only during layout, so a measure and a fixed 600 by 600
        // layout are forced before children are counted.
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 600);
        return rows;
    }

    private static OrderPro pro(String name, float price, float num) {
        OrderPro pro = new OrderPro();
        pro.name = name;
        pro.price = price;
        pro.num = num;
        return pro;
    }

    @Test
    public void cashRegisterLinesShowTheOrderTheCurrentItemAndThePayQr() throws Exception {
        Harness.prepare("DISP-0001");
        CashRegisterStub register = new CashRegisterStub(REGISTER, "收银机");
        final MainActivity main = startMain();
        Harness.chooseDevice(main, "收银机");
        // Choosing the register saves its address as the host device.
        assertEquals(REGISTER, SPUtils.getString(Constant.SP_HOST_DEVICE_ADDRESS));

        Order order = new Order();
        order.prolist.add(pro("苹果", 6.5f, 2));
        order.prolist.add(pro("香蕉", 3.2f, 1));
        order.paymethod_list.add(new PayMethod("现金", 5f));
        register.send(CashRegisterStub.line(Constant.BT_OP_REFRESH_ORDER, JsonUtil.toJson(order), "m1"));
        Harness.await("the order", () -> Harness.text(main, R.id.tv_order_pro_count).equals("2"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_order_info).getVisibility());
        // 11.2 is the line total 6.5 × 2 + 3.2 × 1 = 16.2, less the 5 paid in cash.
        assertEquals("11.2", Harness.text(main, R.id.tv_order_price));
        assertEquals("2.苹果", row(main, 0));
        assertEquals("1.香蕉", row(main, 1));

        register.send(CashRegisterStub.line(Constant.BT_OP_SHOW_QR, "weixin://pay/T1", "m1"));
        JsonObject item = new JsonObject();
        item.addProperty("name", "香蕉");
        item.addProperty("num", "1.5");
        item.addProperty("price", "3.2");
        item.addProperty("total_price", "4.8");
        // another merchant's line is ignored
        register.send(CashRegisterStub.line(Constant.BT_OP_SHOW_QR, "", "m2"));
        register.send(CashRegisterStub.line(Constant.BT_OP_REFRESH_ACTIVE_PRO, item.toString(), "m1"));
        Harness.await("the current item", () -> Harness.text(main, R.id.tv_cur_pro_name).equals("香蕉"));
        assertEquals("1.5", Harness.text(main, R.id.tv_cur_pro_num));
        assertEquals("4.8", Harness.text(main, R.id.tv_cur_pro_total_price));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_qr_code).getVisibility());
        // A drawable on the image shows a QR bitmap was built from the pay content.
        assertNotNull(((ImageView) main.findViewById(R.id.iv_pay_qr_code)).getDrawable());

        register.send(CashRegisterStub.line(Constant.BT_OP_SHOW_QR, "", "m1"));
        // Empty content from the same merchant hides the QR; the box becomes INVISIBLE rather than
        // GONE, so its space is kept.
        Harness.await("the pay QR to hide", () -> main.findViewById(R.id.ll_qr_code).getVisibility() == View.INVISIBLE);
    }

    static ScaleStub connectScale(MainActivity main) {
        final ScaleStub scale = new ScaleStub(SCALE, "F1电子秤");
        Harness.chooseDevice(main, "F1电子秤");
        assertEquals(SCALE, SPUtils.getString(Constant.SP_F1_DEVICE_ADDRESS));
        // Choosing the scale leaves the host address empty, even in the status test where the
        // register had been chosen first.
        assertEquals("", SPUtils.getString(Constant.SP_HOST_DEVICE_ADDRESS));
        awaitInit(scale, 1);
        return scale;
    }

    /**
     * The scale init task sends its last frame, the hot keys, once per connection.
     */
    static void awaitInit(final ScaleStub scale, final int connections) {
        Harness.await("the scale init frames", () -> {
            String all = String.join("", scale.received);
            // A limit of -1 keeps trailing empty pieces, so the !00006 count is pieces minus one:
            // two connections split into three pieces. The CRLF check waits until the last frame
            // is complete, not just begun.
            return all.split("!00006", -1).length - 1 == connections && all.endsWith("\r\n");
        });
    }

    @Test
    public void onConnectTheScaleReceivesTheMerchantAndProductFramesInPieces() throws Exception {
        Harness.prepare("DISP-0001");
        final MainActivity main = startMain();
        final ScaleStub scale = connectScale(main);
        String all = String.join("", scale.received);
        String[] frames = all.split("\r\n");
        // Exactly four frames arrive, with headers 8, 9, 7 and then 6, the hot-key frame that
        // awaitInit counts.
        assertEquals("!00008{\"1\",\"0\",\"0\",\"张记水果摊\"}", frames[0]);
        assertEquals("!00009{\"m1\",\"m1\"}", frames[1]);
        assertTrue(frames[2].startsWith("!00007{\"苹果\",\"斤\",6.5,6.5,0.0,\"0\",\"1\",\"1\",\"p01\",\"\"}{\"香蕉\""));
        assertTrue(frames[3].startsWith("!00006{\"1\",\"16807\",\"16807\"}{\"2\",\"16808\",\"16808\"}{\"3\",\"p01\",\"p01\"}"));
        assertEquals(4, frames.length);
        // a piece is cut once it reaches 15 bytes in the default charset
        List<String> pieces = new ArrayList<>(scale.received);
        // Each piece that does not end a frame reaches 15 bytes only with its last character. With
        // 3-byte characters, 14 bytes plus one character gives a 17-byte piece.
        for (String piece : pieces) {
            if (piece.endsWith("\n")) continue;
            assertTrue(piece, piece.getBytes(Charset.defaultCharset()).length >= 15);
            assertTrue(piece, piece.substring(0, piece.length() - 1).getBytes(Charset.defaultCharset()).length < 15);
        }
        Harness.await("the static pay picture", () -> main.findViewById(R.id.ll_static_qr_pay).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scaleFramesShowTheWeighingAndTheOrderWhichIsUploaded() throws Exception {
        Harness.prepare("DISP-0001");
        final MainActivity main = startMain();
        ScaleStub scale = connectScale(main);

        scale.sendCommand("{\"cmd\":1,\"name\":\"苹果\",\"weight_pcs\":2.5,\"unit_price\":6.5,\"unit\":\"斤\"}");
        Harness.await("the weighing", () -> Harness.text(main, R.id.tv_cur_pro_name).equals("苹果"));
        assertEquals("2.5", Harness.text(main, R.id.tv_cur_pro_num));
        assertEquals("6.5", Harness.text(main, R.id.tv_cur_pro_price));
        // 16.25 is 2.5 × 6.5, the weight times the unit price.
        assertEquals("16.25", Harness.text(main, R.id.tv_cur_pro_total_price));

        scale.sendCommand("{\"cmd\":2,\"user\":\"1\",\"is_delete\":0,\"trade_no\":\"T1\",\"name\":\"苹果\",\"unit_price\":6.5,\"weight_pcs\":2.5,\"plu\":1,\"unit\":\"斤\"}");
        // An added line empties the current-item name, which is the sign that the line was taken.
        Harness.await("the added line", () -> Harness.text(main, R.id.tv_cur_pro_name).isEmpty());
        assertEquals("1.苹果", row(main, 0));
        // is_delete 1 for the same trade and product removes the line again, leaving no rows.
        scale.sendCommand("{\"cmd\":2,\"user\":\"1\",\"is_delete\":1,\"trade_no\":\"T1\",\"name\":\"苹果\",\"unit_price\":6.5,\"weight_pcs\":2.5,\"plu\":1,\"unit\":\"斤\"}");
        Harness.await("the deleted line", () -> rows(main) == 0);
        scale.sendCommand("{\"cmd\":2,\"user\":\"1\",\"is_delete\":0,\"trade_no\":\"T1\",\"name\":\"苹果\",\"unit_price\":6.5,\"weight_pcs\":2.5,\"plu\":1,\"unit\":\"斤\"}");
        Harness.await("the line added again", () -> rows(main) == 1);

        final RecyclerView.Adapter<?> lines = ((RecyclerView) main.findViewById(R.id.rv_pro)).getAdapter();
        final int[] changes = {0};
        // Only onChanged is counted, so the wait ends only when the adapter reports a whole-data
        // change.
        lines.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        scale.sendCommand("{\"cmd\":3,\"user\":\"1\",\"pay_type\":1,\"trade_no\":\"T1\",\"pay_money\":16.25}");
        Harness.await("the list told of the paid lines", () -> changes[0] > 0);
        assertEquals(0, lines.getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_qr_code).getVisibility());
        // After 21 seconds idle the order panel is GONE, although the pay QR showed right after
        // payment.
        Harness.idle(Duration.ofSeconds(21));
        assertEquals(View.GONE, main.findViewById(R.id.rl_order_info).getVisibility());

        final ServerStub server = Harness.server();
        final int before = server.orders.size();
        scale.sendCommand("{\"cmd\":7,\"trade_no\":\"ABCDEF12345\",\"cur_num\":\"1\",\"total_num\":\"2\",\"name\":\"苹果\",\"plu\":\"p01\",\"unit_price\":6.5,\"weight_pcs\":2}");
        scale.sendCommand("{\"cmd\":7,\"trade_no\":\"ABCDEF12345\",\"cur_num\":\"2\",\"total_num\":\"2\",\"name\":\"香蕉\",\"plu\":\"p02\",\"unit_price\":3.2,\"weight_pcs\":1}");
        // 16.2 is 6.5 × 2 + 3.2 × 1 for the two lines of trade ABCDEF12345; the upload is awaited
        // only after both lines were sent.
        Harness.await("the order total", () -> Harness.text(main, R.id.tv_order_price).equals("16.2"));
        assertEquals("2", Harness.text(main, R.id.tv_order_pro_count));
        Harness.await("the upload", () -> server.orders.size() == before + 1);
        JsonObject uploaded = server.orders.get(before);
        assertEquals("ABCDEF12345", uploaded.get("no").getAsString());
        // serial_no equals the last five characters of the trade number.
        assertEquals("12345", uploaded.get("serial_no").getAsString());
        assertEquals(2, uploaded.getAsJsonArray("prolist").size());

        scale.sendCommand("{\"cmd\":4,\"user\":\"1\"}");
        Harness.await("the clear", () -> main.findViewById(R.id.rl_order_info).getVisibility() == View.GONE);
        // The clear command both hides the order panel and empties the price text.
        assertEquals("", Harness.text(main, R.id.tv_order_price));
    }

    @Test
    public void theStatusLineFollowsBothLinksReconnectsAndALongPressForgetsThem() throws Exception {
        Harness.prepare("DISP-0001");
        new CashRegisterStub(REGISTER, "收银机");
        final MainActivity main = startMain();
        Harness.chooseDevice(main, "收银机");
        // With the register chosen and no scale, the line reads register connected and scale not
        // connected.
        Harness.await("the register status", () -> Harness.text(main, R.id.tv_bluetooth_status).equals("连接状态：收银机：已连接，电子秤：未连接"));

        final ScaleStub scale = connectScale(main);
        Harness.await("the scale status", () -> Harness.text(main, R.id.tv_bluetooth_status).endsWith("电子秤：已连接"));
        scale.disconnect();
        // The stub drops the link; the line first shows the scale as not connected, then connected
        // again with no new choice.
        Harness.await("the drop", () -> Harness.text(main, R.id.tv_bluetooth_status).endsWith("电子秤：未连接"));
        Harness.await("the reconnect", () -> Harness.text(main, R.id.tv_bluetooth_status).endsWith("电子秤：已连接"));
        assertTrue(scale.isConnected());

        // A long press forgets both saved addresses and finishes the activity.
        main.findViewById(R.id.tv_bluetooth_status).performLongClick();
        assertEquals("", SPUtils.getString(Constant.SP_F1_DEVICE_ADDRESS));
        assertEquals("", SPUtils.getString(Constant.SP_HOST_DEVICE_ADDRESS));
        assertTrue(main.isFinishing());
    }
}
