/*
 * Receives BleService's per-address connection, service-discovery, notification and read events. A
 * subclass overrides only the events it needs, and setBleCallBack puts in a fresh default when it
 * is given null.
 */
package com.ixreno.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Events of BleService's GATT connections; each does nothing unless overridden.
 */
public class BleCallBack {

    public void onConnected(String address) {
    }

    public void onDisconnected(String address) {
    }

    public void onServicesDiscovered(String address) {
    }

    public void onCharacteristicChanged(String address, byte[] value) {
    }

    public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
    }

    public void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic, int status) {
    }
}
