/*
 * Uploads one finished order and, if the server rejects it or the request fails, keeps it in
 * Global.offlineOrderList for SyncOfflineOrderTask to resend. exec stamps the times, builds the
 * JSON payload and returns once the request is queued, so the outcome is handled later in the
 * callback.
 */
package com.ke51.displayer.task;

import com.ke51.displayer.Global;
import com.ke51.displayer.bean.OfflineOrder;
import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bean.SyncOrderModel;
import com.ke51.displayer.bean.result.BaseResult;
import com.ke51.displayer.net.http.CallbackPro;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.util.JsonUtil;
import com.ke51.displayer.util.ShopInfoUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;

public class OrderFinishTask extends Task {

    private Order mOrder;

    public OrderFinishTask(Order order) {
        mOrder = order;
    }

    @Override
    public void exec() throws SQLException {

        // Create and finish time both get the same current-time text.
        mOrder.create_time = mOrder.finish_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        final SyncOrderModel model = new SyncOrderModel(mOrder);

        final OfflineOrder offlineOrder = new OfflineOrder();
        offlineOrder.order = JsonUtil.toJson(model);
        offlineOrder.no = model.no;
        // Requires merchant info with a booth; these three fields match what SyncOfflineOrderTask
        // resends.
        offlineOrder.market_id = ShopInfoUtils.get().getMerchantInfo().booth.market_id;

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("order", offlineOrder.order);
        paramsMap.put("no", offlineOrder.no);
        paramsMap.put("market_id", offlineOrder.market_id);

        Call<BaseResult> call = HttpManager.getServerApi().syncOrder(paramsMap);
        call.enqueue(new CallbackPro<BaseResult>() {
            @Override
            public void success(BaseResult result) {
                // A reply reporting failure is queued like a network failure; only a successful
                // reply drops the order.
                if (!result.isSucceed()) {
                    Global.offlineOrderList.add(offlineOrder);
                }
            }

            @Override
            public void failure(ErrorType errorType, int statusCode) {
                Global.offlineOrderList.add(offlineOrder);
            }
        });


    }
}
