package com.ke51.displayer.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the "F1" electronic scale: a BLE device on Robolectric's Bluetooth shadows. It is
 * found by a scan, answers the app's GATT connection with the scale's service and characteristic,
 * records every write the app makes, and notifies frames "!" + 4 chars + JSON + 2 chars + "\r\n",
 * cut into notifications of at most 20 bytes.
 */
public class ScaleStub {

    private static final UUID UUID_SERVICE = UUID.fromString("00001000-0000-1000-8000-00805F9B34FB");
    private static final UUID UUID_DATA = UUID.fromString("00001001-0000-1000-8000-00805F9B34FB");
    private static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final Charset GBK = Charset.forName("GBK");

    public final BluetoothDevice device;
    /**
     * Every write the app made, GBK-decoded, in order.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic characteristic;

    /**
     * The scale advertises from the start, so every scan finds it, and it accepts each GATT
     * connection the app makes, on the main looper as a device's answer would come.
     */
    public ScaleStub(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06});
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -50, System.nanoTime()));
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt newGatt) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        accept(newGatt);
                    }
                });
            }
        });
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        characteristic = new BluetoothGattCharacteristic(UUID_DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID_CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        appCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Recorder());
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /**
     * Sends a frame for the JSON, e.g. {"cmd":1,...}.
     */
    public void sendCommand(String json) {
        notify(frame(json), 20);
    }

    public static String frame(String json) {
        return "!" + String.format("%04d", json.length() + 6) + json + "00\r\n";
    }

    /**
     * Notifies the text in pieces of at most pieceSize bytes (20 on the scale's radio).
     */
    public void notify(String text, int pieceSize) {
        byte[] bytes = text.getBytes(GBK);
        for (int i = 0; i < bytes.length; i += pieceSize) {
            byte[] piece = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + pieceSize));
            characteristic.setValue(piece);
            appCallback.onCharacteristicChanged(gatt, characteristic, piece);
        }
    }

    /**
     * Passes every event to the app's callback and records what the app wrote.
     */
    private class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            received.add(new String(c.getValue(), GBK));
            appCallback.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            appCallback.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            appCallback.onMtuChanged(g, mtu, status);
        }
    }
}
