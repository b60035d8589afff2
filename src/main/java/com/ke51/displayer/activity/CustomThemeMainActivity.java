/*
 * Runs the merchant-themed customer display. onCreate finds both fragments, starts the classic
 * serial link to the cash register, and binds BleService for the scales. It then schedules
 * reconnect checks, offline-order syncs and shop-data reloads on one Timer. initShopDataTask
 * results go to LeftFragment or RightFragment, mostly on the UI thread. A merchant whose theme is
 * the normal one is sent on to MainActivity instead. Scale events arrive through the
 * BleEventListener methods and feed the left fragment's order view. onDestroy cancels the timer,
 * stops the serial service and unbinds BleService.
 */
package com.ke51.displayer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixreno.ble.BleService;
import com.ke51.displayer.Constant;
import com.ke51.displayer.Global;
import com.ke51.displayer.R;
import com.ke51.displayer.bean.MerchantInfo;
import com.ke51.displayer.bean.Order;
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
import com.ke51.displayer.task.InitF1ScalesDataTask;
import com.ke51.displayer.task.SafeTimerTask;
import com.ke51.displayer.task.SyncOfflineOrderTask;
import com.ke51.displayer.task.TaskListener;
import com.ke51.displayer.task.TaskManager;
import com.ke51.displayer.task.initShopDataTask;
import com.ke51.displayer.util.SPUtils;
import com.ke51.displayer.view.fragment.LeftFragment;
import com.ke51.displayer.view.fragment.RightFragment;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The merchant-themed screen: LeftFragment shows the merchant, banners and the order, RightFragment
 * the product pages. It loads the shop data and keeps both links as MainActivity does, and hands
 * each result to the fragment method of the same name.
 */
public class CustomThemeMainActivity extends BaseActivity implements BleServerConnection.BleEventListener {

