package com.ixreno.ble.scan;

import android.bluetooth.BluetoothDevice;

/**
 * One device seen by a scan; the list of devices needs only the device itself.
 */
public class LeScanResult {

    private final BluetoothDevice device;

    public LeScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
