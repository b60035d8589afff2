package com.ke51.displayer;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import com.ixreno.ble.BleService;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.net.websocket.EchoWebSocketManager;
import com.ke51.displayer.stubs.ServerStub;
import com.ke51.displayer.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the tests: one server stand-in for the whole run, the settings that
 * point the app at it, BleService's real binder, and a main looper pumped in real time.
 */
public class Harness {

    private static ServerStub server;
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    public static ServerStub server() throws IOException {
        if (server == null) server = new ServerStub(new File("stubs/shop-data.json"));
        return server;
    }

    public static void prepare(String deviceCode) throws IOException {
        App app = (App) App.getAppContext();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.buildService(BleService.class).create().get().onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SPUtils.put(HttpManager.SP_SERVER_URL, server().apiUrl());
        SPUtils.put(EchoWebSocketManager.SP_WEBSOCKET_URL, server().webSocketUrl());
        SPUtils.put("sn", deviceCode);
        Global.offlineOrderList.clear();
        Global.productMap.clear();
        Global.mTheme = Constant.THEME_NORMAL;
        EchoWebSocketManager.get().disconnect();
    }

    /**
     * A base URL on a loopback port where nothing listens.
     */
    public static String deadUrl() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
    }

    public static <T extends android.app.Activity> ActivityController<T> start(ActivityController<T> controller) {
        controllers.add(controller);
        controller.setup();
        return controller;
    }

    /**
     * Destroys every activity the test started, so no timer of theirs outlives it.
     */
    public static void finish() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyDestroyed) {
                // the activity ended itself
            }
        }
        controllers.clear();
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
