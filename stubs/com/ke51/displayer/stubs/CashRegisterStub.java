package com.ke51.displayer.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the cash register: a paired classic Bluetooth device on Robolectric's Bluetooth
 * shadows that sends JSON lines over the serial-port link the app opens to it. As a register does,
 * it takes each new link the app opens, sends over the newest one that is open, and ends a link
 * once the app closes it.
 */
public class CashRegisterStub {

    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * Robolectric hands every caller the one socket it holds, until it is reset; this is the
     * socket the app gets for its next link.
     */
    private BluetoothSocket next;
    /**
     * The links the app has open, newest last.
     */
    private final List<BluetoothSocket> links = new ArrayList<>();

    public CashRegisterStub(String address, String name) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        next = device.createRfcommSocketToServiceRecord(UUID_SPP);
        // one thread follows the links and writes the lines, each once a link is open
        Thread writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(10);
                        follow();
                        String line;
                        while (!links.isEmpty() && (line = lines.poll()) != null) {
                            OutputStream feeder = shadowOf(links.get(links.size() - 1)).getInputStreamFeeder();
                            try {
                                feeder.write((line + "\n").getBytes(Charset.forName("UTF-8")));
                                feeder.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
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
     * Once the app has connected the socket made for its next link, that link is open and a new
     * socket waits for the link after it. A link the app closed ends, so its reader stops.
     */
    private void follow() throws IOException {
        if (next.isConnected()) {
            links.add(next);
            ShadowBluetoothDevice.reset();
            next = device.createRfcommSocketToServiceRecord(UUID_SPP);
        }
        for (BluetoothSocket link : new ArrayList<>(links)) {
            if (link.isConnected()) continue;
            shadowOf(link).getInputStreamFeeder().close();
            links.remove(link);
        }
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
