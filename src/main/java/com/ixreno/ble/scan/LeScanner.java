/*
 * Keeps one lazily created scanner for the process and exposes static calls to start and stop a
 * Bluetooth LE scan, plus helpers for the permission, location and settings screens a scan depends
 * on. startScan stores the listener and calls scanLeDevice(true), which uses
 * BluetoothAdapter.startLeScan below Lollipop and BluetoothLeScanner with ScanCallbackImpl from
 * Lollipop on. Both paths share the scanning flag and a stop task posted on a main-looper handler,
 * so a scan ends after 5 seconds unless stopScan ends it first. Each result is wrapped in a
 * LeScanResult and passed to the current listener.
 */
package com.ixreno.ble.scan;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import java.util.List;

/**
 * Static entry point for starting and stopping BLE scans.
 */
public final class LeScanner {

    /**
     * Request code sent with ACTION_REQUEST_ENABLE; the activity's onActivityResult receives it
     * and can tell the Bluetooth prompt's answer apart from other results.
     */
    public static final int REQUEST_ENABLE_BT = 0xe9;

    /**
     * Created by the first getInstance call and reused for every later static call.
     */
    private static LeScanner instance;

    /**
     * Replaced on every startScan; each callback checks it for null, so with no listener events
     * are simply dropped.
     */
    private OnLeScanListener listener;

    /**
     * Bound to the main looper, so stopScanTask runs on the main thread whichever thread started
     * the scan.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True from a successful start until a stop, which makes a second start or a stop without a
     * scan do nothing, so onScanStart and onScanStop fire once per scan.
     */
    private boolean scanning;