    /**
     * Both fragments are looked up from the layout in onCreate, and every callback below relies on
     * them being set.
     */
    private LeftFragment mLeftFragment;
    private RightFragment mRightFragment;
    private BluetoothSPP mBtSPP;
    private BleServerConnection mBleConnection;
    /**
     * Created in onCreate on the main thread, so it posts to the main looper. It is passed to each
     * SafeTimerTask and used for the delayed reload retry.
     */
    private Handler mHandler;
    private Timer mTimer;
    /**
     * Both values are milliseconds: 600000 is ten minutes between shop-data reloads, and 300000 is
     * five minutes between offline-order syncs.
     */
    private int mShopDataRefreshInterval = 600000;
    private int mSyncOrderInterval = 300000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_theme_main);
        hideStatusBar();
        mLeftFragment = (LeftFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_left);
        mRightFragment = (RightFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_right);
        mHandler = new Handler();
        // Bluetooth is set up before the timer, so the first reconnect check finds mBtSPP and
        // mBleConnection already created.
        initBt();
        setupTimer();
    }

    private void initBt() {
        mBtSPP = new BluetoothSPP(this);
        // Each of these four receiver callbacks is passed unchanged to the left fragment.
        mBtSPP.setOnDataReceivedListener(new BluetoothDataReceiver() {
            @Override
            public void onShowPayQrCode(Bitmap bitmap) {
                mLeftFragment.onShowPayQrCode(bitmap);
            }

            @Override
            public void onHidePayQrCode() {
                mLeftFragment.onHidePayQrCode();
            }

            @Override
            public void onRefreshOrderInfo(Order order) {
                mLeftFragment.onRefreshOrderInfo(order);
            }

            @Override
            public void onRefreshActivePro(String name, String num, String price, String total_price, String fraction_price) {
                mLeftFragment.onRefreshActivePro(name, num, price, total_price, fraction_price);
            }
        });
        mBleConnection = new BleServerConnection(this);
        // The bind happens before the adapter check, so the service is bound whichever way the
        // check goes and onDestroy's unbindService always has a matching bind.
        bindService(new Intent(this, BleService.class), mBleConnection, BIND_AUTO_CREATE);
        // Without an available, enabled adapter only the toast is shown and no saved register is
        // dialled; the timer's reconnect check still runs later.
        if (!mBtSPP.isBluetoothAvailable() || !mBtSPP.isBluetoothEnabled()) {
            Toast.makeText(this, "蓝牙不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // setupService drops any old link, startService listens for the register to connect in,
        // and a saved address is also dialled out.
        mBtSPP.setupService();
        mBtSPP.startService(true);
        // The empty default means no cash register has been saved yet.
        String address = SPUtils.getString(Constant.SP_HOST_DEVICE_ADDRESS, "");
        if (!TextUtils.isEmpty(address)) {
            mBtSPP.connect(address);
        }
    }

    private void setupTimer() {
        // One Timer thread runs all three schedules. The reconnect check first runs after 3 s and
        // then every 10 s.
        mTimer = new Timer();
        // The same reconnect check as MainActivity's, without a status line.
        mTimer.schedule(new SafeTimerTask(mHandler) {
            @Override
            public void exec() {
                // A saved cash-register address takes priority: the scales are reconnected only
                // when no register address is stored.
                String address = SPUtils.getString(Constant.SP_HOST_DEVICE_ADDRESS, "");
                String F1Address = SPUtils.getString(Constant.SP_F1_DEVICE_ADDRESS, "");
                if (!TextUtils.isEmpty(address)) {
                    // Any state except STATE_CONNECTED leads to a full restart: listen again and
                    // dial the saved address.
                    if (mBtSPP.getServiceState() != BluetoothState.STATE_CONNECTED) {
                        mBtSPP.setupService();
                        mBtSPP.startService(true);
                        mBtSPP.connect(address);
                    }
                } else if (!TextUtils.isEmpty(F1Address) && !LeProxy.getInstance().isConnected(F1Address)) {
                    mBleConnection.connect(F1Address, false);
                }
            }
        }, 3 * 1000, 10 * 1000);
        // Offline orders are synced every five minutes, and only when Global.offlineOrderList
        // holds at least one.
        mTimer.schedule(new SafeTimerTask(mHandler) {
            @Override
            public void exec() {
                if (Global.offlineOrderList.size() > 0) {
                    TaskManager.get().addTask(new SyncOfflineOrderTask());
                }
            }
        }, mSyncOrderInterval, mSyncOrderInterval);
        // The dialog stays up until the first load's TaskListener reports success or failure.
        showProgressDialog();
        // Loads once now. The schedule below repeats the load every ten minutes, with the first
        // repeat ten minutes after start.
        loadShopData();
        mTimer.schedule(new SafeTimerTask(mHandler) {
            @Override
            public void exec() {
                loadShopData();
            }
        }, mShopDataRefreshInterval, mShopDataRefreshInterval);
    }

    /**
     * Each call queues a new initShopDataTask on TaskManager. Most callbacks switch to the UI
     * thread through runOnUiThread before touching views, and the isDestroyed checks stop work
     * once the screen is finishing.
     */
    private void loadShopData() {
        TaskManager.get().addTask(new initShopDataTask() {
            @Override
            public void onLoadInfoSucceed(final MerchantInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        // The normal theme belongs to MainActivity, so this screen hands over and
                        // finishes instead of applying that theme.
                        if (Constant.THEME_NORMAL.equals(info.theme)) {
                            Global.mTheme = info.theme;
                            startActivity(new Intent(CustomThemeMainActivity.this, MainActivity.class));
                            finish();
                            return;
                        }
                        // An empty theme keeps the previous Global.mTheme, but both fragments
                        // still receive the raw value.
                        if (!TextUtils.isEmpty(info.theme)) Global.mTheme = info.theme;
                        mLeftFragment.switchTheme(info.theme);
                        mRightFragment.switchTheme(info.theme);
                        mLeftFragment.onLoadInfoSucceed(info);
                    }
                });
            }

            @Override
            public void onLoadInfoFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        // A failed info load goes back through OriginActivity, which opens
                        // MainActivity.
                        startActivity(new Intent(CustomThemeMainActivity.this, OriginActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onCheckVipResult(final boolean isVip) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLeftFragment.onCheckVipResult(isVip);
                    }
                });
            }

            @Override
            public void onLoadBannerV2Succeed(final ArrayList<BannerResult_V2.Banner> urls, final int interval) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLeftFragment.onLoadBannerV2Succeed(urls, interval);
                    }
                });
            }

            @Override
            public void onGetQrPayHintUrl(String left_hint_url, String bottom_hint_url) {
                mLeftFragment.onGetQrPayHintUrl(left_hint_url, bottom_hint_url);
            }

            @Override
            public void onGetQrPayUrl(String qrPayUrl, boolean custom) {
                if (isDestroyed()) return;
                mLeftFragment.onGetQrPayUrl(qrPayUrl, custom);
                mRightFragment.onGetQrPayUrl(qrPayUrl, custom);
            }

            @Override
            public void onLoadProSucceed(final ArrayList<Product> pros) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRightFragment.onLoadProSucceed(pros);
                    }
                });
            }
        }.setListener(new TaskListener() {
            // The TaskListener runs once the whole task ends, and only then is the progress dialog
            // closed.
            @Override
            public void onSucceed() {
                if (isDestroyed()) return;
                dismissProgressDialog();
            }

            @Override
            public void onFailed(String errMsg) {
                if (isDestroyed()) return;
                dismissProgressDialog();
                // A failed load is retried after 60 s. That retry's own failure schedules the next
                // one, so retries continue every minute, next to the ten-minute timer, until a
                // load succeeds or the screen finishes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        loadShopData();
                    }
                }, 60 * 1000);
                Toast.makeText(CustomThemeMainActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further reconnects, syncs and reloads. stopService closes the
        // serial sockets, and unbindService pairs with the bind in initBt.
        super.onDestroy();
        if (mTimer != null) mTimer.cancel();
        if (mBtSPP != null) mBtSPP.stopService();
        unbindService(mBleConnection);
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed() || isFinishing();
    }

    @Override
    public void onServiceConnected() {
    }

    /**
     * Runs on every scale connection, so each reconnect repeats the scales initialization task for
     * that address and shows the static QR code again.
     */
    @Override
    public void onConnected(String address) {
        if (isDestroyed()) return;
        TaskManager.get().addTask(new InitF1ScalesDataTask(address));
        mRightFragment.setStaticQrCodeVisibility(View.VISIBLE);
        mLeftFragment.setStaticQrCodeIntoView();
    }

    /**
     * This screen takes no action on disconnects, channel changes, QR code commands or errors.
     */
    @Override
    public void onDisConnected() {
    }

    @Override
    public void onOpenChannel(boolean open) {
    }

    @Override
    public void onGetScalesInfo(CurActiveProInfoCmdModel scalesInfo) {
        mLeftFragment.onGetScalesInfo(scalesInfo);
    }

    @Override
    public void onAddOrDelPro(AddOrDelProCmdModel addOrDelProCmdModel) {
        mLeftFragment.onAddOrDelPro(addOrDelProCmdModel);
    }

    @Override
    public void onPay(PayCmdModel payCmdModel) {
        mLeftFragment.onPay(payCmdModel);
    }

    /**
     * The clear command's contents are not used; the command only hides the order layout.
     */
    @Override
    public void onAllClear(ClearCmdModel clearCmdModel) {
        mLeftFragment.setOrderLayoutGone();
    }

    @Override
    public void onShowQrCode(ShowQrCodeCmdModel showQrCodeCmdModel) {
    }

    @Override
    public void onAddOrderPro(OrderProCmdModel orderProCmdModel) {
        mLeftFragment.onAddOrderPro(orderProCmdModel);
    }

    @Override
    public void onError(String error) {
    }
}
