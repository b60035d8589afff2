/*
 * Covers the red theme. A red merchant makes MainActivity finish and start
 * CustomThemeMainActivity, whose product panel is RightFragment. The tests check the panel's pages
 * of 15, that RightFragment fills its pager again after its view is destroyed and rebuilt, and
 * that the themed screen takes orders from the Bluetooth cash register and lines from the F1
 * scale. When the scale link replaces the register, the static pay-code panel must appear.
 */
package com.ke51.displayer;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ke51.displayer.activity.CustomThemeMainActivity;
import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.activity.OriginActivity;
import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bean.OrderPro;
import com.ke51.displayer.bean.Product;
import com.ke51.displayer.stubs.CashRegisterStub;
import com.ke51.displayer.stubs.ScaleStub;
import com.ke51.displayer.util.JsonUtil;
import com.ke51.displayer.util.SPUtils;
import com.ke51.displayer.view.fragment.RightFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @After
    public void tearDown() {
        Harness.finish();
    }

    /**
     * Product views live in RightFragment's own view at fragment_right, so they are looked up
     * there and not on the activity.
     */
    private static View right(CustomThemeMainActivity themed, int id) {
        return themed.getSupportFragmentManager().findFragmentById(R.id.fragment_right).getView().findViewById(id);
    }

    /**
     * On this screen the name line carries a label in front of the name, so the await compares the
     * whole text.
     */
    private static CustomThemeMainActivity startThemed() {
        final CustomThemeMainActivity themed = Harness.start(Robolectric.buildActivity(CustomThemeMainActivity.class)).get();
        Harness.await("the merchant", () -> Harness.text(themed, R.id.tv_name).equals("姓名：李四"));
        return themed;
    }

    @Test
    public void aRedMerchantEndsOnTheThemedScreen() throws Exception {
        Harness.prepare("DISP-0002");
        OriginActivity origin = Harness.start(Robolectric.buildActivity(OriginActivity.class)).get();
        final MainActivity main = Harness.start(Robolectric.buildActivity(MainActivity.class,
                shadowOf(origin).getNextStartedActivity())).get();
        Harness.idle(Duration.ofSeconds(10));
        // MainActivity learns the theme from the merchant load and then finishes, which is why the
        // clock is advanced first.
        Harness.await("the switch", main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomThemeMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constant.THEME_RED, Global.mTheme);

        final CustomThemeMainActivity themed = startThemed();
        assertEquals("摊位号：B-03", Harness.text(themed, R.id.tv_booth_no));
        final ViewPager products = (ViewPager) right(themed, R.id.vp_pro);
        // 32 products at 15 per page give three pages (15, 15, 2).
        Harness.await("32 products in pages of 15", () -> products.getAdapter().getCount() == 3);
    }

    @Test
    public void aProductPanelWhoseViewIsMadeAgainShowsTheProductsAgain() {
        // A plain FragmentActivity hosts the fragment on its own, with no server and no
        // Harness.prepare.
        FragmentManager fragments = Harness.start(Robolectric.buildActivity(FragmentActivity.class)).get().getSupportFragmentManager();
        RightFragment right = new RightFragment();
        fragments.beginTransaction().add(android.R.id.content, right).commitNow();
        // Products are handed in directly; detach destroys the fragment's view and attach builds a
        // new one, so the new pager has to be filled again from what the fragment kept.
        right.onLoadProSucceed(new ArrayList<>(Collections.nCopies(20, new Product())));
        // as after the back stack
        fragments.beginTransaction().detach(right).commitNow();
        fragments.beginTransaction().attach(right).commitNow();
        // 20 products at the panel's 15 per page give two pages.
        assertEquals(2, ((ViewPager) right.getView().findViewById(R.id.vp_pro)).getAdapter().getCount());
    }

    @Test
    public void theThemedScreenShowsBothLinksAndMakesRoomForThePayPicture() throws Exception {
        Harness.prepare("DISP-0002");
        // Sets the theme directly, as the switch in the first test does through the merchant load.
        Global.mTheme = Constant.THEME_RED;
        CashRegisterStub register = new CashRegisterStub("00:11:22:33:44:66", "收银机");
        ScaleStub scale = new ScaleStub("AA:BB:CC:DD:EE:03", "F1电子秤");
        // Storing the register's address as the host device is what makes the app open its serial
        // link to the register.
        SPUtils.put(Constant.SP_HOST_DEVICE_ADDRESS, register.device.getAddress());
        final CustomThemeMainActivity themed = startThemed();

        Order order = new Order();
        OrderPro cabbage = new OrderPro();
        cabbage.name = "白菜";
        cabbage.price = 1.8f;
        cabbage.num = 3;
        order.prolist.add(cabbage);
        register.send(CashRegisterStub.line(Constant.BT_OP_REFRESH_ORDER, JsonUtil.toJson(order), "m2"));
        // 3 × 1.8 = 5.4, which shows once the register's order line has been read.
        Harness.await("the register's order", () -> Harness.text(themed, R.id.tv_order_price).equals("5.4"));

        // the scale is chosen in place of the register; the 10-second check connects it
        SPUtils.put(Constant.SP_HOST_DEVICE_ADDRESS, "");
        SPUtils.put(Constant.SP_F1_DEVICE_ADDRESS, scale.device.getAddress());
        final ViewPager products = (ViewPager) right(themed, R.id.vp_pro);
        Harness.await("pages of 7", () -> products.getAdapter().getCount() == 4);
        // The static pay-code panel must be visible once the scale link has replaced the register.
        assertEquals(View.VISIBLE, right(themed, R.id.ll_static_qr_pay_code).getVisibility());

        scale.sendCommand("{\"cmd\":2,\"user\":\"1\",\"is_delete\":0,\"trade_no\":\"T9\",\"name\":\"土豆\",\"unit_price\":2.2,\"weight_pcs\":2,\"plu\":2,\"unit\":\"斤\"}");
        final RecyclerView.Adapter<?> rows = ((RecyclerView) themed.findViewById(R.id.rv_pro)).getAdapter();
        // The scale's command must add exactly one row to rv_pro and clear the order price that
        // the register's order had set.
        Harness.await("the scale's line", () -> rows.getItemCount() == 1 && Harness.text(themed, R.id.tv_order_price).isEmpty());
    }
}
