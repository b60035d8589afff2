/*
 * Robolectric tests of the Bluetooth rules. The first test covers how BleServerConnection
 * reassembles scale frames, whether split over notifications or packed together, and how it
 * reports a malformed one. The second covers how BluetoothDataReceiver treats register lines by
 * merchant id. The third covers when MainActivity's order list starts over. Harness supplies the
 * device code and stubs and is finished after each test.
 */
package com.ke51.displayer;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.ixreno.ble.BleService;
import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.bean.MerchantInfo;
import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bluetooth.BluetoothDataReceiver;
import com.ke51.displayer.bluetooth.ble.BleServerConnection;
import com.ke51.displayer.bluetooth.ble.resultmodel.OrderProCmdModel;
import com.ke51.displayer.stubs.CashRegisterStub;
import com.ke51.displayer.stubs.ScaleStub;
import com.ke51.displayer.util.JsonUtil;
import com.ke51.displayer.util.ShopInfoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BluetoothRulesTest {

    @After
    public void tearDown() {
        Harness.finish();
    }

    @Test
    public void scaleFramesAreReassembledAcrossNotificationsAndABadFrameIsAnError() throws Exception {
        Harness.prepare("DISP-0001");
        final ScaleStub scale = new ScaleStub("AA:BB:CC:DD:EE:02", "F1电子秤");
        final List<String> events = new CopyOnWriteArrayList<>();
        // A dynamic proxy records each listener call as the method name plus, when there are
        // arguments, the first one as JSON, so callbacks are checked as strings without writing
        // out the interface.
        BleServerConnection.BleEventListener listener = (BleServerConnection.BleEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{BleServerConnection.BleEventListener.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + JsonUtil.toJson(args[0]))));
        BleServerConnection connection = new BleServerConnection(listener);
        // The binder comes from a BleService that Robolectric creates, so the connection receives
        // a working service without a system bind.
        connection.onServiceConnected(null, Robolectric.buildService(BleService.class).create().get().onBind(null));
        // At this point the list must hold only the service event and nothing from the scale.
        assertEquals("[onServiceConnected]", events.toString());
        connection.connect(scale.device.getAddress(), false);
        Harness.await("the connection", scale::isConnected);

        // 20-byte notifications split the frame, and a Chinese character with it
        scale.sendCommand("{\"cmd\":1,\"name\":\"红富士苹果\",\"weight_pcs\":1.5,\"unit_price\":8}");
        Harness.await("the weighing", () -> events.toString().contains("onGetScalesInfo"));
        assertEquals("红富士苹果", JsonUtil.fromJson(last(events, "onGetScalesInfo"), MerchantInfo.class).name);

        // two frames in one notification: the first is taken whole
        scale.notify(ScaleStub.frame("{\"cmd\":1,\"name\":\"香蕉\",\"weight_pcs\":1,\"unit_price\":3}")
                + ScaleStub.frame("{\"cmd\":4,\"user\":\"1\"}"), 200);
        // The second weighing, containing 香蕉, proves the first frame was parsed whole even though
        // another frame followed it in the same notification.
        Harness.await("the second weighing", () -> last(events, "onGetScalesInfo").contains("香蕉"));

        // The JSON stops after "name":, so parsing fails and the error event must mention fullData
        // format error.
        scale.sendCommand("{\"cmd\":1,\"name\":}");
        Harness.await("the error", () -> last(events, "onError").contains("fullData format error"));
    }

    /**
     * Returns what follows the name of the latest matching event, here a leading space and JSON,
     * or an empty string when none matched.
     */
    private static String last(List<String> events, String name) {
        String found = "";
        for (String event : events) if (event.startsWith(name)) found = event.substring(name.length());
        return found;
    }

    @Test
    public void registerLinesForAnotherMerchantAreIgnored() {
        MerchantInfo merchant = new MerchantInfo();
        merchant.id = "m1";
        ShopInfoUtils.get().setMerchantInfo(merchant);
        final List<String> calls = new ArrayList<>();
        BluetoothDataReceiver receiver = new BluetoothDataReceiver() {
            @Override
            public void onShowPayQrCode(Bitmap bitmap) {
                calls.add("show");
            }

            @Override
            public void onHidePayQrCode() {
                calls.add("hide");
            }

            @Override
            public void onRefreshOrderInfo(Order order) {
                calls.add("order");
            }

            @Override
            public void onRefreshActivePro(String name, String num, String price, String total_price, String fraction_price) {
                calls.add("item " + name);
            }
        };
        receiver.onDataReceived(null, CashRegisterStub.line(Constant.BT_OP_SHOW_QR, "", "m2"));
        receiver.onDataReceived(null, CashRegisterStub.line(Constant.BT_OP_SHOW_QR, "", "m1"));
        receiver.onDataReceived(null, CashRegisterStub.line(Constant.BT_OP_SHOW_QR, "pay://1", null));
        receiver.onDataReceived(null, CashRegisterStub.line(Constant.BT_OP_REFRESH_ACTIVE_PRO, "{\"name\":\"梨\"}", "m1"));
        assertEquals("[hide, show, item 梨]", calls.toString());
    }

    /**
     * One line of a trade: cur_num is its position among total_num lines, and every other field is
     * fixed.
     */
    private static OrderProCmdModel line(String tradeNo, String curNum, String totalNum) {
        OrderProCmdModel model = new OrderProCmdModel();
        model.trade_no = tradeNo;
        model.cur_num = curNum;
        model.total_num = totalNum;
        model.name = "苹果";
        model.plu = "p01";
        model.unit_price = 6.5f;
        model.weight_pcs = 1;
        return model;
    }

    @Test
    public void orderLinesRestartOnANewTradeOrAFirstLine() throws Exception {
        Harness.prepare("DISP-0001");
        MainActivity main = BluetoothTest.startMain();
        // Reads the adapter's count rather than laid-out children, so no layout pass is needed.
        RecyclerView.Adapter<?> rows = ((RecyclerView) main.findViewById(R.id.rv_pro)).getAdapter();
        main.onAddOrderPro(line("A", "1", "3"));
        main.onAddOrderPro(line("A", "2", "3"));
        assertEquals(2, rows.getItemCount());
        // Trade B replaces A's two lines even though its cur_num is 2, so a changed trade number
        // alone restarts the list.
        main.onAddOrderPro(line("B", "2", "3"));
        assertEquals(1, rows.getItemCount());
        main.onAddOrderPro(line("B", "3", "3"));
        main.onAddOrderPro(line("B", "1", "3"));
        assertEquals(1, rows.getItemCount());
    }
}
