/*
 * A single eagerly created holder wraps the BLE service once a binder is handed in. A callback set
 * before the service arrives is kept and applied when it does. Each forwarding method returns
 * false or null while no service has been set.
 */
package com.ke51.displayer.bluetooth.ble;

import android.bluetooth.BluetoothGatt;
import android.os.IBinder;

import com.ixreno.ble.BleCallBack;
import com.ixreno.ble.BleService;

/**
 * The app's one handle on BleService, once its binder has arrived.
 */
public class LeProxy {

    private static final LeProxy instance = new LeProxy();
    private BleService mBleService;
    private BleCallBack mBleCallBack;

    private LeProxy() {
    }

    public static LeProxy getInstance() {
        return instance;
    }

    public void setBleCallBack(BleCallBack callBack) {
        // Kept in the field as well as forwarded, so a later setBleService can apply it; this
        // makes the two setters work in either order.
        mBleCallBack = callBack;
        if (mBleService != null) mBleService.setBleCallBack(callBack);
    }

    public void setBleService(IBinder binder) {
        // The binder must be a BleService.LocalBinder, or this cast throws ClassCastException; a
        // second call replaces the held service.
        mBleService = ((BleService.LocalBinder) binder).getService();
        mBleService.setBleCallBack(mBleCallBack);
    }

    public BleService getBleService() {
        return mBleService;
    }

    public boolean connect(String address, boolean autoConnect) {
        return mBleService != null && mBleService.connect(address, autoConnect);
    }

    public boolean isConnected(String address) {
        return mBleService != null && mBleService.isConnected(address);
    }

    public BluetoothGatt getBluetoothGatt(String address) {
        return mBleService == null ? null : mBleService.getBluetoothGatt(address);
    }

    public boolean queueSend(String address, byte[] data) {
        return mBleService != null && mBleService.queueSend(address, data);
    }
}
