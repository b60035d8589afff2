package com.ke51.displayer;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import android.widget.ListView;

import com.ixreno.ble.BleService;
import com.ke51.displayer.activity.DeviceListActivity;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.net.websocket.EchoWebSocketManager;
import com.ke51.displayer.stubs.ServerStub;
import com.ke51.displayer.task.TaskManager;
import com.ke51.displayer.util.BDTTS;
import com.ke51.displayer.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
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
        if (deviceCode != null) SPUtils.put("sn", deviceCode);
        Global.offlineOrderList.clear();
        Global.productMap.clear();
        Global.mTheme = Constant.THEME_NORMAL;
        EchoWebSocketManager.get().disconnect();
    }

    /**
     * App.reStartApp kills the process; a new one starts the application again, and its first
     * activity is the one reStartApp asked for.
     */
    public static void restartApp() {
        finish();
        ShadowProcess.clearKilledProcesses();
        ((App) App.getAppContext()).onCreate();
    }

    /**
     * What the app's speaker has said.
     */
    public static List<String> spoken() {
        try {
            Field tts = BDTTS.class.getDeclaredField("mTts");
            tts.setAccessible(true);
            return shadowOf((TextToSpeech) tts.get(BDTTS.getInstance(App.getAppContext()))).getSpokenTextList();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
     * Lets the tasks the test started end, then destroys every activity it started, so no timer
     * of theirs outlives it.
     */
    public static void finish() {
        await("the running tasks", () -> TaskManager.get().getExecutorAsync().getActiveCount() == 0);
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyDestroyed) {
                // the activity ended itself
            }
        }
        controllers.clear();
    }

    /**
     * Taps the status line, picks the listed device whose row shows the label, and returns the
     * list's result to the activity.
     */
    public static void chooseDevice(android.app.Activity activity, String label) {
        activity.findViewById(R.id.tv_bluetooth_status).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        final DeviceListActivity list = start(Robolectric.buildActivity(DeviceListActivity.class, request.intent)).get();
        final ListView devices = list.findViewById(R.id.lv_devices);
        await("the device " + label, () -> indexOf(devices, label) >= 0);
        shadowOf(devices).performItemClick(indexOf(devices, label));
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static int indexOf(ListView devices, String label) {
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            if (devices.getAdapter().getItem(i).toString().contains(label)) return i;
        }
        return -1;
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
