/*
 * Parses each incoming Bluetooth text message as a JSON DataModel and turns it into one of four
 * display callbacks that a concrete subclass implements. A message for another merchant is
 * dropped. Otherwise the op field chooses between showing or hiding a payment QR code, replacing
 * the displayed order, or updating the single active product line. A message that parses to null
 * or has an unrecognised op produces no callback.
 */
package com.ke51.displayer.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ke51.displayer.App;
import com.ke51.displayer.Constant;
import com.ke51.displayer.DataModel;
import com.ke51.displayer.bean.MerchantInfo;
import com.ke51.displayer.bean.Order;
import com.ke51.displayer.util.JsonUtil;
import com.ke51.displayer.util.QREncode;
import com.ke51.displayer.util.ShopInfoUtils;

import java.util.HashMap;

abstract public class BluetoothDataReceiver implements BluetoothSPP.OnDataReceivedListener {

    @Override
    public void onDataReceived(byte[] data, String message) {
        DataModel receiveData = JsonUtil.fromJson(message, DataModel.class);
        Log.i("BluetoothData", message);
        if (null != receiveData) {
            MerchantInfo merchantInfo = ShopInfoUtils.get().getMerchantInfo();
            // A message is accepted when it names no merchant, when no merchant info is stored
            // locally, or when its merchant_id equals the stored id. For example, a stored id "A"
            // rejects a message for "B" but accepts one with an empty merchant_id.
            if (TextUtils.isEmpty(receiveData.merchant_id) || merchantInfo == null || merchantInfo.id.equals(receiveData.merchant_id)) {
                if (receiveData.op.equals(Constant.BT_OP_SHOW_QR)) {
                    // For this op an empty payload means hide; a QR code is built only from
                    // non-empty data.
                    if (TextUtils.isEmpty(receiveData.data)) {
                        onHidePayQrCode();
                    } else {
                        Bitmap qrCodeBitmap = QREncode.encodeQR(new QREncode.Builder(App.getAppContext())
                                .setColor(Color.BLACK)
                                .setContents(receiveData.data)
                                .build());
                        onShowPayQrCode(qrCodeBitmap);
                    }
                } else if (receiveData.op.equals(Constant.BT_OP_REFRESH_ORDER)) {
                    // The order arrives as a JSON string inside the data field and is parsed a
                    // second time. An order without a product list is ignored rather than shown.
                    Order order = JsonUtil.fromJson(receiveData.data, Order.class);
                    if (order != null && order.prolist != null) {
                        onRefreshOrderInfo(order);
                    }
                } else if (receiveData.op.equals(Constant.BT_OP_REFRESH_ACTIVE_PRO)) {
                    HashMap<String, String> proInfoMap = JsonUtil.fromJson(receiveData.data, HashMap.class);
                    if (proInfoMap != null && proInfoMap.size() > 0) {
                        String name = "";
                        String num = "";
                        String price = "";
                        String total_price = "";
                        String fraction_price = "";
                        // Each absent key falls back to an empty string, so all five arguments are
                        // always supplied. A key that is present with a null value still passes
                        // null.
                        if (proInfoMap.containsKey("name"))
                            name = proInfoMap.get("name");
                        if (proInfoMap.containsKey("num"))
                            num = proInfoMap.get("num");
                        if (proInfoMap.containsKey("price"))
                            price = proInfoMap.get("price");
                        if (proInfoMap.containsKey("total_price"))
                            total_price = proInfoMap.get("total_price");
                        if (proInfoMap.containsKey("fraction_price"))
                            fraction_price = proInfoMap.get("fraction_price");
                        onRefreshActivePro(name, num, price, total_price, fraction_price);
                    }
                }
            }
        }
    }

    public abstract void onShowPayQrCode(Bitmap bitmap);

    public abstract void onHidePayQrCode();

    public abstract void onRefreshOrderInfo(Order order);

    public abstract void onRefreshActivePro(String name, String num, String price, String total_price, String fraction_price);
}
