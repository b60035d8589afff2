/*
 * Keeps one GATT handle per device address, tracks which addresses are connected, and forwards
 * Android's GATT callbacks to a single BleCallBack. A client binds through LocalBinder and calls
 * connect. Once onServicesDiscovered has been reported, it may call enableNotification and
 * queueSend. Sends to one address go out one at a time: queueSend appends to that address's queue,
 * writeNext starts a write only when none is in flight, and onCharacteristicWrite clears the
 * in-flight mark and starts the next write. The maps and sets are guarded by the service's
 * monitor, since GATT callbacks may arrive on a different thread from the callers.
 */
package com.ixreno.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds one GATT connection per address to the scales, reports their events to the BleCallBack,
 * and writes queued data to the write characteristic one write at a time.
 */
public class BleService extends Service {

    /**
     * Every characteristic lookup goes through this service UUID, so a characteristic is found
     * only if the device exposes this service.
     */
    private static final UUID UUID_SERVICE = UUID.fromString("00001000-0000-1000-8000-00805F9B34FB");
    private static final UUID UUID_NOTIFY = UUID.fromString("00001001-0000-1000-8000-00805F9B34FB");
    private static final UUID UUID_WRITE = UUID.fromString("00001001-0000-1000-8000-00805F9B34FB");
    /**
     * Client Characteristic Configuration descriptor; writing the enable value to it makes the
     * device itself start sending notifications.
     */
    private static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * A handle is replaced and closed by connect, or closed in onDestroy; a disconnect leaves it
     * in this map.
     */
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    /**
     * Holds addresses whose link reached STATE_CONNECTED and hasn't dropped yet; queueSend refuses
     * any other address.
     */
    private final Set<String> mConnected = new HashSet<>();
    /**
     * Pending writes per address, created on the first queueSend and dropped on disconnect.
     */
    private final Map<String, LinkedList<byte[]>> mSendQueues = new HashMap<>();
    /**
     * Addresses with one write waiting for onCharacteristicWrite; this keeps writes to at most one
     * in flight per address.
     */
    private final Set<String> mWriting = new HashSet<>();
    /**
     * Never null: it starts as a do-nothing instance, and setBleCallBack replaces null with
     * another one.
     */
    private BleCallBack mCallBack = new BleCallBack();

    /**
     * Lets a client in the same process reach this service object directly once bindService has
     * connected.
     */
    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setBleCallBack(BleCallBack callBack) {
        mCallBack = callBack == null ? new BleCallBack() : callBack;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            // The address is marked connected before listeners hear of it, so a queueSend made
            // from onConnected is accepted. Discovery is started here because characteristics can
            // be looked up only after it completes.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BleService.this) {
                    mConnected.add(address);
                }
                mCallBack.onConnected(address);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect clears the in-flight mark and any queued data, so a later link
                // starts with an empty queue instead of replaying old writes.
                synchronized (BleService.this) {
                    mConnected.remove(address);
                    mWriting.remove(address);
                    mSendQueues.remove(address);
                }
                mCallBack.onDisconnected(address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Failed discovery is not passed on, so onServicesDiscovered reaches listeners only
            // when characteristic lookups can succeed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mCallBack.onServicesDiscovered(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String address = gatt.getDevice().getAddress();
            // Both overloads are called for every notification, raw bytes first; a listener
            // overrides whichever form it needs.
            mCallBack.onCharacteristicChanged(address, characteristic.getValue());
            mCallBack.onCharacteristicChanged(address, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mCallBack.onCharacteristicRead(gatt.getDevice().getAddress(), characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String address = gatt.getDevice().getAddress();
            // Any write status, success or failure, releases the address, so one failed write
            // doesn't stall the rest of the queue.
            synchronized (BleService.this) {
                mWriting.remove(address);
            }
            writeNext(address);
        }
    };

    /**
     * Any earlier handle for the address is closed and replaced, so a reconnect never leaves two
     * GATT clients open to one device. Returns false when there is no adapter, the address is
     * malformed, or connectGatt returns null. True means only that an attempt has started; the
     * outcome comes later through onConnectionStateChange.
     */
    public synchronized boolean connect(String address, boolean autoConnect) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
        BluetoothGatt old = mGatts.remove(address);
        if (old != null) old.close();
        BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(this, autoConnect, mGattCallback);
        if (gatt == null) return false;
        mGatts.put(address, gatt);
        return true;
    }

    public synchronized boolean isConnected(String address) {
        return mConnected.contains(address);
    }

    public synchronized BluetoothGatt getBluetoothGatt(String address) {
        return mGatts.get(address);
    }

    /**
     * Turns on notifications of the scale's notify characteristic.
     */
    public boolean enableNotification(String address) {
        // Before service discovery, getCharacteristic returns null, so this returns false. A
        // non-null characteristic also means the GATT handle exists for the next line.
        BluetoothGattCharacteristic characteristic = getCharacteristic(address, UUID_NOTIFY);
        if (characteristic == null) return false;
        BluetoothGatt gatt = getBluetoothGatt(address);
        if (!gatt.setCharacteristicNotification(characteristic, true)) return false;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
        // Without the configuration descriptor, the local subscription alone counts as success.
        if (descriptor == null) return true;
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The result says only whether the descriptor write was started, not whether the device
        // accepted it.
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Queues data for the write characteristic; writes go out in order, the next after the
     * previous one is confirmed.
     */
    public boolean queueSend(String address, byte[] data) {
        // The data is queued under the lock but written outside it, because writeNext takes the
        // lock itself and calls into the GATT stack.
        synchronized (this) {
            if (!mConnected.contains(address)) return false;
            LinkedList<byte[]> queue = mSendQueues.get(address);
            if (queue == null) {
                queue = new LinkedList<>();
                mSendQueues.put(address, queue);
            }
            queue.add(data);
        }
        // A write starts here only if none is in flight; otherwise onCharacteristicWrite picks up
        // this data later. Example: three quick calls send the first chunk at once, then one more
        // per write confirmation.
        writeNext(address);
        return true;
    }

    /**
     * The check, the poll and the mWriting.add happen together under one lock, so two threads
     * can't both start a write for the same address. If the characteristic isn't discovered yet,
     * the data stays queued until a later queueSend or write callback.
     */
    private void writeNext(String address) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(address, UUID_WRITE);
        byte[] data;
        synchronized (this) {
            LinkedList<byte[]> queue = mSendQueues.get(address);
            if (characteristic == null || mWriting.contains(address) || queue == null || queue.isEmpty()) return;
            data = queue.poll();
            mWriting.add(address);
        }
        characteristic.setValue(data);
        // If the stack refuses to start the write, the in-flight mark is cleared so later sends
        // aren't blocked; the polled data is not put back.
        if (!getBluetoothGatt(address).writeCharacteristic(characteristic)) {
            synchronized (this) {
                mWriting.remove(address);
            }
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(String address, UUID uuid) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        if (gatt == null) return null;
        BluetoothGattService service = gatt.getService(UUID_SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    @Override
    public synchronized void onDestroy() {
        // Closes every GATT handle and forgets which addresses were connected before the service
        // ends.
        for (BluetoothGatt gatt : mGatts.values()) gatt.close();
        mGatts.clear();
        mConnected.clear();
        super.onDestroy();
    }
}
