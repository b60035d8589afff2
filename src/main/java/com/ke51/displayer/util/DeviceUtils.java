/*
 * Reads the Bluetooth adapter's address or name by reflection. It takes the private mService field
 * of the default adapter and calls getAddress or getName on it. Any failure, or a null service,
 * yields "".
 */
package com.ke51.displayer.util;

import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Field;

public class DeviceUtils {
    private static final DeviceUtils ourInstance = new DeviceUtils();

    public static DeviceUtils get() {
        return ourInstance;
    }

    private DeviceUtils() { }

    public String getBluetoothAddress(){
        // getDefaultAdapter returns null on devices without Bluetooth; adapter.getClass() then
        // throws NullPointerException, which the catch turns into "".
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address;
        try {
            Field mServiceField = adapter.getClass().getDeclaredField("mService");
            // Needed because the field is private; if the platform refuses the reflective access,
            // the catch returns "".
            mServiceField.setAccessible(true);

            Object btManagerService = mServiceField.get(adapter);

            if (btManagerService != null) {
                address = (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
            } else {
                address = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            address = "";
        }
        return address;
    }

    public String getBluetoothName() {
        // Same reflective path as getBluetoothAddress, calling getName instead.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String name;
        try {
            Field mServiceField = adapter.getClass().getDeclaredField("mService");
            mServiceField.setAccessible(true);

            Object btManagerService = mServiceField.get(adapter);

            if (btManagerService != null) {
                name = (String) btManagerService.getClass().getMethod("getName").invoke(btManagerService);
            } else {
                name = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            name = "";
        }
        return name;
    }

}
