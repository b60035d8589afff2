/*
 * Shared Bluetooth constants: four numbered connection states running from none through listening
 * and connecting to connected, plus the intent extra key that carries a device address.
 */
package com.ke51.displayer.bluetooth;

public class BluetoothState {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
