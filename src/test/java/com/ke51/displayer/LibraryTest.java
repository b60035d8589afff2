/*
 * Robolectric unit tests pin down exact results of small helpers with hand-worked numbers. They
 * cover the order's total, discount and payment sums, how OrderManager merges lines, and how
 * decimals round. Other cases are the scale command framing, how scanner keys become codes, the
 * toast and dialog layouts, the MD5 forms and date handling.
 */
package com.ke51.displayer;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bean.OrderPro;
import com.ke51.displayer.bean.PayMethod;
import com.ke51.displayer.bluetooth.ble.sendmodel.PrintTitleSet;
import com.ke51.displayer.bluetooth.ble.sendmodel.SerialNoSet;
import com.ke51.displayer.util.ArithUtil;
import com.ke51.displayer.util.DateUtil;
import com.ke51.displayer.util.DecimalUtil;
import com.ke51.displayer.util.MD5;
import com.ke51.displayer.util.OrderManager;
import com.ke51.displayer.util.ScanGunKeyEventHelper;
import com.ke51.displayer.view.MyToast;
import com.ke51.displayer.view.dialog.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The name repeats the id; every other field keeps its default.
     */
    private static OrderPro pro(String id, float price, float num) {
        OrderPro pro = new OrderPro();
        pro.proid = id;
        pro.name = id;
        pro.price = price;
        pro.num = num;
        return pro;
    }

    @Test
    public void orderSumsCountDiscountsAndPaymentsTowardThePaidPrice() {
        Order order = new Order();
        order.prolist.add(pro("p1", 5f, 2));
        order.prolist.add(pro("p2", 2.5f, 4));
        // 5×2 plus 2.5×4 totals 20, and discount(8) brings the real price to 16, so 4 is
        // discounted.
        order.discount(8);
        assertEquals(20f, order.getTotalPrice(), 0);
        assertEquals(16f, order.getProRealPrice(), 0);
        assertEquals(4f, order.getDiscountsPrice(), 0);
        // Payments with the same name stay separate entries; 6+4+3+3 = 16 matches the real price,
        // so nothing is unpaid.
        order.addPay(new PayMethod("现金", 6f));
        order.addPay(new PayMethod("现金", 4f));
        order.addPay(new PayMethod("微信支付", 3f));
        order.addPay(new PayMethod("微信支付", 3f));
        assertEquals(4, order.paymethod_list.size());
        assertEquals(16f, order.getPayTypePrice(), 0);
        assertEquals(0f, order.getUnpaidPrice(), 0);
        assertEquals(true, order.isPayup());
        order.fraction(0.3f);
        // A second fraction adds to the first entry rather than adding a new one: 0.3+0.2 = 0.5,
        // stored fifth at index 4.
        order.fraction(0.2f);
        assertEquals(0.5f, order.paymethod_list.get(4).price, 0);
        // A zero fraction removes that entry again.
        order.fraction(0f);
        assertEquals(4, order.paymethod_list.size());
        order.cancelDiscount();
        assertEquals(0f, order.getDiscountsPrice(), 0);
    }

    @Test
    public void giftsArePricedAtNothingAndDiscountsRoundToCents() {
        OrderPro gift = pro("p1", 3.33f, 3);
        gift.is_present = "Y";
        assertEquals(0f, gift.getRealPrice(), 0);
        assertEquals(9.99f, gift.getGiftPrice(), 0.001);
        OrderPro discounted = pro("p2", 3.33f, 3);
        // Per unit 3.33×0.75 = 2.4975 rounds to 2.5 first, so the line is 2.5×3 = 7.5; rounding
        // 7.4925 would give 7.49 instead.
        discounted.discount = 7.5f;
        assertEquals(2.5f, discounted.getSingleRealPrice(), 0);
        assertEquals(7.5f, discounted.getRealPrice(), 0);

        // the gift's value is entered as a present line, so only the rest is unpaid
        Order order = new Order();
        order.prolist.add(gift);
        order.prolist.add(pro("p3", 2f, 1));
        order.recountDiscountPrice();
        // The gift's 9.99 is covered, leaving only p3's 2; cancelling the gift makes it 9.99+2 =
        // 11.99.
        assertEquals(2f, order.getUnpaidPrice(), 0.001);
        order.cancelGift();
        assertEquals(11.99f, order.getUnpaidPrice(), 0.001);
    }

    @Test
    public void orderManagerMergesEqualLinesUnlessAssociated() {
        // OrderManager is a shared singleton, so the test clears it before and after.
        OrderManager manager = OrderManager.get();
        manager.clear();
        manager.addPro(pro("p1", 2f, 1), false);
        manager.addPro(pro("p2", 3f, 1), false);
        // Merging adds 1+2 = 3 to p1, and the merged line ends up after p2.
        manager.addPro(pro("p1", 2f, 2), false);
        assertEquals(2, manager.getPros().size());
        assertEquals("p2", manager.getPros().get(0).proid);
        assertEquals(3f, manager.getPros().get(1).num, 0);
        // With one argument the equal p1 becomes a third line instead of merging.
        manager.addPro(pro("p1", 2f, 1));
        assertEquals(3, manager.getPros().size());
        List<OrderPro> more = new ArrayList<>();
        more.add(pro("p2", 3f, 5));
        manager.addPro(more, false);
        // The list form merges too: p2 reaches 1+5 = 6.
        assertEquals(6f, manager.getPros().get(1).num, 0);
        // An equal line removes one p1 line, leaving two.
        manager.delPro(pro("p1", 2f, 1));
        assertEquals(2, manager.getPros().size());

        // a merged product raises only the first of two equal lines, which then merge
        manager.clear();
        manager.addPro(pro("p3", 1f, 1));
        manager.addPro(pro("p3", 1f, 1));
        List<OrderPro> equal = new ArrayList<>();
        equal.add(pro("p3", 1f, 2));
        // The first p3 line rises to 1+2 = 3, then merges with the other p3 line to make one line
        // of 4.
        manager.addPro(equal, false);
        assertEquals(1, manager.getPros().size());
        assertEquals(4f, manager.getPros().get(0).num, 0);

        // a line listed twice stays once when the lines merge
        manager.clear();
        OrderPro twice = pro("p4", 1f, 1);
        manager.addPro(twice);
        manager.addPro(twice);
        manager.addPro(pro("p5", 1f, 1), false);
        // The object added twice counts once, beside p5.
        assertEquals(2, manager.getPros().size());
        manager.clear();
    }

    @Test
    public void decimalsRoundHalfUpFromTheirValueOrTheirText() {
        // The float 2.675f is slightly below 2.675, so rounding its value gives 2.67, while
        // rounding its text "2.675" half up gives 2.68.
        assertEquals(2.67f, DecimalUtil.trim(2.675f), 0);
        assertEquals(2.68f, DecimalUtil.trimByStrValue(2.675f, 2), 0);
        assertEquals("3.0", DecimalUtil.trim2Str(2.999f));
        // Zeros are stripped only when all decimals are zero, so "12.50" stays whole.
        assertEquals("12", DecimalUtil.subZeroAndDot("12.00"));
        assertEquals("12.50", DecimalUtil.subZeroAndDot("12.50"));
        assertEquals(0f, DecimalUtil.parse("abc"), 0);
        // "3.5" is not integer text, so it parses to 0, like "abc" does above.
        assertEquals(0, DecimalUtil.parseInt("3.5"));
        // Summing the strings as decimals gives exactly 0.3, where double addition gives
        // 0.30000000000000004.
        assertEquals(0.3, ArithUtil.add("0.1", "0.2"), 0);
        assertEquals(0.56, ArithUtil.multiply("0.7", "0.8"), 0);
        // 7/2 = 3.5 rounds half up to 4.0 when no scale is given.
        assertEquals(4.0, ArithUtil.divide("7", "2"), 0);
        assertEquals(2.33, ArithUtil.divide("7", "3", 2), 0);
        assertEquals(1f, ArithUtil.divideAndRemainder("7", "3"), 0);
        Locale locale = Locale.getDefault();
        // A locale with a decimal comma must not change string arithmetic; the finally restores
        // the default for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(0.3, ArithUtil.add("0.1", "0.2"), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void scaleCommandsAreFramedWithLengthAndCommand() {
        // The digits 0045 equal the 6 header characters plus the 39 of the JSON, and the 9 after
        // them matches cmd.
        assertEquals("!00459{\"cBranch_No\":\"1\",\"cPOSId\":\"2\",\"cmd\":9}\r\n", new SerialNoSet("1", "2").toCmdString());
        StringBuilder longTitle = new StringBuilder();
        for (int i = 0; i < 10000; i++) longTitle.append('x');
        // A 10000-character title makes a frame longer than four digits can count, and the result
        // is an empty string.
        assertEquals("", new PrintTitleSet(true, longTitle.toString()).toCmdString());
    }

    @Test
    public void scannedKeysBecomeACodeOnEnterOrAfterHalfASecond() {
        final List<String> codes = new ArrayList<>();
        ScanGunKeyEventHelper helper = new ScanGunKeyEventHelper();
        helper.setOnScanListener(codes::add);
        int[] keys = {KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_MINUS};
        for (int key : keys) helper.analysisKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key), null);
        // Shift turns a into A and minus into _, and once shift is released b stays lowercase.
        helper.analysisKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT), null);
        helper.analysisKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B), null);
        helper.analysisKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7), null);
        helper.analysisKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER), null);
        // Runs anything already posted to the main looper, so the code from Enter reaches the
        // listener.
        Harness.idle(Duration.ZERO);
        assertEquals("[A_b7]", codes.toString());

        helper.analysisKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9), null);
        // Without Enter a code ends only after 500 ms: at 499 ms nothing arrives, and one more
        // millisecond emits "9".
        Harness.idle(Duration.ofMillis(499));
        assertEquals(1, codes.size());
        Harness.idle(Duration.ofMillis(1));
        assertEquals("[A_b7, 9]", codes.toString());
    }

    @Test
    public void theToastAndTheDialogShowTheirLayouts() {
        // A plain Activity is enough as the context for both.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyToast.show(activity, "已连接");
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("已连接", ((TextView) toast.findViewById(R.id.toast_text)).getText().toString());
        AlertDialog dialog = new AlertDialog(activity);
        dialog.show(0.5f, 0.5f);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void md5IsLowerHexOrItsMiddleSixteenInUpperCase() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
        // The middle sixteen are hex characters 8 to 23 of the digest above, upper-cased.
        assertEquals("3CD24FB0D6963F7D", MD5.md5("abc", true, true));
    }

    @Test
    public void datesAreReformattedAndOccupiedMinutesCapped() {
        // Seconds are dropped and dashes become slashes; text that does not parse gives "".
        assertEquals("2024/03/05 14:07", DateUtil.transFormat("2024-03-05 14:07:59"));
        assertEquals("", DateUtil.transFormat("yesterday"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Five minutes and one second ago counts as 5 whole minutes; the extra second keeps the
        // result from falling to 4.
        assertEquals(5, DateUtil.getOccupyDuration(format.format(new Date(System.currentTimeMillis() - 5 * 60000 - 1000))));
        // A future time and an unparseable one both give 999.
        assertEquals(999, DateUtil.getOccupyDuration(format.format(new Date(System.currentTimeMillis() + 3600000))));
        assertEquals(999, DateUtil.getOccupyDuration("soon"));
    }
}
