/*
 * Loads everything a merchant's display needs in one pass and hands each result to an overridable
 * hook method. exec first fetches merchant info, and stops if it is missing or reported as failed.
 * It then checks VIP status, fires two asynchronous QR-code requests, loads banners and the full
 * paged product list, and finally makes sure the echo websocket is connected so that pushed
 * messages are spoken aloud. ShopDataProvider does the fetching: each request tries the server
 * and, on a network error, falls back to the last successful response, which it keeps as JSON in
 * SharedPreferences. One parameter map is reused for every request, so keys added early
 * (merchant_id, _page_size, _page) also travel with later requests.
 */
package com.ke51.displayer.task;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ke51.displayer.Constant;
import com.ke51.displayer.bean.MerchantInfo;
import com.ke51.displayer.bean.Product;
import com.ke51.displayer.bean.result.BannerResult_V2;
import com.ke51.displayer.bean.result.CheckVipResult;
import com.ke51.displayer.bean.result.MerchantInfoResult;
import com.ke51.displayer.bean.result.ProListResult;
import com.ke51.displayer.bean.result.QrPayHintUrlResult;
import com.ke51.displayer.bean.result.QrPayUrlResult;
import com.ke51.displayer.net.http.CallbackPro;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.net.websocket.Airfone;
import com.ke51.displayer.net.websocket.EchoModel;
import com.ke51.displayer.net.websocket.EchoWebSocketManager;
import com.ke51.displayer.util.DecimalUtil;
import com.ke51.displayer.util.JsonUtil;
import com.ke51.displayer.util.SPUtils;
import com.ke51.displayer.util.ShopInfoUtils;
import com.ke51.displayer.util.SpeechUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.WebSocket;
import retrofit2.Response;

/**
 * Subclasses override the empty on* hooks to receive results. exec calls them in turn on its own
 * thread, except the two QR hooks, which run later from the enqueued requests' callbacks and may
 * arrive after exec has returned.
 */
public class initShopDataTask extends Task {
    public initShopDataTask(TaskListener listener){
        super(listener);
    }

    public initShopDataTask(){}

