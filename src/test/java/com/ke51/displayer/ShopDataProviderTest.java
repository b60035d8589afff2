/*
 * Exercises initShopDataTask's data loading against the server that Harness prepares.
 * ShopDataProvider is called directly, and the task is run through its callbacks. The tests point
 * HttpManager.SP_SERVER_URL at a dead URL or at a local server that answers only 500. They check
 * that products, merchant info and the VIP check then come from what SPUtils cached, and that a
 * missing banner interval becomes 5000 ms. Each fallback relies on a successful call earlier in
 * the same test to fill the cache.
 */
package com.ke51.displayer;

import com.ke51.displayer.bean.Product;
import com.ke51.displayer.bean.result.BannerResult_V2;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.task.initShopDataTask;
import com.ke51.displayer.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ShopDataProviderTest {

    /**
     * A page size of 15 means the 32 products asserted below span three pages (15 + 15 + 2), so
     * all three must be fetched and joined in order.
     */
    private static HashMap<String, String> merchant(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("merchant_id", id);
        map.put("_page_size", "15");
        return map;
    }

    @Test
    public void productsAreReadPageByPageAndCachedForAFailedNetwork() throws Exception {
        Harness.prepare("DISP-0002");
        initShopDataTask.ShopDataProvider provider = new initShopDataTask.ShopDataProvider();
        ArrayList<Product> products = provider.getProductList(merchant("m2"));
        assertEquals(32, products.size());
        assertEquals("白菜", products.get(0).name);
        assertEquals("杏", products.get(31).name);
        assertEquals("合格", products.get(31).qualified);
        assertEquals("m2", provider.getMerInfo(new HashMap<String, String>()).result.merchant.id);

        // From here the server URL leads nowhere, so these repeated results must come from the
        // caches written by the calls above.
        SPUtils.put(HttpManager.SP_SERVER_URL, Harness.deadUrl());
        assertEquals(32, provider.getProductList(merchant("m2")).size());
        assertEquals("m2", provider.getMerInfo(new HashMap<String, String>()).result.merchant.id);

        // With the product cache emptied there is neither network nor cache, and the provider must
        // throw with the app's network-failure message.
        SPUtils.put(Constant.SP_CACHE_PRODUCT, "");
        try {
            provider.getProductList(merchant("m2"));
            fail("no network and no cache");
        } catch (Exception e) {
            assertEquals("网络不给力，请重试", e.getMessage());
        }
    }

    @Test
    public void failedRepliesFallBackToTheCacheAndTheVipCheckAndBannersAreNotFatal() throws Exception {
        Harness.prepare("DISP-0002");
        // A one-element array lets the anonymous subclass record a count, because a captured local
        // variable can't be reassigned.
        final int[] products = {0};
        initShopDataTask task = new initShopDataTask() {
            @Override
            public void onLoadProSucceed(ArrayList<Product> pros) {
                products[0] = pros.size();
            }
        };
        // This first run against the working server fills the caches that the failing runs below
        // fall back on.
        task.exec();
        MockWebServer failing = new MockWebServer();
        failing.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }
        });
        // Port 0 lets the system pick a free port, and failing.url then reports the actual
        // address.
        failing.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // every reply is a server error without a body
            SPUtils.put(HttpManager.SP_SERVER_URL, failing.url("/api/").toString());
            // The count is reset before each run, so a 32 left over from the previous run can't
            // make the assert pass.
            products[0] = 0;
            task.exec();
            assertEquals(32, products[0]);
            // no network and no cached VIP check
            SPUtils.put(HttpManager.SP_SERVER_URL, Harness.deadUrl());
            // Emptying the VIP-check cache as well shows that a VIP check with neither network nor
            // cache still lets the product load finish.
            SPUtils.put(Constant.SP_CACHE_CHECK_VIP, "");
            products[0] = 0;
            task.exec();
            assertEquals(32, products[0]);
        } finally {
            // Shutting down in finally frees the port even when an assert fails.
            failing.shutdown();
        }
    }

    @Test
    public void aMissingBannerIntervalFallsBackToFiveSeconds() throws Exception {
        Harness.prepare("DISP-0002");
        // -1 is a value the callback never passes, so a failure here also shows whether
        // onLoadBannerV2Succeed ran at all.
        final int[] interval = {-1};
        new initShopDataTask() {
            @Override
            public void onLoadBannerV2Succeed(ArrayList<BannerResult_V2.Banner> urls, int ms) {
                interval[0] = ms;
            }
        }.exec();
        assertEquals(5000, interval[0]);
    }
}
