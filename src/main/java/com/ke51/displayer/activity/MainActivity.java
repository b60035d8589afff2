/*
 * Customer-facing display: shows shop details, a product carousel, ad banners and payment QR codes
 * loaded through background tasks, plus live order and scale readings pushed over Bluetooth.
 * onCreate binds the views, then initData creates the main-thread Handler, asks for the location
 * permission, starts both Bluetooth links and schedules the periodic Timer jobs, and initView
 * builds the adapters. mListPro is shared by every order callback and the RecyclerView adapter,
 * and mCurTradeNo decides when it starts over. A delayed MESSAGE_FLAG message hides the order
 * panel, and new order data cancels or restarts that countdown.
 */
package com.ke51.displayer.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixreno.ble.BleService;
import com.bumptech.glide.Glide;
import com.ke51.displayer.App;
import com.ke51.displayer.Constant;
import com.ke51.displayer.Global;
import com.ke51.displayer.R;
import com.ke51.displayer.adapter.AdBannerV2Adapter;
import com.ke51.displayer.adapter.ProductAdapter;
import com.ke51.displayer.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.displayer.bean.Booth;
import com.ke51.displayer.bean.MerchantInfo;
import com.ke51.displayer.bean.Order;
import com.ke51.displayer.bean.OrderPro;
import com.ke51.displayer.bean.PayMethod;
import com.ke51.displayer.bean.Product;
import com.ke51.displayer.bean.result.BannerResult_V2;
import com.ke51.displayer.bluetooth.BluetoothDataReceiver;
import com.ke51.displayer.bluetooth.BluetoothSPP;
import com.ke51.displayer.bluetooth.BluetoothState;
import com.ke51.displayer.bluetooth.ble.BleServerConnection;
import com.ke51.displayer.bluetooth.ble.LeProxy;
import com.ke51.displayer.bluetooth.ble.resultmodel.AddOrDelProCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.ClearCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.CurActiveProInfoCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.OrderProCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.PayCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.ShowQrCodeCmdModel;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.task.InitF1ScalesDataTask;
import com.ke51.displayer.task.OrderFinishTask;
import com.ke51.displayer.task.SafeTimerTask;
import com.ke51.displayer.task.SilentInstallTask;
import com.ke51.displayer.task.SyncOfflineOrderTask;
import com.ke51.displayer.task.TaskListener;
import com.ke51.displayer.task.TaskManager;
import com.ke51.displayer.task.initShopDataTask;
import com.ke51.displayer.util.CxUtils;
import com.ke51.displayer.util.DecimalUtil;
import com.ke51.displayer.util.DensityUtils;
import com.ke51.displayer.util.QREncode;
import com.ke51.displayer.util.SPUtils;
import com.ke51.displayer.util.ShopInfoUtils;
import com.tencent.bugly.beta.Beta;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main display screen. Order data arrives from two links: the classic Bluetooth SPP link (mBtSPP,
 * through BluetoothDataReceiver) and the BLE scale link (the BleEventListener callbacks below).
 * Both feed the same order panel and mListPro.
 */
public class MainActivity extends BaseActivity implements BleServerConnection.BleEventListener {

