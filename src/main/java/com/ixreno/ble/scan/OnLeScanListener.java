/*
 * Callbacks through which a BLE scan reports start, stop, each device seen, and failure.
 */
package com.ixreno.ble.scan;

public interface OnLeScanListener {

    void onScanStart();

    void onScanStop();

    void onLeScan(LeScanResult leScanResult);

    void onScanFailed(int errorCode);
}
