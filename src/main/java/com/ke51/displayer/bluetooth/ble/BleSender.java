/*
 * Process-wide singleton that holds the shared LeProxy, a target address and a single-thread
 * executor that runs submitted tasks one at a time in order.
 */
package com.ke51.displayer.bluetooth.ble;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleSender {

    private LeProxy leProxy;
    private static final BleSender ourInstance = new BleSender();
    private ExecutorService mSingleThreadExecutor;
    /**
     * Empty until setAddress is called; send checks it for emptiness first.
     */
    private String mAddress = "";

    public static BleSender get() {
        return ourInstance;
    }

    private BleSender() {
        leProxy = LeProxy.getInstance();
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void send() {
        if (TextUtils.isEmpty(mAddress)) {

        }
    }
}