    @BindView(R.id.tv_booth_no)
    TextView tvBoothNo;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;
    @BindView(R.id.vp_pro)
    ViewPager vpPro;
    @BindView(R.id.viewpager)
    ViewPager vpBanner;
    @BindView(R.id.ll_nav)
    LinearLayout llNav;
    @BindView(R.id.ll_score)
    LinearLayout llScore;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.iv_pay_qr_code)
    ImageView ivPayQrcode;
    @BindView(R.id.tv_bluetooth_status)
    TextView tvBluetoothStatus;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_cur_pro_name)
    TextView tvCurProName;
    @BindView(R.id.tv_cur_pro_num)
    TextView tvCurProNum;
    @BindView(R.id.tv_cur_pro_price)
    TextView tvCurProPrice;
    @BindView(R.id.tv_cur_pro_total_price)
    TextView tvCurProTotalPrice;
    @BindView(R.id.item_price_unit)
    TextView itemPriceUnit;
    @BindView(R.id.rv_pro)
    RecyclerView rvPro;
    @BindView(R.id.rl_order_info)
    RelativeLayout rlOrderInfo;
    @BindView(R.id.ll_static_qr_pay)
    LinearLayout llStaticQrPay;
    @BindView(R.id.iv_qr_pay_code)
    ImageView ivStaticQrpayCode;
    @BindView(R.id.ll_qr_code)
    LinearLayout llQrcode;
    @BindView(R.id.tv_order_pro_count)
    TextView tvProCount;
    @BindView(R.id.tv_order_price)
    TextView tvOrderPrice;
    @BindView(R.id.iv_vip_log_bottom)
    ImageView ivVipLogBottom;
    @BindView(R.id.tv_name_bottom)
    TextView tvNameBottom;
    @BindView(R.id.iv_vip_log)
    ImageView ivVipLog;
    @BindView(R.id.iv_qr_pay_hint_left)
    ImageView ivQrPayHintLeft;
    @BindView(R.id.iv_qr_pay_hint_bottom)
    ImageView ivQrPayHintBottom;
    /**
     * Classic SPP link to the cash register, created in initBt. The reconnect timer also restarts
     * it whenever a host address is saved.
     */
    private BluetoothSPP mBtSPP;

    private MerchantInfo mMerchantInfo;
    /**
     * Maps a page index to up to PRO_SIZE products. ProductAdapter holds this same map, so it is
     * cleared and refilled in place, never replaced.
     */
    private HashMap<Integer, List<Product>> mMapPro = new HashMap<>();
    /**
     * Shared by reference with AdBannerV2Adapter, so it is refilled in place and the page listener
     * can index into it.
     */
    private List<BannerResult_V2.Banner> mListBanner = new ArrayList<>();

    private PagerAdapter mAdapterPro;
    private PagerAdapter mAdapterBanner;
    private SimpleRecycleViewAdapter<OrderPro> mAdapterOrderPro;
    /**
     * Lines of the current order, shared with mAdapterOrderPro. Each change must be followed by
     * notifyDataSetChanged, or the list and the rows drift apart.
     */
    private List<OrderPro> mListPro = new ArrayList<>();

    /**
     * One Timer runs every periodic job, including the banner rotation task. onDestroy cancels it.
     */
    private Timer mTimer;
    /**
     * Replaced on each banner load, after the old task is cancelled, so only one rotation runs at
     * a time.
     */
    private TimerTask mBannerTask;

    private BleServerConnection mBleConnection;
    /**
     * Refreshed by the reconnect task on each run, and used to decide whether the order panel
     * survives.
     */
    private boolean mBluetoothConnected;
    /**
     * When false, the reconnect task calls connect again on its next run if an F1 address is
     * saved.
     */
    private boolean mBleConnected;

    /**
     * Current product page. Page scrolls update it; the carousel task and refreshBottomNav read
     * it.
     */
    private int mCurProIndex;
    /**
     * Intervals in milliseconds: 10 s carousel, 5 min QR refresh, 10 min shop data refresh, 5 min
     * offline order sync.
     */
    private int mProPagerInterval = 10000;
    private int mQrCodeRefreshInterval = 300000;
    private int mShopDataRefreshInterval = 600000;
    private int mSyncOrderInterval = 300000;
    /**
     * Products per carousel page. Pages are capped at 4, so at most 32 products are shown.
     */
    private final int PRO_SIZE = 8;

    private Unbinder unbinder;
    private Handler mHandler;
    /**
     * Request code for the runtime location permission request.
     */
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 101;
    /**
     * Set by onGetQrPayUrl. The reconnect task brings the static QR panel back only when this is
     * true.
     */
    private boolean mCustomQrPayPic;
    /**
     * An empty value means no static pay QR is known yet. Every place that shows that QR checks
     * for this first.
     */
    private String mStaticQrPayDownloadUrl = "";
    private int mCurBannerIndex;
    /**
     * 20 s, the time before the order panel hides itself after a payment or a lone scale reading.
     */
    private int mDismissAfterPayDelay = 20 * 1000;
    /**
     * Trade number that the lines in mListPro belong to. It starts empty, so the first non-empty
     * trade number from the scale clears the list.
     */
    private String mCurTradeNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before initData and initView, because both touch bound views, and timer jobs
        // and callbacks read them later.
        unbinder = ButterKnife.bind(this);
        initData();
        initView();

    }


    private void initData() {
        ShopInfoUtils.setEmpty();
        // Created without a Looper argument in onCreate, so it uses the main thread. Its
        // MESSAGE_FLAG handling therefore updates views safely.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The only message handled. setOrderLayoutGoneDelay posts it and
                    // cancelOrderLayoutGoneTask removes it.
                    case MESSAGE_FLAG:
                        MainActivity.this.setOrderLayoutGone();
                        break;
                }
            }
        };
        // BLE work on API 23 and later needs location permission, so it is requested before the
        // links start.
        checkPermission();

        // initBt must run before setupTimer: the reconnect task first runs after 3 s and uses
        // mBtSPP and mBleConnection.
        initBt();
        setupTimer();
    }

    private void setupTimer() {
        mTimer = new Timer();

        //重连蓝牙定时任务
        mTimer.schedule(new SafeTimerTask(mHandler) {
            @Override
            public void exec() {
                // Reconnect job, run every 10 s after a 3 s start delay. The saved cash register
                // address takes priority, and the scale address is tried only when no host address
                // is saved.
                String address = SPUtils.getString(Constant.SP_HOST_DEVICE_ADDRESS, "");
                String F1Address = SPUtils.getString(Constant.SP_F1_DEVICE_ADDRESS, "");

                // Restores the static QR panel when a custom picture URL is known and the panel
                // was hidden, for example after a register connection hid it.
                if (mCustomQrPayPic
                        && !TextUtils.isEmpty(mStaticQrPayDownloadUrl)
                        && llStaticQrPay.getVisibility() != View.VISIBLE) {
                    llStaticQrPay.setVisibility(View.VISIBLE);
                    Glide.with(MainActivity.this)
                            .load(mStaticQrPayDownloadUrl)
                            .asBitmap()
                            .fitCenter()
                            .into(ivStaticQrpayCode);
                }
                // Picking one device in onActivityResult blanks the other saved address, so
                // normally only one of these branches applies.
                if (!TextUtils.isEmpty(address)) {
                    // Any state but connected restarts the service and reconnects.
                    if (mBtSPP.getServiceState() != BluetoothState.STATE_CONNECTED) {
                        mBtSPP.setupService();
                        mBtSPP.startService(true);
                        mBtSPP.connect(address);
                    }
                } else if (!TextUtils.isEmpty(F1Address)) {
                    if (!mBleConnected) {
                        // Binds the BLE service only if no connection object exists; otherwise the
                        // one bound in initBt is reused.
                        if (mBleConnection == null) {
                            mBleConnection = new BleServerConnection(MainActivity.this);
                            //启动service服务，建立连接
                            MainActivity.this.bindService(new Intent(MainActivity.this, BleService.class),
                                    mBleConnection, BIND_AUTO_CREATE);
                        }
                        mBleConnection.connect(F1Address, false);
                    }
                }
                // Both flags are re-read from the live link state after the attempt. mBleConnected
                // then gates the next run's BLE reconnect.
                mBluetoothConnected = mBtSPP.getServiceState() == BluetoothState.STATE_CONNECTED;
                mBleConnected = !TextUtils.isEmpty(F1Address) && LeProxy.getInstance().isConnected(F1Address);
                if (mBluetoothConnected) {
                    llStaticQrPay.setVisibility(View.GONE);
                }
                // With neither link up, the order in progress is dropped and its panel hidden.
                if (!mBluetoothConnected && !mBleConnected) {
                    rlOrderInfo.setVisibility(View.GONE);
                    mListPro.clear();
                }
                String bluetoothConnectStatus;
                String bleConnectStatus;
                if (mBluetoothConnected) {
                    bluetoothConnectStatus = "已连接";
                } else {
                    bluetoothConnectStatus = "未连接";
                }
                if (mBleConnected) {
                    bleConnectStatus = "已连接";

                } else {
                    bleConnectStatus = "未连接";
                }
                // One status line reports the cash register and the scale separately. A tap opens
                // the device picker and a long press forgets both devices.
                tvBluetoothStatus.setText("连接状态：收银机：" + bluetoothConnectStatus + "，电子秤：" + bleConnectStatus);
            }
        }, 3 * 1000, 10 * 1000);


        //轮播主推商品定时任务
        mTimer.schedule(new SafeTimerTask(mHandler) {
            @Override
            public void exec() {
                // Advances the carousel and wraps to page 0 after the last one. With 3 pages,
                // index 2 goes to 0 and index 1 goes to 2.
                if (mAdapterPro != null)
                    vpPro.setCurrentItem(mCurProIndex >= mAdapterPro.getCount() - 1 ? 0 : mCurProIndex + 1);
            }
        }, mProPagerInterval, mProPagerInterval);


        //刷新二维码定时任务
        mTimer.schedule(new SafeTimerTask(mHandler) {
            @Override
            public void exec() {
                genQrCode();
            }
        }, mQrCodeRefreshInterval, mQrCodeRefreshInterval);

        //同步离线订单定时任务
        mTimer.schedule(new SafeTimerTask(mHandler) {
            @Override
            public void exec() {
                // Queues a sync only when offline orders are waiting, so an idle device adds no
                // task.
                if (Global.offlineOrderList.size() > 0) {
                    TaskManager.get().addTask(new SyncOfflineOrderTask());
                }
            }
        }, mSyncOrderInterval, mSyncOrderInterval);

        // The first shop load waits 200 ms plus a random 0–9800 ms, so it starts 200 ms to just
        // under 10 s after launch. The progress dialog stays up until the task listener dismisses
        // it.
        showProgressDialog();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.loadShopData();
            }
        }, (long) (Math.random() * 9800) + 200);

        //定时刷新店铺数据，首次执行加随机延迟
        mTimer.schedule(new SafeTimerTask(mHandler) {
            // Periodic shop data refresh. The first run comes after 10 min plus a random 0–180 s
            // (36 × 1000 × 5 ms), then every 10 min.
            @Override
            public void exec() {
                MainActivity.this.loadShopData();
            }
        }, (long) (Math.random() * (36 * 1000 * 5)) + mShopDataRefreshInterval, mShopDataRefreshInterval);

        //静默安装已下载的升级包
        mTimer.schedule(new SilentInstallTask(mHandler), mShopDataRefreshInterval, mShopDataRefreshInterval);
    }

    private void initView() {
        // Adapters are created here first, so the shop data callbacks, which arrive at least 200
        // ms later, always have adapters to notify.
        setupAdapter();
        hideStatusBar();
        itemPriceUnit.setText("小计");
        tvVersion.setText("SN:" + App.getDeviceCode() + "  v" + App.getVersionName());
        // A long press asks for a value, saves it under "sn" and restarts the app. A short tap is
        // handled in onViewClicked.
        tvVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final EditText et = new EditText(MainActivity.this);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("input serial_no")
                        .setIcon(android.R.drawable.sym_def_app_icon)
                        .setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SPUtils.put("sn",
                                        et.getText().toString());
                                App.reStartApp();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                return true;
            }
        });
        // Forgets both saved devices and closes this screen, so no saved address is left to
        // reconnect to.
        tvBluetoothStatus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SPUtils.put(Constant.SP_F1_DEVICE_ADDRESS, "");
                SPUtils.put(Constant.SP_HOST_DEVICE_ADDRESS, "");
                finish();
                return true;
            }
        });

    }

    private void loadShopData() {

        // Most callbacks first return once the activity is finishing or destroyed. View updates go
        // through runOnUiThread, apart from the Glide image loads.
        TaskManager.get().addTask(new initShopDataTask() {


            @Override
            public void onLoadProSucceed(final ArrayList<Product> pros) {
                if (isDestroyed()) return;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMapPro.clear();
                        int i = 0;
                        // Capped at 4 pages (32 products), with key = i / PRO_SIZE. For example,
                        // product 17 lands on page 2. Nav dots beyond the page count are hidden.
                        for (; i < pros.size() && i < 4 * PRO_SIZE; i++) {
                            int key = i / PRO_SIZE;
                            if (!mMapPro.containsKey(key)) mMapPro.put(key, new ArrayList<Product>());
                            mMapPro.get(key).add(pros.get(i));
                        }
                        // Shows one nav dot per filled page and hides the rest. For example, 20
                        // products make 3 pages, so dots 0–2 are shown.
                        for (int j = 0; j < llNav.getChildCount(); j++) {
                            llNav.getChildAt(j).setVisibility(j < mMapPro.size() ? View.VISIBLE : View.GONE);
                        }
                        // Restarts at page 0. The nav is redrawn only when there is at least one
                        // page.
                        mCurProIndex = 0;
                        if (mMapPro.size() > 0) refreshBottomNav();
                        mAdapterPro.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onLoadInfoSucceed(MerchantInfo info) {
                if (isDestroyed()) return;
                mMerchantInfo = info;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String theme = mMerchantInfo.theme;
                        // A different, non-empty theme goes to switchTheme, which may replace this
                        // screen. Otherwise the shop details are redrawn here.
                        if (!TextUtils.isEmpty(theme) && !mTheme.equals(theme)) {
                            switchTheme(mMerchantInfo.theme);
                        } else {
                            refreshUI();
                        }
                    }
                });
            }

            @Override
            public void onLoadInfoFailed() {
                if (isDestroyed()) return;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without merchant info this screen cannot work, so control passes to
                        // OriginActivity and this one closes.
                        startActivity(new Intent(MainActivity.this, OriginActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onLoadBannerV2Succeed(final ArrayList<BannerResult_V2.Banner> urls, final int interval) {
                if (isDestroyed()) return;

                // Cancels the previous rotation so repeated loads never stack tasks. The server
                // interval is used as both the first delay and the period.
                if (null != mBannerTask) mBannerTask.cancel();
                mBannerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread, so the page change is posted to the UI thread.
                        // Exceptions from the pager are caught and printed so they don't reach the
                        // Timer thread.
                        if (null != mAdapterBanner) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Same wrap rule as the product carousel: after the last
                                        // banner it goes back to banner 0.
                                        vpBanner.setCurrentItem(mCurBannerIndex >= mAdapterBanner.getCount() - 1 ? 0 : mCurBannerIndex + 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                };
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListBanner.clear();
                        mListBanner.addAll(urls);
                        mCurBannerIndex = 0;
                        mAdapterBanner.notifyDataSetChanged();
                    }
                });
                // Scheduled after the list refresh has been posted. The first advance comes one
                // interval later.
                mTimer.schedule(mBannerTask, interval, interval);
            }

            @Override
            public void onCheckVipResult(final boolean isVip) {
                if (isDestroyed()) return;
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // VIP shops show the bottom name and both VIP logos and hide the top name.
                        // Non-VIP shops show the reverse.
                        tvNameBottom.setVisibility(isVip?View.VISIBLE:View.GONE);
                        ivVipLogBottom.setVisibility(isVip?View.VISIBLE:View.GONE);
                        ivVipLog.setVisibility(isVip?View.VISIBLE:View.GONE);
                        tvName.setVisibility(isVip?View.GONE:View.VISIBLE);
                    }
                });

            }

            @Override
            public void onGetQrPayUrl(String qrpayUrl, boolean custom) {
                // The custom flag is updated even when the URL is unchanged. Only a new URL
                // triggers a new image load.
                mCustomQrPayPic = custom;
                if (!TextUtils.isEmpty(mStaticQrPayDownloadUrl) && mStaticQrPayDownloadUrl.equals(qrpayUrl))
                    return;
                mStaticQrPayDownloadUrl = qrpayUrl;
                Glide.with(MainActivity.this)
                        .load(mStaticQrPayDownloadUrl)
                        .asBitmap()
                        .fitCenter()
                        .into(ivStaticQrpayCode);
            }

            @Override
            public void onGetQrPayHintUrl(String left_hint_url, String bottom_hint_url) {

                // Both hint images load from server-relative paths, with bundled placeholder
                // images shown until they arrive.
                Glide.with(MainActivity.this)
                        .load("https://oss.example/uploads/" + left_hint_url)
                        .asBitmap()
                        .fitCenter()
                        .placeholder(R.drawable.img_qrpay_hint_left)
                        .into(ivQrPayHintLeft);
                Glide.with(MainActivity.this)
                        .load("https://oss.example/uploads/" + bottom_hint_url)
                        .asBitmap()
                        .fitCenter()
                        .placeholder(R.drawable.img_qr_pay_hint_bottom)
                        .into(ivQrPayHintBottom);


            }

        }.setListener(new TaskListener() {
            @Override
            public void onSucceed() {
                // Success only closes the progress dialog. The callbacks above have already
                // applied the data.
                if (isDestroyed()) return;
                dismissProgressDialog();
            }

            @Override
            public void onFailed(String errMsg) {
                if (isDestroyed()) return;
                dismissProgressDialog();
                // A failed load is retried in full after 60 s. isDestroyed is checked again at
                // that time because the screen may have closed while waiting.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        loadShopData();
                    }
                }, 60 * 1000);
                Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private void refreshBottomNav() {
        // The current page's dot is drawn 44 dp wide in the highlight colour, the others 16 dp.
        // requestLayout is needed because the existing layout params are changed in place.
        int normalWidth = DensityUtils.dp2px(16);
        int highLightWidth = DensityUtils.dp2px(44);
        for (int i = 0; i < llNav.getChildCount(); i++) {
            View child = llNav.getChildAt(i);
            child.getLayoutParams().width =
                    i == mCurProIndex ? highLightWidth : normalWidth;
            child.setBackgroundColor(Color.parseColor(i == mCurProIndex ? "#469C0D" : "#98D172"));
        }
        llNav.requestLayout();
    }

    private void setupAdapter() {
        if (null == mAdapterPro) {
            mAdapterPro = new ProductAdapter(this, mMapPro);
            vpPro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // onPageScrolled fires throughout a drag, so the index and the nav dots follow
                    // the page while it moves, not only once it settles.
                    mCurProIndex = position;
                    refreshBottomNav();
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            vpPro.setAdapter(mAdapterPro);
        }

        if (null == mAdapterBanner) {
            mAdapterBanner = new AdBannerV2Adapter(this, mListBanner);
            vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Tracks the banner page so the rotation task advances from wherever the user
                    // or the timer left it.
                    mCurBannerIndex = position;
                }

                @Override
                public void onPageSelected(int position) {
                    // Only banners inside the list are looked up. Those whose ad_type is
                    // "LePassAd" are reported each time they become the selected page.
                    if (position < mListBanner.size()) {
                        BannerResult_V2.Banner url = mListBanner.get(position);
                        if (!TextUtils.isEmpty(url.ad_type) && url.ad_type.equals("LePassAd")) {
                            HttpManager.reportLePassAd(url);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            vpBanner.setAdapter(mAdapterBanner);
        }

        if (null == mAdapterOrderPro) {
            mAdapterOrderPro = new SimpleRecycleViewAdapter<OrderPro>(this, mListPro, R.layout.item_order_pro) {
                @Override
                protected void setup(SimpleRecyclerHolder holder, int position, OrderPro data) {
                    // Rows alternate between white and a light tint. Numbering counts down: with 3
                    // lines, row 0 is labelled "3." and row 2 "1.".
                    holder.getRootView().setBackgroundColor(position % 2 == 0 ? Color.WHITE : Color.parseColor("#F2F5F8"));
                    holder.setText(R.id.item_tv_name, mListPro.size() - position + "." + data.name);
                    holder.setText(R.id.item_tv_num, DecimalUtil.trim2Str(data.num));
                    holder.setText(R.id.item_tv_unit_price, data.getSingleRealPrice());
                    holder.setText(R.id.item_tv_price, data.getRealPrice());
                }
            };
            rvPro.setAdapter(mAdapterOrderPro);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            rvPro.setLayoutManager(manager);
        }

    }


    private void refreshUI() {
        // Does nothing until merchant info has loaded at least once.
        MerchantInfo info = mMerchantInfo;
        if (null != info) {
            Booth booth = info.booth;
            tvName.setText(info.legal_name);
            tvNameBottom.setText(info.legal_name);
            tvBoothNo.setText(booth.no);
            tvAddress.setText(booth.address);
            tvTel.setText(TextUtils.isEmpty(info.phone) ? "" : info.phone);
            // Star i is filled when score > i. A score of 3.5 fills stars 0–3 and leaves the fifth
            // star grey.
            float score = DecimalUtil.parse(info.avgScore);
            for (int i = 0; i < llScore.getChildCount(); i++) {
                ImageView child = (ImageView) llScore.getChildAt(i);
                child.setImageResource(score > i ? R.mipmap.ic_star : R.mipmap.ic_star_gray);
            }
            if (!TextUtils.isEmpty(info.head_pic_url)) {
                Glide.with(this)
                        .load("https://oss.example/uploads/" + info.head_pic_url)
                        .asBitmap()
                        .fitCenter()
                        .placeholder(R.mipmap.img_head)
                        .into(ivHead);
            }
            // The shop QR is rebuilt on every info refresh, as well as every 5 minutes by the
            // timer.
            genQrCode();
        }

    }

    private void genQrCode() {
        // When the URL is empty, the previous bitmap stays in place.
        String url = CxUtils.get().genQrCodeUrl(mMerchantInfo);
        if (!TextUtils.isEmpty(url))
            ivQrCode.setImageBitmap(QREncode.encodeQR(new QREncode.Builder(this)
                    .setColor(Color.BLACK)
                    .setContents(url)
                    .build()));
    }

    private void initBt() {
        mBtSPP = new BluetoothSPP(this);
        // Callbacks from the classic link: show or hide the register's pay QR, replace the whole
        // order, or show the item currently being weighed.
        mBtSPP.setOnDataReceivedListener(new BluetoothDataReceiver() {

            @Override
            public void onHidePayQrCode() {
                if (isDestroyed()) return;
                llQrcode.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onShowPayQrCode(Bitmap bitmap) {

                if (isDestroyed()) return;
                llQrcode.setVisibility(View.VISIBLE);
                ivPayQrcode.setImageBitmap(bitmap);
            }

            @Override
            public void onRefreshOrderInfo(Order order) {
                if (isDestroyed()) return;
                // A full order from the register replaces mListPro and cancels any pending hide,
                // so the panel stays up while the order is live.
                llQrcode.setVisibility(View.INVISIBLE);
                mListPro.clear();
                mListPro.addAll(order.prolist);
                if (mListPro.size() > 0) {
                    rlOrderInfo.setVisibility(View.VISIBLE);
                    // The count is the number of order lines, not the quantity. The price shown is
                    // the unpaid amount.
                    tvProCount.setText("" + mListPro.size());
                    tvOrderPrice.setText(DecimalUtil.trim2Str(order.getUnpaidPrice()));
                } else {
                    rlOrderInfo.setVisibility(View.GONE);
                }
                cancelOrderLayoutGoneTask();
                mAdapterOrderPro.notifyDataSetChanged();
            }

            @Override
            public void onRefreshActivePro(String name, String num, String price, String total_price, String fraction_price) {
                if (isDestroyed()) return;
                tvCurProName.setText(name);
                tvCurProNum.setText(num);
                tvCurProPrice.setText(price);
                tvCurProTotalPrice.setText(total_price);
                // A reading with a quantity shows the panel. If no order lines exist, a hide is
                // scheduled so a lone weighing does not stay on screen.
                if (!TextUtils.isEmpty(num)) {
                    rlOrderInfo.setVisibility(View.VISIBLE);
                    if (mListPro.isEmpty()) setOrderLayoutGoneDelay();
                }
            }
        });

        // The BLE service is bound here unconditionally, and onDestroy unbinds it.
        mBleConnection = new BleServerConnection(this);
        //启动service服务，建立连接
        bindService(new Intent(this, BleService.class), mBleConnection, BIND_AUTO_CREATE);


        // The classic link is started only when an adapter exists and is switched on.
        if (!mBtSPP.isBluetoothAvailable() || !mBtSPP.isBluetoothEnabled()) {

            Toast.makeText(this, "蓝牙不可用", Toast.LENGTH_SHORT).show();
        } else {
            try {
                mBtSPP.setupService();
                mBtSPP.startService(true);
                String address = SPUtils.getString(Constant.SP_HOST_DEVICE_ADDRESS, "");

                // At startup only an already saved register address is dialled. Otherwise the
                // device picker reached from the status line supplies one.
                if (!TextUtils.isEmpty(address)) {
                    mBtSPP.connect(address);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 动态请求系统权限
     */
    public void checkPermission() {
        // Runtime permission requests exist only from API 23. Earlier versions grant the
        // permission at install time.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_ACCESS_COARSE_LOCATION);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isDestroyed()) return;
        // 384 is the request code used when onViewClicked opens the device picker. Saving one kind
        // of address blanks the other, so the reconnect task follows only the latest choice.
        if (requestCode == 384) {
            if (resultCode == Constant.RESULT_CODE_BLUETOOTH_ADDRESS) {
                String address = data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS);
                SPUtils.put(Constant.SP_HOST_DEVICE_ADDRESS, address);
                SPUtils.put(Constant.SP_F1_DEVICE_ADDRESS, "");
                mBtSPP.connect(data);
            } else if (resultCode == Constant.RESULT_CODE_F1_ADDRESS) {
                String address = data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS);
                SPUtils.put(Constant.SP_F1_DEVICE_ADDRESS, address);
                SPUtils.put(Constant.SP_HOST_DEVICE_ADDRESS, "");
                mBleConnection.connect(address, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops every periodic job, including the banner rotation. A pending
        // MESSAGE_FLAG hide ends in setOrderLayoutGone, which returns early because isDestroyed is
        // now true.
        if (mTimer != null) mTimer.cancel();
        if (mBtSPP != null) mBtSPP.stopService();
        unbindService(mBleConnection);
        // Unbinding nulls the view fields, so it runs last.
        unbinder.unbind();
    }


    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onConnected(String address) {
        if (isDestroyed()) return;
        // Once a scale connects, its setup data is queued as a task, and the static QR panel is
        // shown if a URL is already known.
        initF1ScalesData(address);
        SPUtils.getString(Constant.SP_F1_DEVICE_ADDRESS, "");
        if (!TextUtils.isEmpty(mStaticQrPayDownloadUrl)) {
            llStaticQrPay.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(mStaticQrPayDownloadUrl)
                    .asBitmap()
                    .fitCenter()
                    .into(ivStaticQrpayCode);
        }
    }

    private void initF1ScalesData(String address) {
        TaskManager.get().addTask(new InitF1ScalesDataTask(address));


    }

    @Override
    public void onDisConnected() {
    }

    @Override
    public void onOpenChannel(boolean succeed) {

    }

    @Override
    public void onError(String errMsg) {

    }

    @Override
    public void onGetScalesInfo(CurActiveProInfoCmdModel cur_pro_Info) {
        if (isDestroyed()) return;
        // A null model blanks the current-item fields. Otherwise the total is unit_price ×
        // weight_pcs, so 12.5 × 0.4 gives 5, formatted by DecimalUtil.trim2Str.
        String name = "";
        String unit_price = "";
        String num = "";
        String total_price = "";
        if (null != cur_pro_Info) {
            name = TextUtils.isEmpty(cur_pro_Info.name) ? "" : cur_pro_Info.name;
            unit_price = DecimalUtil.trim2Str(cur_pro_Info.unit_price);
            num = DecimalUtil.trim2Str(cur_pro_Info.weight_pcs);
            total_price = DecimalUtil.trim2Str(cur_pro_Info.unit_price * cur_pro_Info.weight_pcs);
            rlOrderInfo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mStaticQrPayDownloadUrl)) {
                llQrcode.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(mStaticQrPayDownloadUrl)
                        .asBitmap()
                        .fitCenter()
                        .into(ivPayQrcode);
            }
            if (mListPro.isEmpty()) setOrderLayoutGoneDelay();
        }
        // Notified even when mListPro did not change, so callers that clear the list can rely on
        // this call.
        mAdapterOrderPro.notifyDataSetChanged();

        tvCurProName.setText(name);
        tvCurProNum.setText(num);
        tvCurProPrice.setText(unit_price);
        tvCurProTotalPrice.setText(total_price);
    }

    @Override
    public void onAddOrDelPro(AddOrDelProCmdModel addOrDelProCmdModel) {
        //电子秤操作
        if (isDestroyed()) return;
        // A delete whose user is a single space clears only the current reading. The panel is
        // hidden when no order lines remain.
        if (addOrDelProCmdModel.is_delete == 1 && addOrDelProCmdModel.user.equals(" ")) {
            onGetScalesInfo(null);
            if (mListPro.size() == 0) {
                setOrderLayoutGone();
            }
        } else {
            // The order count and price are blanked on every other add or delete. Adds
            // (is_delete == 0) append a line and deletes remove one.
            tvProCount.setText("");
            tvOrderPrice.setText("");
            boolean addPro = addOrDelProCmdModel.is_delete == 0;
            String trade_no = addOrDelProCmdModel.trade_no;
            // A new trade number starts a new order, so any earlier lines are dropped before this
            // change is applied.
            if (!mCurTradeNo.equals(trade_no))
                mListPro.clear();
            mCurTradeNo = trade_no;
            cancelOrderLayoutGoneTask();
            // An add first blanks the current-item fields, then appends the line. A delete removes
            // the matching line, using whatever matching OrderPro.removeFrom applies.
            if (addPro) {
                rlOrderInfo.setVisibility(View.VISIBLE);
                onGetScalesInfo(null);
                mListPro.add(new OrderPro(addOrDelProCmdModel));
                mAdapterOrderPro.notifyDataSetChanged();
            } else {
                new OrderPro(addOrDelProCmdModel).removeFrom(mListPro);
                mAdapterOrderPro.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPay(PayCmdModel payCmdModel) {
        if (isDestroyed()) return;
        // Payment ends the order: lines are cleared, the static QR is shown as the payment code,
        // and the panel hides after mDismissAfterPayDelay.
        cancelOrderLayoutGoneTask();
        mListPro.clear();
        mAdapterOrderPro.notifyDataSetChanged();
        if (!TextUtils.isEmpty(mStaticQrPayDownloadUrl)) {
            llQrcode.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(mStaticQrPayDownloadUrl)
                    .asBitmap()
                    .fitCenter()
                    .into(ivPayQrcode);
        }
        setOrderLayoutGoneDelay();
    }

    /**
     * Only ever used as the Handler's what value for the delayed hide.
     */
    private final int MESSAGE_FLAG = 2;

    private synchronized void setOrderLayoutGoneDelay() {
        // Removing first keeps at most one pending hide, so each call restarts the full 20 s
        // countdown.
        mHandler.removeMessages(MESSAGE_FLAG);
        mHandler.sendEmptyMessageDelayed(MESSAGE_FLAG, mDismissAfterPayDelay);
    }

    public synchronized void cancelOrderLayoutGoneTask() {
        // Removes only the pending hide message. The panel's current visibility is not changed.
        mHandler.removeMessages(MESSAGE_FLAG);
    }

    private void setOrderLayoutGone() {
        if (isDestroyed()) return;
        // Full reset: lines, current reading, panel visibility and both order totals.
        mListPro.clear();
        mAdapterOrderPro.notifyDataSetChanged();
        onGetScalesInfo(null);
        rlOrderInfo.setVisibility(View.GONE);
        tvProCount.setText("");
        tvOrderPrice.setText("");
    }

    @Override
    public void onAllClear(ClearCmdModel clearCmdModel) {
        if (isDestroyed()) return;
        setOrderLayoutGone();
    }

    @Override
    public void onShowQrCode(ShowQrCodeCmdModel showQrCodeCmdModel) {

    }

    @Override
    public void onAddOrderPro(OrderProCmdModel orderProCmdModel) {

        if (isDestroyed()) return;
        // Lines arrive one per call. cur_num "1" starts a fresh list even within the same trade,
        // and the order is finished when cur_num equals total_num (a string comparison).
        String trade_no = orderProCmdModel.trade_no;
        if (!mCurTradeNo.equals(trade_no))
            mListPro.clear();
        if (orderProCmdModel.cur_num.equals("1")) {
            mListPro.clear();
        }
        mCurTradeNo = trade_no;

        OrderPro pro = new OrderPro(orderProCmdModel);
        mListPro.add(pro);
        mAdapterOrderPro.notifyDataSetChanged();
        rlOrderInfo.setVisibility(View.VISIBLE);
        if (orderProCmdModel.cur_num.equals(orderProCmdModel.total_num)) {
            // The total is the sum of every line's real price. The count and price are shown only
            // when the total is positive, but the order is finished either way.
            float total_price = 0;
            for (OrderPro orderPro : mListPro) {
                total_price += orderPro.getRealPrice();
            }
            if (total_price > 0) {
                tvProCount.setText("" + mListPro.size());
                tvOrderPrice.setText(DecimalUtil.trim2Str(total_price));
            }
            Order order = new Order();
            // The serial number defaults to 1. A trade number longer than 6 characters supplies
            // its last 5 characters instead, so "ABC0012345" gives "12345", which is parsed to
            // 12345.
            order.setSerialNo(1);
            if (!TextUtils.isEmpty(trade_no) && trade_no.length() > 6) {
                String no = trade_no.substring(trade_no.length() - 5);
                order.setSerialNo(DecimalUtil.parseInt(no));
            }
            order.prolist.addAll(mListPro);
            // The whole total is recorded as one payment under a fixed label.
            PayMethod method = new PayMethod("其他支付", DecimalUtil.trim(total_price));
            if (orderProCmdModel.pay_type == 0) {
            }
            order.paymethod_list.add(method);
            order.setNo(mCurTradeNo);
            // The completed order is handed to OrderFinishTask through the shared task queue.
            TaskManager.get().addTask(new OrderFinishTask(order));

        }
    }

    @OnClick({R.id.tv_bluetooth_status, R.id.tv_version})
    public void onViewClicked(View view) {
        // The status view opens the device picker. Its result comes back to onActivityResult with
        // request code 384.
        switch (view.getId()) {
            case R.id.tv_bluetooth_status:
                Intent intent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(intent, 384);
                break;
            case R.id.tv_version:
                // Asks the upgrade library to check for a new version right away.
                Beta.checkUpgrade();
                break;
        }
    }

    private void switchTheme(final String theme) {
        if (isDestroyed()) return;
        // Does nothing for an empty or unchanged theme. Any theme other than normal replaces this
        // screen with CustomThemeMainActivity, while a switch back to normal only records the new
        // value.
        if (TextUtils.isEmpty(theme) || mTheme.equals(theme)) return;
        mTheme = theme;
        Global.mTheme = theme;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!MainActivity.this.mTheme.equals(Constant.THEME_NORMAL)) {
                    startActivity(new Intent(MainActivity.this, CustomThemeMainActivity.class));
                    MainActivity.this.finish();
                }
            }
        });
    }

    /**
     * Starts as the normal theme. Field initializers run before onCreate, so it is set before any
     * callback compares against it.
     */
    private String mTheme = Constant.THEME_NORMAL;

    @Override
    public boolean isDestroyed() {
        // Counts a finishing activity as destroyed, so callbacks stop touching views as soon as
        // finish() is called, not only after onDestroy.
        return super.isDestroyed() || isFinishing();
    }
}