    /**
     * Any exception thrown here aborts the remaining steps, and SP_HAS_CACHE is then left unset.
     */
    @Override
    public void exec() throws Exception {
        ShopDataProvider provider = new ShopDataProvider();
        HashMap<String, String> map = new HashMap<String, String>();
        // The first request goes out with an empty parameter map. getMerInfo either returns a
        // body, fresh or cached, or rethrows the network error.
        MerchantInfoResult infoResult = provider.getMerInfo(map);
        // Getting no result at all is fatal. A result the server marks as failed instead calls
        // onLoadInfoFailed and skips every later step without throwing.
        if (infoResult == null) {
            throw new Exception("网络不给力，请重试");
        } else if (!infoResult.isSucceed()) {
            onLoadInfoFailed();
            return;
        }
        // The response carries booth and theme next to the merchant. They are copied onto it so
        // that the MerchantInfo stored in ShopInfoUtils holds all three.
        MerchantInfo merchantInfo = infoResult.result.merchant;
        merchantInfo.booth = infoResult.result.booth;
        merchantInfo.theme = infoResult.result.theme;
        ShopInfoUtils.get().setMerchantInfo(merchantInfo);
        onLoadInfoSucceed(merchantInfo);
        //获取是否会员信息 start
        map.put("merchant_id", merchantInfo.id);
        CheckVipResult checkVipResult = null;
        // VIP status is optional: if neither the network nor the cache yields it, the exception is
        // logged and onCheckVipResult is simply not called.
        try {
            checkVipResult = provider.getCheckVipInfo(map);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(checkVipResult != null && checkVipResult.isSucceed()){
            onCheckVipResult(checkVipResult.isVip());
        }

        //获取是否会员信息 end
        //二维码
        provider.getQrCodeUrl(map, new Action<QrPayUrlResult>() {
            @Override
            public void invoke(QrPayUrlResult data) {
                // data is either a fresh successful response or the cached copy used after a
                // failed request; a fresh non-success response never reaches here.
                String url = data.result.qrcode;
                onGetQrPayUrl(url, data.result.custom);
            }
        });
        provider.getQrCodeHintUrl(map, new Action<QrPayHintUrlResult>() {
            @Override
            public void invoke(QrPayHintUrlResult data) {
                // Same cache-fallback path as the QR URL, with its own cache key.
                onGetQrPayHintUrl(data.result.left, data.result.bottom);
            }
        });
        //banner
        BannerResult_V2 bannerResult = provider.getBanner(map);
        // A missing or failed banner result skips the banner hook quietly.
        if(bannerResult != null && bannerResult.isSucceed()){
            // The server gives the interval in seconds. parseInt yields 0 for null or non-numeric
            // text, so "3" becomes 3000 ms, while "abc" or "2.5" becomes 0 and then the 5000 ms
            // default.
            int interval = DecimalUtil.parseInt(bannerResult.result.interval) * 1000;
            if (interval == 0) {
                interval = 5000;
            }
            onLoadBannerV2Succeed(bannerResult.result.list, interval);
        }
        //banner
        //载入产品列表
        map.put("_page_size", "50");
        // Pages are requested 50 at a time. getProductList throws rather than returning null, so
        // the hook always gets a list.
        ArrayList<Product> products = provider.getProductList(map);
        onLoadProSucceed(products);
        // The old connection is dropped before reconnecting. The Airfone listener is installed
        // only on this branch, so a socket that is already connected keeps whatever listener it
        // had.
        if (!EchoWebSocketManager.get().connected()) {
            EchoWebSocketManager.get().disconnect();
            EchoWebSocketManager.get().connect();
            EchoWebSocketManager.get().setAirfone(new Airfone() {
                @Override
                public void onMessage(WebSocket socket, String content) {
                    // Text that is not valid JSON parses to null and is ignored; only messages
                    // whose act is "push" are read aloud through SpeechUtils.
                    EchoModel model = JsonUtil.fromJson(content, EchoModel.class);
                    if (model != null) {
                        if (model.act.equals("push")) {
                            SpeechUtils.get().speak(model.msg);
                        }
                    }
                }
            });
        }

        // Reached only when every step above finished without throwing; the two QR callbacks may
        // still be pending.
        SPUtils.put(Constant.SP_HAS_CACHE, true);

    }

    public void onGetQrPayUrl(String qrPayUrl, boolean custom) {

    }

    public void onGetQrPayHintUrl(String left_hint_url, String bottom_hint_url){

    }
    public void onLoadInfoFailed() {

    }

    public void onLoadBannerSucceed(ArrayList<String> urls, int interval) {
    }

    public void onLoadBannerV2Succeed(ArrayList<BannerResult_V2.Banner> urls, int interval) {

    }

    public void onLoadInfoSucceed(MerchantInfo result) {

    }

    public void onGetTheme(String theme) {

    }

    public void onLoadProSucceed(ArrayList<Product> pros) {

    }

    public void onLoadProListProgress(int cur, int total) {

    }
    public void onCheckVipResult(boolean isVip){

    }

    /**
     * Stateless helper; each method uses the same pattern of network request, then cache write on
     * success, then cache read on failure, each with its own SharedPreferences key.
     */
    public static class ShopDataProvider {
        public MerchantInfoResult getMerInfo(HashMap<String, String> map) throws IOException {
            MerchantInfoResult result;
            try {
                Response<MerchantInfoResult> response = HttpManager.getServerApi().getMerchantInfoByDeviceCode(map).execute();
                result = response.body();
                // An empty body is turned into an IOException so that it also falls back to the
                // cache. A body marked as not succeeded is returned as it is and not cached.
                if (result == null) throw new IOException("HTTP " + response.code());
                if (result.isSucceed()) {
                    SPUtils.put(Constant.SP_CACHE_MCH_INFO, JsonUtil.toJson(result));
                }
            } catch (IOException e) {
                result = JsonUtil.fromJson(SPUtils.getString(Constant.SP_CACHE_MCH_INFO), MerchantInfoResult.class);
                e.printStackTrace();
                if (result == null) {
                    // The original network error is rethrown when the cache is empty or
                    // unparsable, so this method never returns null.
                    throw e;
                }
            }
            return result;
        }

        public CheckVipResult getCheckVipInfo(HashMap<String, String> map) throws IOException {
            CheckVipResult result;
            try {
                Response<CheckVipResult> response = HttpManager.getServerApi().checkMerchantVip(map).execute();
                // Unlike getMerInfo, an empty body is returned as null here instead of falling
                // back to the cache.
                result = response.body();
                if (result != null && result.isSucceed()) {
                    SPUtils.put(Constant.SP_CACHE_CHECK_VIP, JsonUtil.toJson(result));
                }
            } catch (IOException e) {
                result = JsonUtil.fromJson(SPUtils.getString(Constant.SP_CACHE_CHECK_VIP), CheckVipResult.class);
                e.printStackTrace();
                if (result == null) {
                    throw e;
                }
            }
            return result;
        }
        public void getQrCodeHintUrl(HashMap<String, String> map, final Action<QrPayHintUrlResult> ac){
            // Asynchronous: returns at once, and ac is invoked later at most once. A non-success
            // response neither caches nor invokes ac; only a failed request reads the cache.
            HttpManager.getServerApi().getQrCodeHintUrl(map).enqueue(new CallbackPro<QrPayHintUrlResult>() {
                @Override
                public void success(QrPayHintUrlResult data) {
                    if(data.isSucceed()){
                        SPUtils.put(Constant.SP_CACHE_QR_CODE_HINT, JsonUtil.toJson(data));
                        ac.invoke(data);
                    }
                }

                @Override
                public void failure(ErrorType type, int httpCode) {
                    QrPayHintUrlResult result = JsonUtil.fromJson(SPUtils.getString(Constant.SP_CACHE_QR_CODE_HINT), QrPayHintUrlResult.class);
                    if(result != null){
                        ac.invoke(result);
                    }
                }
            });

        }


        public void getQrCodeUrl(HashMap<String, String> map, final Action<QrPayUrlResult> ac) {
            // Same flow as getQrCodeHintUrl, with SP_CACHE_QR_CODE as the cache key.
            HttpManager.getServerApi().getQrCodeUrl(map).enqueue(new CallbackPro<QrPayUrlResult>() {
                @Override
                public void success(QrPayUrlResult data) {
                    if(data.isSucceed()){
                        SPUtils.put(Constant.SP_CACHE_QR_CODE, JsonUtil.toJson(data));
                        ac.invoke(data);
                    }
                }

                @Override
                public void failure(ErrorType type, int httpCode) {
                    QrPayUrlResult result = JsonUtil.fromJson(SPUtils.getString(Constant.SP_CACHE_QR_CODE), QrPayUrlResult.class);
                    if(result != null){
                        ac.invoke(result);
                    }
                }
            });
        }

        public BannerResult_V2 getBanner(HashMap<String, String> map) throws IOException {
            BannerResult_V2 result;
            try {
                Response<BannerResult_V2> response = HttpManager.getServerApi().getBannerV2(map).execute();
                // An empty body is returned as null, as in getCheckVipInfo; only IOException
                // triggers the cache fallback.
                result = response.body();
                if (result != null && result.isSucceed()) {
                    SPUtils.put(Constant.SP_CACHE_BANNER_INFO, JsonUtil.toJson(result));
                }
            } catch (IOException e) {
                result = JsonUtil.fromJson(SPUtils.getString(Constant.SP_CACHE_BANNER_INFO), BannerResult_V2.class);
                e.printStackTrace();
                if (result == null) {
                    throw e;
                }
            }
            return result;
        }

        public ArrayList<Product> getProductList(HashMap<String, String> map) throws Exception {
            // last_page starts above cur_page so that the first request always runs; each response
            // then replaces it. If the server reports last_page 3, pages 1, 2 and 3 are fetched,
            // up to 150 products at 50 per page.
            int cur_page = 1;
            int last_page = 2;
            boolean netError = false;
            ArrayList<Product> products = new ArrayList<>();
            while (cur_page <= last_page) {
                // This writes into the caller's map, so the last page number stays in it
                // afterwards.
                map.put("_page", "" + cur_page);
                ProListResult proListResult;
                try {
                    proListResult = HttpManager.getServerApi().getProList(map).execute().body();
                    if (proListResult == null) throw new IOException("no product page");
                } catch (IOException e) {
                    e.printStackTrace();
                    // A network error on any page throws away the pages already fetched, and the
                    // whole list is taken from the cache instead.
                    netError = true;
                    break;
                }
                if (!proListResult.isSucceed()) {
                    // A non-success page is fatal and does not fall back to the cache.
                    throw new Exception(proListResult.errmsg);
                }
                last_page = proListResult.result.last_page;
                // The next page comes from the server's current_page plus one, not from the local
                // counter.
                cur_page = ++proListResult.result.current_page;
                for(Product p : proListResult.result.data){
                    if(TextUtils.isEmpty(p.qualified)){
                        // An empty qualified field defaults to "合格" before the page is added and
                        // cached.
                        p.qualified = "合格";
                    }
                }
                products.addAll(proListResult.result.data);
            }
            if (netError) {
                products = JsonUtil.fromJson(SPUtils.getString(Constant.SP_CACHE_PRODUCT), new TypeToken<ArrayList<Product>>(){}.getType());
                if (products == null) {
                    throw new Exception("网络不给力，请重试");
                }
            } else {
                // The cache is overwritten only when every page arrived, so it always holds a
                // complete list.
                SPUtils.put(Constant.SP_CACHE_PRODUCT, JsonUtil.toJson(products));
            }
            return products;
        }
    }

}
