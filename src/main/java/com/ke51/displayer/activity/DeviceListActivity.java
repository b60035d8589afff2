/*
 * Device picker that is started for a result. The list first shows bonded devices labelled as cash
 * registers, then adds each scale a BLE scan reports. Two parallel lists keep each row's address
 * and result code at the same index as the adapter row. A tap stops the scan and returns the
 * address under EXTRA_DEVICE_ADDRESS with that row's result code.
 */
package com.ke51.displayer.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixreno.ble.scan.LeScanResult;
import com.ixreno.ble.scan.LeScanner;
import com.ixreno.ble.scan.OnLeScanListener;
import com.ke51.displayer.Constant;
import com.ke51.displayer.R;
import com.ke51.displayer.bluetooth.BluetoothState;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired cash registers and the scales a BLE scan finds; a tap returns the device's
 * address with the result code of its kind.
 */
public class DeviceListActivity extends BaseActivity implements OnLeScanListener {

    /**
     * Index-aligned with the adapter rows: addDevice appends to all three together, so position
     * works for each of them.
     */
    private final List<String> mAddresses = new ArrayList<>();
    private final List<Integer> mResultCodes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.lv_devices);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LeScanner.stopScan();
                setResult(mResultCodes.get(position),
                        new Intent().putExtra(BluetoothState.EXTRA_DEVICE_ADDRESS, mAddresses.get(position)));
                finish();
            }
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth absent or off, the list stays empty and no scan starts.
        if (adapter == null || !adapter.isEnabled()) return;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            addDevice("收银机", device, Constant.RESULT_CODE_BLUETOOTH_ADDRESS);
        }
        LeScanner.startScan(this);
    }

    private void addDevice(String kind, BluetoothDevice device, int resultCode) {
        // An address already listed is skipped. A bonded scale therefore keeps its cash-register
        // label and result code, and repeated scan reports add no duplicate rows.
        if (mAddresses.contains(device.getAddress())) return;
        mAddresses.add(device.getAddress());
        mResultCodes.add(resultCode);
        mAdapter.add(kind + "：" + device.getName() + "\n" + device.getAddress());
    }

    @Override
    public void onScanStart() {
    }

    @Override
    public void onScanStop() {
    }

    @Override
    public void onLeScan(final LeScanResult leScanResult) {
        // Rows are added on the UI thread, so the adapter and both lists are changed only there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addDevice("电子秤", leScanResult.getDevice(), Constant.RESULT_CODE_F1_ADDRESS);
            }
        });
    }

    @Override
    public void onScanFailed(int errorCode) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is also stopped when the screen is left without a tap.
        LeScanner.stopScan();
    }
}
