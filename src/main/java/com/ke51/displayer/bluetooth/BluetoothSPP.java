/*
 * Runs a classic Bluetooth RFCOMM link under UUID_SPP to the cash register, either accepting one
 * incoming connection or dialling out to an address. Both paths end in connected, which reads the
 * socket byte by byte on the worker thread. It splits lines on newline, drops carriage returns,
 * and posts each line to the listener on the main looper. mState moves through none, listen,
 * connecting and connected. The synchronized methods and blocks guard the sockets, and stopService
 * returns the state to none.
 */
package com.ke51.displayer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Classic Bluetooth serial-port link to the cash register. It listens for an incoming RFCOMM link
 * or connects out, and hands each line the peer sends to the listener on the main thread.
 */
public class BluetoothSPP {

    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Service name recorded in the service record while listening.
     */
    private static final String NAME = "displayer";

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnDataReceivedListener mListener;
    /**
     * Volatile because worker threads write it while getServiceState and the accept thread read it
     * on other threads.
     */
    private volatile int mState = BluetoothState.STATE_NONE;
    private BluetoothServerSocket mServerSocket;
    private BluetoothSocket mSocket;

    public BluetoothSPP(Context context) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mListener = listener;
    }

    public boolean isBluetoothAvailable() {
        return mAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        // Requires an adapter, so isBluetoothAvailable has to be checked first.
        return mAdapter.isEnabled();
    }

    public int getServiceState() {
        return mState;
    }

    /**
     * Drops any link, so the service starts again from STATE_NONE.
     */
    public synchronized void setupService() {
        stopService();
    }

    /**
     * Listens for one incoming link from the cash register.
     */
    public synchronized void startService(boolean isAndroid) {
        // An open listener is kept, so repeated calls don't open a second server socket.
        if (mServerSocket != null) return;
        try {
            final BluetoothServerSocket serverSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, UUID_SPP);
            mServerSocket = serverSocket;
            mState = BluetoothState.STATE_LISTEN;
            // accept blocks, so it runs on its own thread. Each listener accepts only one
            // connection, and closing the server socket in stopService ends the wait with an
            // IOException.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BluetoothSocket socket = serverSocket.accept();
                        // An accepted link is taken up only if no link is connected yet.
                        if (mState != BluetoothState.STATE_CONNECTED) connected(socket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void connect(Intent data) {
        // Reads the address from the EXTRA_DEVICE_ADDRESS extra, the key DeviceListActivity
        // returns it under.
        connect(data.getExtras().getString(BluetoothState.EXTRA_DEVICE_ADDRESS));
    }

    public synchronized void connect(final String address) {
        // Closes the current link first; the server socket stays open and keeps listening.
        closeSocket();
        mState = BluetoothState.STATE_CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket socket = mAdapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(UUID_SPP);
                    socket.connect();
                    connected(socket);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed dial returns to STATE_NONE, so the activity's periodic reconnect
                    // check dials again.
                    mState = BluetoothState.STATE_NONE;
                }
            }
        }).start();
    }

    /**
     * Runs on the thread that made the link and blocks there, reading until the stream ends or
     * fails.
     */
    private void connected(final BluetoothSocket socket) {
        synchronized (this) {
            mSocket = socket;
            mState = BluetoothState.STATE_CONNECTED;
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            InputStream in = socket.getInputStream();
            int b;
            while ((b = in.read()) != -1) {
                // Example: the bytes a, b, carriage return, newline give one line, "ab".
                if (b != '\n') {
                    if (b != '\r') line.write(b);
                    continue;
                }
                final byte[] data = line.toByteArray();
                line.reset();
                // Lines are decoded as UTF-8, and the listener gets both the raw bytes and the
                // text.
                final String message = new String(data, Charset.forName("UTF-8"));
                // Posted to the main looper so the listener runs on the UI thread. toByteArray
                // returned a new array for each line, so the reset above doesn't change the posted
                // data.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) mListener.onDataReceived(data, message);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            // State is cleared only if this socket is still the current one, so a link that ends
            // after connect has replaced it can't reset the newer link's state.
            if (mSocket == socket) {
                mSocket = null;
                mState = BluetoothState.STATE_NONE;
            }
        }
    }

    /**
     * Callers hold the lock. Closing the socket also makes a reader blocked in read end with an
     * IOException.
     */
    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
        }
    }

    /**
     * Closes both sockets, so a worker still in accept or read ends with an IOException, and
     * leaves the state at STATE_NONE.
     */
    public synchronized void stopService() {
        closeSocket();
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mServerSocket = null;
        }
        mState = BluetoothState.STATE_NONE;
    }
}
