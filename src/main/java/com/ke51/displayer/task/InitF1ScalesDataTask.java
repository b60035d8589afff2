/*
 * Pushes the merchant's title data and product list to a Bluetooth LE device at one address, on a
 * worker thread, because it sleeps and makes a blocking HTTP call. exec waits for merchant info
 * and sends the shop name and merchant id commands. It then loads one page of products, rebuilds
 * Global.productMap from it and sends a product-sync command and a hot-key command. Each command
 * ends in CRLF and goes through sendData. When merchant info or the product reply is missing, a
 * fresh instance is queued on TaskManager after a delay.
 */
package com.ke51.displayer.task;

import android.text.TextUtils;

import com.ke51.displayer.Global;
import com.ke51.displayer.bean.MerchantInfo;
import com.ke51.displayer.bean.Product;
import com.ke51.displayer.bean.result.ProListResult;
import com.ke51.displayer.bluetooth.ble.LeProxy;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.util.DecimalUtil;
import com.ke51.displayer.util.ShopInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class InitF1ScalesDataTask extends Task {

    /**
     * Target device address, used for every queueSend and handed to any retry instance.
     */
    private String mAddress = "";
    private LeProxy mLeProxy;

    public InitF1ScalesDataTask(String address) {
        this.mAddress = address;
        mLeProxy = LeProxy.getInstance();
    }

    @Override
    public void exec() throws Exception {

        Thread.sleep(2000);

        MerchantInfo shopInfo = ShopInfoUtils.get().getMerchantInfo();
        // No merchant info yet: after 3 s a new task for the same address goes to the async pool
        // and this run ends.
        if (shopInfo == null) {
            Thread.sleep(3000);
            TaskManager.get().addTask(new InitF1ScalesDataTask(mAddress));
            return;
        }

        String shopName = "";
        // The booth name wins over the market name; if both are empty, no title command is sent.
        if (shopInfo != null && shopInfo.booth != null && !TextUtils.isEmpty(shopInfo.booth.name)) {
            shopName = shopInfo.booth.name;
        } else if (!TextUtils.isEmpty(shopInfo.market_name)) {
            shopName = shopInfo.market_name;
        }

        if (!TextUtils.isEmpty(shopName)) {
            String title_data = "!00008{\"1\",\"0\",\"0\",\"" + shopName + "\"}\r\n";//商家名称
            sendData(title_data);
            // A 500 ms pause follows each command before the next one is sent.
            Thread.sleep(500);
        }

        String mid_sn_data = "!00009{\"" + shopInfo.id + "\",\"" + shopInfo.id + "\"}\r\n";
        sendData(mid_sn_data);
        Thread.sleep(500);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("merchant_id", shopInfo.id);
        paramsMap.put("_page", "1");
        // Only page 1 with at most 64 products is requested, so later pages never reach the
        // device.
        paramsMap.put("_page_size", "64");

        Call<ProListResult> call = HttpManager.getServerApi().getProList(paramsMap);
        // execute blocks this worker until the reply arrives; an IO error leaves exec by exception
        // and queues no retry.
        Response<ProListResult> response = call.execute();
        ProListResult result = response.body();
        if (result != null && result.isSucceed()) {

            if (result.result != null) {
                ArrayList<Product> proList = result.result.data;
                // A successful reply with a null or empty list changes nothing and is not retried.
                if (proList != null && proList.size() != 0) {

                    // The map is cleared only once a non-empty list has arrived, then refilled
                    // keyed by product id.
                    Global.productMap.clear();

                    String sync_pro_order = "!00007";
                    // Keys 1 and 2 hold the fixed entries, so products start at key 3.
                    String hot_key_order = "!00006{\"1\",\"16807\",\"16807\"}";//固定模板16807
                    hot_key_order += "{\"2\",\"16808\",\"16808\"}";//固定模板16808

                    for (int i = 0; i < proList.size(); i++) {
                        Product product = proList.get(i);
                        Global.productMap.put(product.id, product);

                        String proName = product.name;//商品名称
                        String unit = product.unit;//单位
                        String price = DecimalUtil.trim2Str(DecimalUtil.trim(product.price));//人民币单价
                        String vipPrice = price;//会员单价
                        String integralPrice = "0.0";//积分单价
                        // Jin, liang, gram and kilogram spellings mark a product as priced by
                        // weight (type "0"); any other unit gives "1".
                        boolean byWeight = unit.equals("斤") || unit.equals("500g") || unit.equals("500G") || unit.equals("两") || unit.equals("克") || unit.equals("公斤") || unit.equals("G") || unit.equals("g") || unit.equals("kg") || unit.equals("Kg") || unit.equals("KG");
                        String skuType = byWeight ? "0" : "1";//计价类型:单品/标品
                        String classification = "1";//商品分类
                        String changePrice = "1";//是否改价:可改价/不可改价
                        String PLU = product.id;//PLU码
                        String internalCode = "";//内码

                        // One brace group per product; name, unit and codes are quoted as they
                        // are, while the prices go in unquoted.
                        sync_pro_order += "{\"" + proName + "\",\"" + unit + "\"," + price + "," + vipPrice + "," + integralPrice + ",\"" + skuType + "\",\"" + classification + "\",\"" + changePrice + "\",\"" + PLU + "\",\"" + internalCode + "\"}";

                        // The key is the index plus 3: i = 0 gives key 3, and the 64th product (i
                        // = 63) gives key 66.
                        String nKey = (i + 3) + "";
                        hot_key_order += "{\"" + nKey + "\",\"" + PLU + "\",\"" + PLU + "\"}";
                    }

                    sync_pro_order += "\r\n";
                    sendData(sync_pro_order);
                    Thread.sleep(500);
                    hot_key_order += "\r\n";
                    sendData(hot_key_order);
                }
            }
        } else {
            // A null body or a failed result waits 10 s, then queues a fresh task that starts
            // again at the merchant info step.
            Thread.sleep(10000);
            TaskManager.get().addTask(new InitF1ScalesDataTask(mAddress));
        }
    }

    /**
     * Characters are added one at a time, and the packet is queued on LeProxy once its length in
     * the default encoding reaches 15 bytes, but GBK bytes are sent. A 20-character ASCII command
     * therefore goes out as 15 bytes and then 5. A false result or an exception is only logged,
     * and the remaining packets are still sent.
     */
    private void sendData(String data) {

        String patch_data = "";
        for (int i = 0; i < data.length(); i++) {
            patch_data += data.charAt(i);
            if(patch_data.getBytes().length >= 15){

                boolean senddddd = false;
                try {
                    senddddd = mLeProxy.queueSend(mAddress, patch_data.getBytes("GBK"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("senddddd:"+ senddddd +" data:"+patch_data);

                patch_data = "";
            }
        }
        // The tail below the threshold is sent last; an empty remainder sends nothing.
        if(!TextUtils.isEmpty(patch_data)){
            boolean senddddd = false;
            try {
                senddddd = mLeProxy.queueSend(mAddress, patch_data.getBytes("GBK"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("senddddd:"+ senddddd +" data:"+patch_data);
        }
    }
}
