/*
 * Runs MainActivity against the server that Harness prepares and checks what the first load puts
 * on screen. That covers the merchant fields, star score, QR code, VIP marks, product pages and
 * banners, the LePass impression and the product cache. Two failure paths follow. With a dead
 * server URL the app must show a toast, then load again after a minute once the URL is live. An
 * unknown device code must finish the screen and start OriginActivity. startMain advances the
 * clock past the first load's wait before any test awaits a result.
 */
package com.ke51.displayer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.activity.OriginActivity;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.stubs.ServerStub;
import com.ke51.displayer.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopDataTest {

    @After
    public void tearDown() {
        Harness.finish();
    }

    private MainActivity startMain() {
        MainActivity main = Harness.start(Robolectric.buildActivity(MainActivity.class)).get();
        // the first load waits up to 10 s
        Harness.idle(Duration.ofSeconds(10));
        return main;
    }

    @Test
    public void mainActivityShowsTheMerchantProductsBannersAndQrCodes() throws Exception {
        Harness.prepare("DISP-0001");
        final MainActivity main = startMain();
        Harness.await("the merchant", () -> Harness.text(main, R.id.tv_name).equals("张三"));
        assertEquals("A-12", Harness.text(main, R.id.tv_booth_no));
        assertEquals("东门市场一楼东区", Harness.text(main, R.id.tv_address));
        assertEquals("13800000001", Harness.text(main, R.id.tv_tel));
        LinearLayout stars = main.findViewById(R.id.ll_score);
        // Stars 0 to 3 must come from ic_star and star 4 from ic_star_gray, so the score fills
        // four of the five stars.
        for (int i = 0; i < 5; i++) {
            int expected = i < 4 ? R.mipmap.ic_star : R.mipmap.ic_star_gray;
            assertEquals("star " + i, expected, shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        assertNotNull("shop QR code", ((ImageView) main.findViewById(R.id.iv_qr_code)).getDrawable());

        // Once the VIP check answers, the top name line is hidden and the name is shown on
        // tv_name_bottom instead.
        Harness.await("the VIP marks", () -> main.findViewById(R.id.iv_vip_log).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.tv_name).getVisibility());
        assertEquals("张三", Harness.text(main, R.id.tv_name_bottom));

        final ViewPager products = main.findViewById(R.id.vp_pro);
        // 20 products at 8 per page give three pages (8, 8, 4).
        Harness.await("20 products in pages of 8", () -> products.getAdapter().getCount() == 3);
        LinearLayout nav = main.findViewById(R.id.ll_nav);
        // Nav child 2 must be visible and child 3 gone, which matches the three product pages.
        assertEquals(View.VISIBLE, nav.getChildAt(2).getVisibility());
        assertEquals(View.GONE, nav.getChildAt(3).getVisibility());
        // The first page is full, with all 8 product views.
        assertEquals(8, ((LinearLayout) products.getChildAt(0)).getChildCount());

        final ViewPager banners = main.findViewById(R.id.viewpager);
        Harness.await("the banners", () -> banners.getAdapter().getCount() == 2);
        // the LePassAd banner is the second page: shown when the banner interval turns the page
        final ServerStub server = Harness.server();
        Harness.await("the LePass impression", () -> server.impressions.containsKey("ad-1"));
        // The cache written after the load must contain the product list, checked here by one
        // product's name.
        assertTrue(SPUtils.getString(Constant.SP_CACHE_PRODUCT).contains("猕猴桃"));
    }

    @Test
    public void aFailedLoadToastsAndRetriesAfterAMinute() throws Exception {
        Harness.prepare("DISP-0001");
        // The live URL is saved before it is replaced, so the retry can later be pointed back at
        // it.
        String live = Harness.server().apiUrl();
        SPUtils.put(HttpManager.SP_SERVER_URL, Harness.deadUrl());
        final MainActivity main = startMain();
        Harness.await("the failure toast", () -> ShadowToast.shownToastCount() > 0);
        // Nothing loaded, so the name line stays empty.
        assertEquals("", Harness.text(main, R.id.tv_name));

        SPUtils.put(HttpManager.SP_SERVER_URL, live);
        // Sixty seconds of clock reaches the retry time, which now runs against the live URL.
        Harness.idle(Duration.ofSeconds(60));
        Harness.await("the retried load", () -> Harness.text(main, R.id.tv_name).equals("张三"));
    }

    @Test
    public void anUnknownDeviceCodeReturnsToTheLauncher() throws Exception {
        Harness.prepare("UNKNOWN-9");
        final MainActivity main = startMain();
        Harness.await("the screen to close", main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OriginActivity.class.getName(), next.getComponent().getClassName());
        // The unknown code did reach the server, so the screen closes in response to the merchant
        // lookup and not because the request was skipped.
        assertTrue(Harness.server().merchantRequestCodes.contains("UNKNOWN-9"));
    }
}
