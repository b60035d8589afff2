package com.ixreno.ble.scan;

import android.bluetooth.BluetoothDevice;

/**
 * One device seen by a scan, with its signal strength and raw advertisement.
 */
public class LeScanResult {

    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public LeScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
