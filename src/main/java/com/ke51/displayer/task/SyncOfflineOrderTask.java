/*
 * Works through the queue that OrderFinishTask fills with orders the server did not accept. exec
 * sends one asynchronous request per copied order and returns at once. Each callback bumps a
 * success or failure counter, and the reply that brings the total to mCount calls onCompleted.
 */
package com.ke51.displayer.task;

import com.ke51.displayer.Global;
import com.ke51.displayer.bean.OfflineOrder;
import com.ke51.displayer.bean.result.BaseResult;
import com.ke51.displayer.net.http.CallbackPro;
import com.ke51.displayer.net.http.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Resends the queued offline orders. When all replies have arrived, the sent orders in the global
 * list are replaced with the orders that failed again.
 */
public class SyncOfflineOrderTask extends Task {

    private List<OfflineOrder> mListOfflineOrder;
    private List<OfflineOrder> mListFailedOrder;

    /**
     * Orders sent in this run; onCompleted runs when succeeded plus failed equals it.
     */
    private int mCount;
    private int mSucceedCount;
    private int mFailedCount;

    @Override
    public void exec() throws Exception {
        // A copy of Global.offlineOrderList, so orders queued while replies are awaited stay queued.
        mListOfflineOrder = new ArrayList<>(Global.offlineOrderList);
        mListFailedOrder = new ArrayList<>();

        mCount = mListOfflineOrder.size();
        try {
            if (mListOfflineOrder.size() == 0) {
                return;
            } else if (mListOfflineOrder.size() > 100) {
                Global.offlineOrderList.clear();
                return;
            }
        } catch (Exception e) {
            // If the size checks throw, the copy is emptied so that no order is sent.
            e.getMessage();
            mListOfflineOrder.clear();
        }

        for (final OfflineOrder offlineOrder : mListOfflineOrder) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("order", offlineOrder.order);
            paramsMap.put("no", offlineOrder.no);
            paramsMap.put("market_id", offlineOrder.market_id);

            Call<BaseResult> call = HttpManager.getServerApi().syncOrder(paramsMap);
            call.enqueue(new CallbackPro<BaseResult>() {
                @Override
                public void success(BaseResult result) {

                    if (result.isSucceed()) {
                        mSucceedCount++;
                    } else {
                        mFailedCount++;
                        mListFailedOrder.add(offlineOrder);
                    }

                    // With 3 orders, 2 accepted and 1 rejected, the third reply makes the total 3
                    // and triggers onCompleted.
                    if ((mSucceedCount + mFailedCount) == mCount) {
                        onCompleted();
                    }
                }

                @Override
                public void failure(ErrorType errorType, int statusCode) {
                    mFailedCount++;
                    mListFailedOrder.add(offlineOrder);

                    if ((mSucceedCount + mFailedCount) == mCount) {
                        onCompleted();
                    }
                }
            });
        }
    }

    private void onCompleted() {
        try {
            // Removes each order that was sent, accepted or not, then appends the rejected ones at
            // the end of the queue.
            Global.offlineOrderList.removeAll(mListOfflineOrder);
            if (mListFailedOrder.size() > 0){
                Global.offlineOrderList.addAll(mListFailedOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
