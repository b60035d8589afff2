/*
 * Drives one screen panel that shows a rotating image banner, a merchant card with a star rating
 * and a QR code, the item currently on the scale, a numbered list of order items with totals, and
 * a payment QR code. Outside code feeds it through the public on... methods, and nearly all of
 * them return early once isDestroyed reports true. One Timer runs both the banner auto-advance and
 * a QR refresh every five minutes. A Handler message hides the order panel 20 seconds after a
 * payment or scale reading, unless new order data cancels it first. onCreateView must run before
 * any callback, because it binds the views and creates the handler, timer and adapters.
 */
package com.ke51.displayer.view.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.ke51.displayer.Constant;
import com.ke51.displayer.Global;
import com.ke51.displayer.R;
import com.ke51.displayer.adapter.AdBannerV2Adapter;
import com.ke51.displayer.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.displayer.bean.Booth;
import com.ke51.displayer.bean.MerchantInfo;
import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bean.OrderPro;
import com.ke51.displayer.bean.PayMethod;
import com.ke51.displayer.bean.result.BannerResult_V2;
import com.ke51.displayer.bluetooth.ble.resultmodel.AddOrDelProCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.CurActiveProInfoCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.OrderProCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.PayCmdModel;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.task.OrderFinishTask;
import com.ke51.displayer.task.SafeTimerTask;
import com.ke51.displayer.task.TaskManager;
import com.ke51.displayer.util.CxUtils;
import com.ke51.displayer.util.DecimalUtil;
import com.ke51.displayer.util.QREncode;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LeftFragment extends BaseFragment {

    @BindView(R.id.rl_header)
    RelativeLayout rlHeader;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which nulls
     * every bound view field.
     */
    Unbinder unbinder;
    @BindView(R.id.iv_vip_log)
    ImageView ivVipLog;
    @BindView(R.id.viewpager)
    ViewPager vpBanner;
    @BindView(R.id.tv_cur_pro_name)
    TextView tvCurProName;
    @BindView(R.id.tv_cur_pro_num)
    TextView tvCurProNum;
    @BindView(R.id.tv_cur_pro_price)
    TextView tvCurProPrice;
    @BindView(R.id.tv_cur_pro_total_price)
    TextView tvCurProTotalPrice;
    @BindView(R.id.item_tv_name)
    TextView itemTvName;
    @BindView(R.id.item_tv_num)
    TextView itemTvNum;
    @BindView(R.id.item_tv_unit_price)
    TextView itemTvUnitPrice;
    @BindView(R.id.item_tv_price)
    TextView itemTvPrice;
    @BindView(R.id.item_price_unit)
    TextView itemPriceUnit;
    @BindView(R.id.rv_pro)
    RecyclerView rvPro;
    @BindView(R.id.iv_qr_pay_hint_left)
    ImageView ivQrPayHintLeft;
    @BindView(R.id.iv_pay_qr_code)
    ImageView ivPayQrCode;
    @BindView(R.id.ll_qr_code)
    LinearLayout llQrCode;
    @BindView(R.id.tv_order_pro_count)
    TextView tvOrderProCount;
    @BindView(R.id.tv_order_price)
    TextView tvOrderPrice;
    @BindView(R.id.rl_order_info)
    RelativeLayout rlOrderInfo;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.ll_score)
    LinearLayout llScore;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.tv_booth_no)
    TextView tvBoothNo;
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;
    @BindView(R.id.iv_head_bg)
    View ivHeadBg;
    private boolean mCustomQrPayPic;

    /**
     * Created in initData, so it delivers to the thread that ran onCreateView. Its only message,
     * MESSAGE_FLAG, clears and hides the order panel.
     */
    private Handler mHandler;

    /**
     * Milliseconds: 20 * 1000 = 20000, so the order panel is hidden 20 seconds after the last
     * scheduling call.
     */
    private final int mDismissAfterPayDelay = 20 * 1000;
    private int mQrCodeRefreshInterval = 5 * 60 * 1000;//5分钟刷新一次二维码

    /**
     * Shared by the QR refresh task and the banner task. Cancelling it in onDestroyView stops
     * both, and a new Timer is made on the next onCreateView.
     */
    private Timer mTimer;
    /**
     * Only one banner task should be live: each banner load cancels the previous task before it
     * schedules a new one.
     */
    private TimerTask mBannerTask;
    /**
     * Updated by the page-scroll listener, so the auto-advance moves on from the page that is
     * actually on screen.
     */
    private int mCurBannerIndex;
    private MerchantInfo mMerchantInfo;
    /**
     * Empty means no payment QR image is known. It is filled by onGetQrPayUrl and read whenever
     * the payment QR is shown.
     */
    private String mStaticQrPayDownloadUrl = "";
    /**
     * Starts empty, so the first trade number received counts as a new trade and clears the item
     * list.
     */
    private String mCurTradeNo = "";
    private SimpleRecycleViewAdapter<OrderPro> mAdapterOrderPro;
    private PagerAdapter mAdapterBanner;
    private List<BannerResult_V2.Banner> mListBanner = new ArrayList<>();
    /**
     * Items of the current order shown in rvPro. It is changed in place with clear and add, and
     * each change is followed by notifyDataSetChanged on mAdapterOrderPro.
     */
    private List<OrderPro> mListPro = new ArrayList<>();

    private final int MESSAGE_FLAG = 1;
    private String mTheme = Constant.THEME_GREEN;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must come before initView, which writes to the bound views and attaches the
        // adapters.
        View view = inflater.inflate(R.layout.fragment_left, container, false);
        unbinder = ButterKnife.bind(this, view);
        initData();
        initView();
        return view;
    }

    private void initData() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MESSAGE_FLAG:
                        setOrderLayoutGone();
                        break;
                }
            }
        };
        // Starts the five-minute QR refresh. setupTimer must run before any banner load, because
        // banner tasks are scheduled on the same mTimer.
        setupTimer();

    }

    private void initView() {
        itemPriceUnit.setText("小计");
        setupAdapter();
        // switchTheme redraws only when Global.mTheme is non-empty and differs from mTheme, which
        // starts as the green theme.
        switchTheme(Global.mTheme);
    }

    public void onCheckVipResult(boolean result) {

        if(isDestroyed()) {
            return;
        }

        if(result == true) {
            ivVipLog.setVisibility(View.VISIBLE);
        } else {
            ivVipLog.setVisibility(View.GONE);
        }
    }

    public void onLoadBannerSucceed(ArrayList<String> result, int interval) {
        if(isDestroyed()) {
            return;
        }
        // Cancelling the old task stops a second auto-advance from running alongside the new one
        // when banners are reloaded.
        if(mBannerTask != null) {
            mBannerTask.cancel();
        }
        mBannerTask = new TimerTask() {
            @Override
            public void run() {
                if(mAdapterBanner != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Wraps to the first page after the last. With 3 banners, index 2
                                // is at least 3 - 1, so the next page is 0; index 0 moves to 1.
                                vpBanner.setCurrentItem(mCurBannerIndex >= mAdapterBanner.getCount() - 1 ? 0 : mCurBannerIndex + 1);
                            } catch(Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        };
        // Each entry gets only ad_img set, so these banners carry no ad_type and never trigger the
        // exposure report in onPageSelected.
        mListBanner.clear();
        // Each plain URL becomes a banner showing that picture.
        for(String url : result) {
            BannerResult_V2.Banner banner = new BannerResult_V2.Banner();
            banner.ad_img = url;
            mListBanner.add(banner);
        }
        mCurBannerIndex = 0;
        mAdapterBanner.notifyDataSetChanged();
        // First advance after interval milliseconds, then repeated every interval. Scheduling
        // fails if mTimer has already been cancelled.
        mTimer.schedule(mBannerTask, interval, interval);

    }

    public void onLoadBannerV2Succeed(ArrayList<BannerResult_V2.Banner> result, int interval) {
        if(isDestroyed()) {
            return;
        }
        if(mBannerTask != null) {
            mBannerTask.cancel();
        }
        mBannerTask = new TimerTask() {
            @Override
            public void run() {
                if(mAdapterBanner != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                vpBanner.setCurrentItem(mCurBannerIndex >= mAdapterBanner.getCount() - 1 ? 0 : mCurBannerIndex + 1);
                            } catch(Exception e ) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        };
        // Replaces the banner list in place and restarts counting at the first page before the
        // adapter is told about the change.
        mListBanner.clear();
        mListBanner.addAll(result);
        mCurBannerIndex = 0;
        mAdapterBanner.notifyDataSetChanged();
        mTimer.schedule(mBannerTask, interval, interval);

    }

    public void onGetQrPayHintUrl(String left_hint_url, String bottom_hint_url ) {
        if(isDestroyed()) {
            return;
        }

        // Loads the left hint image from the upload host, showing the bundled hint picture until
        // the load finishes.
        Glide.with(getContext()).load(
                "https://oss.example/uploads/" + left_hint_url
        ).asBitmap()
                .fitCenter()
                .placeholder(R.drawable.img_qrpay_hint_left)
                .into(ivQrPayHintLeft);
    }


    private void setupTimer() {

        mTimer = new Timer();
        // Regenerates the merchant QR code every mQrCodeRefreshInterval, with the first run after
        // one full interval. refreshUI also calls genQrCode as soon as merchant info arrives.
        mTimer.schedule(new SafeTimerTask(mHandler) {
            @Override
            public void exec() {
                if(isDestroyed()) {
                    return;
                }
                genQrCode();
            }
        }, mQrCodeRefreshInterval, mQrCodeRefreshInterval);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The adapters belong to the old views; a new view sets up its own.
        mAdapterBanner = null;
        mAdapterOrderPro = null;
        if(mTimer != null) {
            mTimer.cancel();
        }
    }

    public void onHidePayQrCode() {
        if(isDestroyed()) {
            return;
        }
        // INVISIBLE keeps the QR area's space in the layout, while GONE would remove it.
        llQrCode.setVisibility(View.INVISIBLE);
    }

    public void onShowPayQrCode(Bitmap bitmap) {
        if(isDestroyed()) {
            return;
        }
        llQrCode.setVisibility(View.VISIBLE);
        ivPayQrCode.setImageBitmap(bitmap);
    }

    public void onRefreshOrderInfo(Order order) {
        if(isDestroyed()) {
            return;
        }

        // A refreshed order replaces any payment QR shown before.
        llQrCode.setVisibility(View.INVISIBLE);

        mListPro.clear();
        mListPro.addAll(order.prolist);

        if(mListPro.size() > 0) {
            rlOrderInfo.setVisibility(View.VISIBLE);
            // Shows the number of item rows and the unpaid amount formatted by
            // DecimalUtil.trim2Str. An order with no items hides the whole panel instead.
            tvOrderProCount.setText("" + mListPro.size());
            tvOrderPrice.setText(DecimalUtil.trim2Str(order.getUnpaidPrice()));
        } else {
            rlOrderInfo.setVisibility(View.GONE);
        }
        // Fresh order data stops any pending auto-hide from clearing what was just shown.
        cancelOrderLayoutGoneTask();
        mAdapterOrderPro.notifyDataSetChanged();
    }

    /**
     * Synchronized with setOrderLayoutGoneDelay so that a cancel and a reschedule from different
     * threads do not interleave.
     */
    synchronized public void cancelOrderLayoutGoneTask() {
        mHandler.removeMessages(MESSAGE_FLAG);
    }

    public void setOrderLayoutGone() {
        if(isDestroyed()) {
            return;
        }

        mListPro.clear();
        mAdapterOrderPro.notifyDataSetChanged();
        // Passing null blanks the current-product texts. The null path never schedules another
        // hide, so this does not loop back here.
        onGetScalesInfo(null);
        rlOrderInfo.setVisibility(View.GONE);
        tvOrderProCount.setText("");
        tvOrderPrice.setText("");
    }

    synchronized private void setOrderLayoutGoneDelay() {
        // Removing first means only one hide is ever pending, and each call restarts the full
        // 20-second wait.
        mHandler.removeMessages(MESSAGE_FLAG);
        mHandler.sendEmptyMessageDelayed(MESSAGE_FLAG, mDismissAfterPayDelay);
    }

    private void genQrCode() {
        if(isDestroyed()) {
            return ;
        }
        // 生成店铺信息页二维码
        String qr_url = CxUtils.get().genQrCodeUrl(mMerchantInfo);

        if(!TextUtils.isEmpty(qr_url)) {
            Bitmap bitmap = QREncode.encodeQR(new QREncode.Builder(getContext())
                    .setColor(Color.BLACK)
                    .setContents(qr_url)
                    .build());

            ivQrCode.setImageBitmap(bitmap);
        }
    }

    public void onLoadInfoSucceed(MerchantInfo result) {
        if(isDestroyed()) {
            return ;
        }

        mMerchantInfo = result;
        refreshUI();
    }

    private void refreshUI() {

        if(mMerchantInfo == null) {
            return ;
        }

        MerchantInfo info = mMerchantInfo;
        Booth booth = info.booth;

        tvName.setText("姓名：" + info.legal_name);
        tvBoothNo.setText("摊位号：" + booth.no);
        tvLocation.setText("位置：" + booth.address);
        tvTel.setText("电话：" + (TextUtils.isEmpty(info.phone) ? "" : info.phone));
        // The star check score > i equals avgScore > i - 1. With avgScore 3, score is 4: stars 1
        // to 3 turn yellow (4 > 3) and star 4 stays white (4 > 4 is false).
        float s = DecimalUtil.parse(info.avgScore);
        final float score = s + 1;

        // Starts at child 1, so child 0 is never changed; children that are not ImageViews are
        // skipped.
        for(int i = 1 ; i < llScore.getChildCount() ; i ++) {
            View child = llScore.getChildAt(i);
            if (child instanceof ImageView) {
                ImageView iv = (ImageView) child;
                iv.setImageResource(score > i ? R.mipmap.ic_star_yellow : R.mipmap.ic_star_white);

            }

        }

        // The head picture is loaded only when a path is given; otherwise ivHead keeps whatever it
        // showed before.
        if(!TextUtils.isEmpty(info.head_pic_url)) {
            Glide.with(this)
                    .load("https://oss.example/uploads/" + info.head_pic_url)
                    .asBitmap()
                    .fitCenter()
                    .placeholder(R.mipmap.img_head)
                    .into(ivHead);
        }


        genQrCode();
    }

    public void onGetScalesInfo(CurActiveProInfoCmdModel cur_pro_Info) {

        if(isDestroyed()) {
            return;
        }
        // These stay empty when cur_pro_Info is null, which clears the current-product row below.
        String name = "",
                num = "",
                unit_price = "",
                total_price = "";

        if(cur_pro_Info != null) {

            name = TextUtils.isEmpty(cur_pro_Info.name) ? "" : cur_pro_Info.name;
            unit_price = DecimalUtil.trim2Str(cur_pro_Info.unit_price);
            num = DecimalUtil.trim2Str(cur_pro_Info.weight_pcs);
            // Total is unit price times weight or count. For example, 12.5 * 2 = 25, formatted by
            // DecimalUtil.trim2Str.
            total_price = DecimalUtil.trim2Str(cur_pro_Info.unit_price * cur_pro_Info.weight_pcs);

            rlOrderInfo.setVisibility(View.VISIBLE);

            // The payment QR is shown only after onGetQrPayUrl has supplied a URL.
            if(!TextUtils.isEmpty(mStaticQrPayDownloadUrl)) {
                llQrCode.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(
                        mStaticQrPayDownloadUrl
                ).asBitmap()
                        .fitCenter()
                        .into(ivPayQrCode);
            }

            // A scale reading with no order items is hidden again after 20 seconds unless new data
            // cancels it.
            if(mListPro.isEmpty()) {
                setOrderLayoutGoneDelay();
            }

        }


        // Runs for null input too, so the list redraws after callers such as setOrderLayoutGone
        // have cleared mListPro.
        mAdapterOrderPro.notifyDataSetChanged();
        tvCurProName.setText(name);
        tvCurProNum.setText(num);
        tvCurProPrice.setText(unit_price);
        tvCurProTotalPrice.setText(total_price);

    }

    public void onGetQrPayUrl(String qrPayUrl, boolean isCustom) {
        if(isDestroyed()) {
            return ;
        }


        mCustomQrPayPic = isCustom;
        // Stored only. The image is loaded later, when a scale reading, a payment or
        // setStaticQrCodeIntoView needs it.
        mStaticQrPayDownloadUrl = qrPayUrl;

    }

    public void onRefreshActivePro(String name, String num, String unitPrice, String totalPrice, String realPrice) {
        if(isDestroyed()) {
            return ;
        }

        tvCurProName.setText(name);
        tvCurProNum.setText(num);
        tvCurProPrice.setText(unitPrice);
        tvCurProTotalPrice.setText(totalPrice);

        // An empty quantity leaves the panel's visibility unchanged; any non-empty value shows it.
        if(!TextUtils.isEmpty(num)) {
            rlOrderInfo.setVisibility(View.VISIBLE);
        }

        // The auto-hide is scheduled only while there are no order items, so an item list on
        // screen stays up.
        if(mListPro.isEmpty()) {
            setOrderLayoutGoneDelay();
        }
    }

    private void setupAdapter() {
        if(mAdapterBanner == null) {
            mAdapterBanner = new AdBannerV2Adapter(getActivity(), mListBanner);
            vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // Tracks the page while the user swipes, so the timer advances from the page
                    // actually visible.
                    mCurBannerIndex = position;

                }

                @Override
                public void onPageSelected(int position) {
                    // Guards against a position outside the list, which can happen while the list
                    // is being replaced.
                    if(position < mListBanner.size()) {
                        BannerResult_V2.Banner banner = mListBanner.get(position);
                        // Only banners whose ad_type matches this value are reported to
                        // HttpManager when their page is selected.
                        if(!TextUtils.isEmpty(banner.ad_type) && banner.ad_type.equals("LePassAd")) {
                            // 上报lepass曝光情况
                            HttpManager.reportLePassAd(banner);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            vpBanner.setAdapter(mAdapterBanner);

        }

        if(mAdapterOrderPro == null) {
            mAdapterOrderPro = new SimpleRecycleViewAdapter<OrderPro>(getContext(), mListPro, R.layout.item_order_pro) {
                @Override
                protected void setup(SimpleRecyclerHolder holder, int position, OrderPro data) {

                    int bg_color = Color.WHITE;

                    // Odd rows get a light grey background, so rows alternate white and grey.
                    if(position % 2 != 0) {
                        bg_color = Color.parseColor("#F2F5F8");
                    }
                    holder.getRootView().setBackgroundColor(bg_color);
                    // Numbers count down: with 3 items, position 0 shows "3." and position 2 shows
                    // "1.".
                    holder.setText(R.id.item_tv_name, (mListPro.size() - position) + "." + data.name);
                    holder.setText(R.id.item_tv_num, DecimalUtil.trim2Str(data.num));
                    holder.setText(R.id.item_tv_unit_price, data.getSingleRealPrice());
                    holder.setText(R.id.item_tv_price, data.getRealPrice());
                }
            };

            rvPro.setAdapter(mAdapterOrderPro);

            rvPro.setLayoutManager(new LinearLayoutManager(getContext()));
        }


    }

    public void onAddOrderPro(OrderProCmdModel orderProCmdModel) {
        if(isDestroyed()) {
            return ;
        }

        String trade_no = orderProCmdModel.trade_no;
        // Items from an earlier trade are dropped when a different trade number arrives.
        if(!mCurTradeNo.equals(trade_no)) {
            mListPro.clear();
        }
        // cur_num and total_num are compared as strings. A "1" starts a fresh sequence even within
        // the same trade, so a resent trade does not double its items.
        if(orderProCmdModel.cur_num.equals("1")) {
            mListPro.clear();
        }
        mCurTradeNo = trade_no;

        OrderPro p = new OrderPro(orderProCmdModel);
        mListPro.add(p);
        mAdapterOrderPro.notifyDataSetChanged();
        rlOrderInfo.setVisibility(View.VISIBLE);

        // 最后一个
        if(orderProCmdModel.cur_num.equals(orderProCmdModel.total_num)) {
            // Runs when the item just added is the last one of the trade, for example cur_num "3"
            // with total_num "3".
            float price = 0;
            for(OrderPro orderPro : mListPro) {
                price += orderPro.getRealPrice();
            }
            // The count and total are written only for a positive sum, so a zero-priced trade
            // leaves those texts as they were.
            if(price > 0) {
                tvOrderProCount.setText("" + mListPro.size());
                tvOrderPrice.setText(DecimalUtil.trim2Str(price));
            }
            final Order order = new Order();
            // Serial number defaults to 1. A trade number longer than 6 characters uses its last
            // 5: "ABC123456" gives "23456", parsed by DecimalUtil.parseInt.
            order.setSerialNo(1);
            if(!TextUtils.isEmpty(trade_no) && trade_no.length() > 6) {
                String serialNo = trade_no.substring(trade_no.length() - 5);
                order.setSerialNo(DecimalUtil.parseInt(serialNo));
            }
            order.prolist.addAll(mListPro);
            // The whole summed price goes into a single payment entry, which is attached to the
            // order before it is queued.
            final PayMethod payMethod = new PayMethod("其他支付", DecimalUtil.trim(price));
            if(orderProCmdModel.pay_type == 0) {
            }
            order.paymethod_list.add(payMethod);
            order.setNo(mCurTradeNo);
            // The finished order is passed to TaskManager as an OrderFinishTask and is not kept
            // here.
            TaskManager.get().addTask(new OrderFinishTask(order));

        }


    }

    public void onPay(PayCmdModel payCmdModel) {
        if(isDestroyed()) {
            return ;
        }

        // Cancelled first, so the hide scheduled at the end of this method starts its full 20
        // seconds from the payment.
        cancelOrderLayoutGoneTask();

        // A payment ends the current order, so its item rows are removed before the payment QR is
        // shown.
        mListPro.clear();
        mAdapterOrderPro.notifyDataSetChanged();

        if(!TextUtils.isEmpty(mStaticQrPayDownloadUrl)) {
            llQrCode.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(
                    mStaticQrPayDownloadUrl
            ).asBitmap()
                    .fitCenter()
                    .into(ivPayQrCode);
        }

        setOrderLayoutGoneDelay();
    }

    public void onAddOrDelPro(AddOrDelProCmdModel addOrDelProCmdModel) {
        if(isDestroyed()) {
            return ;
        }

        // 如果是删除，且 用户为" "，则是清除所有待结算信息

        if(addOrDelProCmdModel.is_delete == 1 && addOrDelProCmdModel.user.equals(" ")) {
            // A delete whose user is a single space clears the pending scale data. The panel is
            // hidden at once only when no order items remain.
            onGetScalesInfo(null);
            if(mListPro.isEmpty()) {
                setOrderLayoutGone();
            }
            return ;
        }

        // Totals are blanked because the item list is about to change; onAddOrderPro writes them
        // again when a trade completes.
        tvOrderProCount.setText("");
        tvOrderPrice.setText("");

        boolean add = (addOrDelProCmdModel.is_delete == 0);
        String trade_no = addOrDelProCmdModel.trade_no;
        // A new trade number discards the items of the previous trade before this change is
        // applied.
        if(!mCurTradeNo.equals(trade_no)) {
            mListPro.clear();
        }
        mCurTradeNo = trade_no;

        // Any change to the items stops a pending auto-hide from wiping the list.
        cancelOrderLayoutGoneTask();

        if(add) {

            rlOrderInfo.setVisibility(View.VISIBLE);
            // An added item replaces the live scale reading, so the current-product texts are
            // blanked.
            onGetScalesInfo(null);
            OrderPro p = new OrderPro(addOrDelProCmdModel);
            mListPro.add(p);
            mAdapterOrderPro.notifyDataSetChanged();
        } else {
            // Which entry is removed, if any, is decided by OrderPro.removeFrom for an OrderPro
            // built from this command.
            new OrderPro(addOrDelProCmdModel).removeFrom(mListPro);
            mAdapterOrderPro.notifyDataSetChanged();
        }


    }






    // 显示当前静态二维码码
    public void setStaticQrCodeIntoView() {
        if(isDestroyed()) {
            return ;
        }
        // Does nothing until onGetQrPayUrl has stored a URL, and it does not change llQrCode's
        // visibility.
        if(!TextUtils.isEmpty(mStaticQrPayDownloadUrl)) {
            Glide.with(getContext()).load(
                    mStaticQrPayDownloadUrl
            ).asBitmap()
                    .fitCenter()
                    .into(ivPayQrCode);
        }
    }



    public void switchTheme(String theme) {
        if(isDestroyed()) {
            return ;
        }
        // Empty or unchanged themes are ignored, so the background resources are set only on a
        // real change.
        if(!TextUtils.isEmpty(theme) && !mTheme.equals(theme)) {

            mTheme = theme;

            int rl_head_bg_id = R.drawable.shape_bg_index_header_green;
            int iv_head_bg_id = R.drawable.shape_circle_green;
            // Any theme other than red keeps the green drawables set above, while mTheme still
            // records the new name.
            if(mTheme.equals(
                    Constant.THEME_GREEN
            )) {
                // 使用默认

            } else if(mTheme.equals(
                    Constant.THEME_RED
            )) {
                rl_head_bg_id = R.drawable.shape_bg_index_header_red;
                iv_head_bg_id = R.drawable.shape_circle_deep_red;

            }
            ivHeadBg.setBackgroundResource(iv_head_bg_id);
            rlHeader.setBackgroundResource(rl_head_bg_id);
        }

    }

}