    /**
     * Posted 5000 ms after each start and removed on an earlier stop, so an old timeout cannot end
     * a later scan; it takes the same stop path as stopScan.
     */
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            LeScanner.this.scanLeDevice(false);
        }
    };

    /**
     * Only created on Lollipop and above; it stays null on older platforms, where scanLegacy never
     * touches it.
     */
    private ScanCallbackImpl scanCallback;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ScanCallbackImpl extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.d("LeScanner",
                    "onScanResult() - " + result.getDevice() + " [" + result.getDevice().getName() + "]");

            if (LeScanner.this.listener != null) {
                ScanRecord scanRecord = result.getScanRecord();

                // Results without a scan record are skipped, so the listener only ever sees
                // results that carry raw advertisement bytes.
                if (scanRecord != null) {
                    LeScanResult leScanResult = new LeScanResult(result.getDevice(), result.getRssi(), scanRecord.getBytes());

                    listener.onLeScan(leScanResult);
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            Log.i("LeScanner", "onBatchScanResults() - " + results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);

            // The switch only picks the log text; every error code, known or unknown, then reaches
            // the listener below.
            switch (errorCode) {
                case SCAN_FAILED_ALREADY_STARTED:
                    Log.e("LeScanner", "SCAN_FAILED_ALREADY_STARTED");
                    break;
                case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    Log.e("LeScanner", "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");

                    break;
                case SCAN_FAILED_INTERNAL_ERROR:
                    Log.e("LeScanner", "SCAN_FAILED_INTERNAL_ERROR");

                    break;
                case SCAN_FAILED_FEATURE_UNSUPPORTED:
                    Log.e("LeScanner", "SCAN_FAILED_FEATURE_UNSUPPORTED");

                    break;
                default:
                    Log.e("LeScanner", "onScanFailed() - unknown error: " + errorCode);
                    break;
            }

            if (LeScanner.this.listener != null) {
                LeScanner.this.listener.onScanFailed(errorCode);
            }
        }

    }

    /**
     * The legacy callback hands over the raw record bytes directly, so no record check is needed
     * before wrapping them.
     */
    private BluetoothAdapter.LeScanCallback legacyScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            if (LeScanner.this.listener != null) {
                LeScanner.this.listener.onLeScan(new LeScanResult(device, rssi, scanRecord));
            }
        }

    };

    private LeScanner() {

        // Below Lollipop the newer ScanCallback type is not used, so only the legacy callback
        // exists there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanCallback = new ScanCallbackImpl();
        }

    }

    private static LeScanner getInstance() {
        if (instance == null) {
            instance = new LeScanner();
        }

        return instance;
    }

    /**
     * Start or stop the scan with the API that fits the running platform.
     *
     * @param enable true to start, false to stop
     */
    private void scanLeDevice(boolean enable) {

        // The SDK level alone picks the path; both paths read and write the same scanning flag and
        // stop task.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            scanLegacy(enable);
        } else {
            scanModern(enable);
        }
    }

    private void scanLegacy(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Starts only when the adapter is on and no scan is running; otherwise nothing happens and
        // onScanStart is not sent. The timeout is posted before the scan begins.
        if (enable && adapter.isEnabled() && !scanning) {

            // scan at most 5 seconds
            scanning = true;

            handler.postDelayed(stopScanTask, 5000L);
            adapter.startLeScan(legacyScanCallback);

            // return callback if possible.
            if (listener != null) {
                listener.onScanStart();
            }
        }

        // Stops only a running scan; the pending timeout is removed first so it cannot fire a
        // second stop.
        if (!enable && scanning) {
            handler.removeCallbacks(stopScanTask);

            adapter.stopLeScan(legacyScanCallback);

            scanning = false;

            // return callback if possible.
            if (listener != null) {
                listener.onScanStop();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scanModern(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Same guards as the legacy path: adapter on and no scan already running.
        if (enable && adapter.isEnabled() && !scanning) {

            // scan at most 5 seconds
            scanning = true;

            handler.postDelayed(stopScanTask, 5000L);

            // Balanced mode with report delay 0 delivers each result as it is seen instead of
            // batching them.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .setReportDelay(0)
                    .build();

            // A null filter list reports every advertiser in range.
            adapter.getBluetoothLeScanner().startScan(null, settings, scanCallback);

            // return callback if possible.
            if (listener != null) {
                listener.onScanStart();
            }
        }

        if (!enable && scanning) {
            handler.removeCallbacks(stopScanTask);

            // The scanner is fetched again because getBluetoothLeScanner returns null while
            // Bluetooth is off; then the stop call is skipped but the flag is still cleared and
            // onScanStop still sent.
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();

            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }

            scanning = false;

            // return callback if possible.
            if (listener != null) {
                listener.onScanStop();
            }
        }
    }

    /**
     * Check if we have fine location permission
     */
    public static boolean hasFineLocationPermission(@NonNull Context context) {

        // Any result other than PERMISSION_GRANTED, such as denied, gives false.
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Check if we have fine or coarse location permission
     */
    public static boolean hasLocationPermission(@NonNull Context context) {
        boolean fine = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PermissionChecker.PERMISSION_GRANTED;
        boolean coarse = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PermissionChecker.PERMISSION_GRANTED;

        // Either permission is enough; for example coarse granted and fine denied gives true.
        return fine || coarse;
    }

    /**
     * Test if the GPS location provider is on
     */
    public static boolean isLocationEnabled(@NonNull Context context) {

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A null LocationManager gives false; only the GPS provider is checked, not the network
        // provider.
        return (manager != null) && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * request enable the ble radio
     * <p />
     * Parameters:
     * activity - the activity that needs to listen to the onActivityResult callback.
     */
    public static void requestEnableBluetooth(@NonNull Activity activity) {

        // Shows the system prompt; the user's answer comes back to the activity's onActivityResult
        // with REQUEST_ENABLE_BT.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

        activity.startActivityForResult(intent, REQUEST_ENABLE_BT);
    }

    /**
     * open the location source settings
     * <p />
     * Parameters:
     * activity - the activity use to start the settings activity.
     */
    public static void requestEnableLocation(@NonNull Activity activity) {

        // Opens the location settings without asking for a result, so the caller must check
        // isLocationEnabled again afterwards.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * start the application detail activity
     * <p />
     * Parameters:
     * activity - the activity use to start the settings activity.
     */
    public static void startAppDetailsActivity(@NonNull Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes settings open this app's own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * begin to scan
     *
     * @param listener receives the scan events
     */
    public static void startScan(OnLeScanListener listener) {

        // The listener is set before starting so onScanStart reaches it; if a scan is already
        // running, the listener is still replaced but no new scan or timeout starts.
        getInstance().listener = listener;
        getInstance().scanLeDevice(true);
    }

    /**
     * stop scanning; a scan also stops on its own after a timeout
     */
    public static void stopScan() {

        // Does nothing if no scan is running, because of the scanning check in both paths.
        getInstance().scanLeDevice(false);
    }

}
