package com.ke51.displayer;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.ble.BleService;
import com.ke51.displayer.activity.DeviceListActivity;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.net.websocket.EchoWebSocketManager;
import com.ke51.displayer.stubs.ServerStub;
import com.ke51.displayer.task.TaskManager;
import com.ke51.displayer.util.BDTTS;
import com.ke51.displayer.util.SPUtils;
import com.ke51.displayer.util.ShopInfoUtils;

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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the tests: one server stand-in for the whole run, the settings that
 * point the app at it, BleService's real binder, and a main looper pumped in real time.
 */
public class Harness {

    private static ServerStub server;
    private static final List<ActivityController<?>> controllers = new ArrayList<>();
    private static BleService bleService;

    public static ServerStub server() throws IOException {
        if (server == null) server = new ServerStub(new File("stubs/shop-data.json"));
        return server;
    }

    public static void prepare(String deviceCode) throws IOException {
        SPUtils.put(HttpManager.SP_SERVER_URL, server().apiUrl());
        SPUtils.put(EchoWebSocketManager.SP_WEBSOCKET_URL, server().webSocketUrl());
        if (deviceCode != null) SPUtils.put("sn", deviceCode);
        newProcess();
    }

    /**
     * App.reStartApp kills the process; a new one starts the application again, and its first
     * activity is the one reStartApp asked for.
     */
    public static void restartApp() {
        finish();
        ShadowProcess.clearKilledProcesses();
        newProcess();
        ((App) App.getAppContext()).onCreate();
    }

    /**
     * What a new process of the app starts from: the old process's voice link and scale links are
     * closed, its process-wide state and singletons are gone, and a new BleService is bound. The
     * stored settings stay, as on a device.
     */
    private static void newProcess() {
        EchoWebSocketManager voice = EchoWebSocketManager.get();
        voice.needReconnect = false;
        voice.cancelReconnect();
        voice.disconnect();
        try {
            // the link's own thread ends once the app has handled its closing
            OkHttpClient client = (OkHttpClient) field(EchoWebSocketManager.class, "mClient").get(voice);
            if (client != null) client.dispatcher().executorService().awaitTermination(10, TimeUnit.SECONDS);
            field(EchoWebSocketManager.class, "instance").set(null, null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        EchoWebSocketManager.mCurrentStatus = EchoWebSocketManager.STATUS_DISCONNECTED;
        ShopInfoUtils.setEmpty();
        Global.offlineOrderList.clear();
        Global.productMap.clear();
        Global.mTheme = Constant.THEME_NORMAL;
        if (bleService != null) bleService.onDestroy();
        bleService = Robolectric.buildService(BleService.class).create().get();
        App app = (App) App.getAppContext();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), bleService.onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * What the app's speaker has said.
     */
    public static List<String> spoken() {
        try {
            return shadowOf((TextToSpeech) field(BDTTS.class, "mTts").get(BDTTS.getInstance(App.getAppContext()))).getSpokenTextList();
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

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
