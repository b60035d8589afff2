package com.ke51.displayer.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the cash register: a paired classic Bluetooth device on Robolectric's Bluetooth
 * shadows that sends JSON lines over the serial-port link the app opens to it.
 */
public class CashRegisterStub {

    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    public CashRegisterStub(String address, String name) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        // the socket the app gets for this device; one thread writes all it reads
        final OutputStream feeder = shadowOf(device.createRfcommSocketToServiceRecord(UUID_SPP)).getInputStreamFeeder();
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        feeder.write((lines.take() + "\n").getBytes(Charset.forName("UTF-8")));
                        feeder.flush();
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, "cash-register");
        writer.setDaemon(true);
        writer.start();
    }

    /**
     * The register sends one line, e.g. {"op":"BT_OP_REFRESH_ORDER","data":"...","merchant_id":"m1"}.
     */
    public void send(String line) {
        lines.add(line);
    }

    public static String line(String op, String data, String merchantId) {
        JsonObject json = new JsonObject();
        json.addProperty("op", op);
        json.addProperty("data", data);
        json.addProperty("merchant_id", merchantId);
        return json.toString();
    }
}
