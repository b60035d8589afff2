/*
 * Binds to a BLE service, registers a callback with the shared LeProxy, and forwards the
 * callback's events to a BleEventListener. Incoming notification packets are decoded as GBK and
 * collected in a string buffer and a parallel byte list until a packet carries a line break. The
 * completed line then has a fixed frame stripped from around a JSON body, and that body's cmd
 * number chooses which model to parse and which listener method to call. The callback is installed
 * only in onServiceConnected. scan and connect go straight to LeScanner and LeProxy.
 */
package com.ke51.displayer.bluetooth.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.ixreno.ble.BleCallBack;
import com.ixreno.ble.scan.LeScanner;
import com.ixreno.ble.scan.OnLeScanListener;
import com.ke51.displayer.bluetooth.ble.resultmodel.AddOrDelProCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.ClearCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.CurActiveProInfoCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.OrderProCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.PayCmdModel;
import com.ke51.displayer.bluetooth.ble.resultmodel.ShowQrCodeCmdModel;
import com.ke51.displayer.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

public class BleServerConnection implements ServiceConnection {

    private String TAG = this.getClass().getName();

    // ========= UUIDs ==========
    private String uuid_server = "00001000-0000-1000-8000-00805F9B34FB";   // 蓝牙通信服务

    private String uuid_notify = "00001001-0000-1000-8000-00805F9B34FB";
    private String uuid_write = "00001001-0000-1000-8000-00805F9B34FB";   // 蓝牙写入

    private String uuid_read = "00001003-0000-1000-8000-00805F9B34FB";   // 蓝牙读取

    // ==========================

    private StringBuffer buffer_str = new StringBuffer();
    /**
     * Holds the same packets as raw bytes so that a finished command can be decoded from all its
     * bytes at once. Decoding each packet on its own, as buffer_str does, can split a two-byte GBK
     * character across packets and garble it.
     */
    private ArrayList<Byte> arr_byte = new ArrayList<>();   // for substring,redundancy (use to deal with GBK)

    /**
     * Every listener call raised by a BLE event is posted through this main-looper handler, so
     * listener code runs on the main thread and not on the BLE or worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private BleEventListener mListener;

    public BleServerConnection(BleEventListener listener) {
        mListener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        LeProxy.getInstance().setBleCallBack(new BleCallBack() {

            @Override
            public void onServicesDiscovered(final String address) {
                super.onServicesDiscovered(address);
                Log.i(TAG, "onServicesDiscovered() - " + address);

                // Runs on a new thread so the 500 ms sleep and the MTU request of 20 do not block
                // the callback thread. Only the boolean result of enableNotification goes back to
                // the main thread, as onOpenChannel.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        LeProxy.getInstance().getBluetoothGatt(address).requestMtu(20);
                        final boolean b = LeProxy.getInstance().getBleService().enableNotification(address);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onOpenChannel(b);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onConnected(final String address) {
                super.onConnected(address);
                Log.i(TAG, "onConnected() - " + address);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onConnected(address);
                    }
                });

            }

            @Override
            public void onDisconnected(final String address) {
                super.onDisconnected(address);
                Log.i(TAG, "onDisconnected() - " + address);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike onConnected, the listener receives no address for a disconnect;
                        // it is only logged.
                        mListener.onDisConnected();
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(String s, byte[] bytes) {

                super.onCharacteristicChanged(s, bytes);

                // 将收到的bytes读成GBK字符串
                String data = "";
                // A packet that cannot be decoded as GBK is dropped without changing either
                // buffer.
                try {
                    data = new String(bytes, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
                Log.i(TAG, "onCharacteristicChanged() - " + data);

                // ========================接收处理====================================

                // 当收到!时，表示可能需要解串，或者buffer过长，那么清空buffer_str，用于保存接下来要接收的指令
                if (data.startsWith("!") || buffer_str.length() > 500) {
                    buffer_str.setLength(0);
                    arr_byte.clear();
                }

                // 不管当前是否需要解串，都将接收到的字符串添加到buffer中去
                buffer_str.append(data);

                // byte add to arr_byte (for final substring,redundancy)
                for (byte b : bytes) {
                    arr_byte.add(b);
                }

                // 如果结尾包含换行符，那么需要处理解串
                if (data.contains("\r\n") || data.equals("\n")) {

                    // 准备用fullData来保存一条完整的指令（因为buffer_str可能包含多条指令，所以需要用当中截取的方式拿到一条（第一条）完整的指令）

                    // 在该段代码中，应当保证
                    // buffer_str的长度大于等于fullDate的长度

                    // use byte.(happen redundancy)
                    int length_arr = arr_byte.size();
                    byte[] buffer_byte = new byte[length_arr];
                    for (int i = 0; i < length_arr; i++) {
                        buffer_byte[i] = arr_byte.get(i);
                    }
                    // fullData 优先选择由GBK解码buffer_byte，若相关解码操作失败，则用buffer_str作为fullData
                    String fullData;
                    try {
                        fullData = new String(buffer_byte, "GBK");
                    } catch (Exception e) {
                        e.printStackTrace();
                        fullData = buffer_str.toString();
                    }

                    // 下面准备清空buffer_str，为接收下一条指令做准备
                    buffer_str.setLength(0);
                    arr_byte.clear();

                    boolean multiData = false;
                    // Example: the packet "}xyz\r\n!ab" has its newline at index 5 of 9
                    // characters, so multiData is true and "!ab" is carried into the next command.
                    // For "}\r\n" the newline is the last character and nothing is carried.
                    int indexOfLineBreak = data.indexOf("\n");  // 寻找换行符
                    if (indexOfLineBreak != data.length() - 1)  // 若换行符不在末尾，则说明当前这条指令当中包含多条指令
                        multiData = true;

                    if (multiData) {
                        // 如果当前这条指令中包含多条指令，则需要截取第一条完整指令
                        // 那么需要将除第一条完整指令之外的信息保留到buffer当中
                        String lastDataAfterClear = data.substring(indexOfLineBreak + 1);
                        buffer_str.append(lastDataAfterClear);    // 将多余的信息添加到buffer_str用于在下一段接收中保存

                        // The carried-over text is re-encoded to GBK bytes so that arr_byte stays
                        // in step with buffer_str for the next command.
                        byte[] lastData = lastDataAfterClear.getBytes(Charset.forName("GBK"));
                        for (byte lastDatum : lastData) { // 将多余的信息添加到arr_byte
                            arr_byte.add(lastDatum);
                        }
                        // The full buffered text is cut just after its first line break, so the
                        // command keeps its terminating "\n" and the rest is left for the buffers.
                        indexOfLineBreak = fullData.indexOf("\n");  // 寻找第一个换行符所在index
                        fullData = fullData.substring(0, indexOfLineBreak + 1); // 截取第一条完整指令
                    }

                    int index_s = 5; // 命令json从第6位开始
                    // Five leading and four trailing characters are removed. For a 30-character
                    // line this is substring(5, 26), a 21-character body. A line shorter than nine
                    // characters makes substring throw, which ends in onError.
                    int index_e = fullData.length() - 4;
                    try {
                        fullData = fullData.substring(index_s, index_e);
                        JSONObject jsonObject = new JSONObject(fullData);
                        // Only cmd values 1 to 5 and 7 are handled. Any other number, including 6,
                        // matches no case and produces neither a callback nor an error.
                        switch (jsonObject.getInt("cmd")) {
                            case 1:     // get info
                                final CurActiveProInfoCmdModel scalesInfo = JsonUtil.fromJson(fullData, CurActiveProInfoCmdModel.class);
                                // A null parse result is turned into an exception so it reaches
                                // the same onError path as malformed JSON.
                                if (scalesInfo == null) throw new NullPointerException("scalesInfo is null");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onGetScalesInfo(scalesInfo);
                                    }
                                });
                                break;
                            case 2:     // add or del pro
                                final AddOrDelProCmdModel addOrDelProCmdModel = JsonUtil.fromJson(fullData, AddOrDelProCmdModel.class);
                                if (addOrDelProCmdModel == null) throw new NullPointerException("addOrDelProCmdModel is null");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onAddOrDelPro(addOrDelProCmdModel);
                                    }
                                });
                                break;
                            case 3:     // pay success
                                final PayCmdModel payCmdModel = JsonUtil.fromJson(fullData, PayCmdModel.class);
                                if (payCmdModel == null) throw new NullPointerException("payCmdModel is null");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onPay(payCmdModel);
                                    }
                                });
                                break;
                            case 4:     // all clear
                                final ClearCmdModel clearCmdModel = JsonUtil.fromJson(fullData, ClearCmdModel.class);
                                if (clearCmdModel == null) throw new NullPointerException("clearCmdModel is null");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onAllClear(clearCmdModel);
                                    }
                                });
                                break;
                            case 5:     // show qr code
                                final ShowQrCodeCmdModel showQrCodeCmdModel = JsonUtil.fromJson(fullData, ShowQrCodeCmdModel.class);
                                if (showQrCodeCmdModel == null) throw new NullPointerException("showQrCodeCmdModel is null");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onShowQrCode(showQrCodeCmdModel);
                                    }
                                });
                                break;
                            case 7:     // order pro
                                final OrderProCmdModel orderProCmdModel = JsonUtil.fromJson(fullData, OrderProCmdModel.class);
                                if (orderProCmdModel == null) throw new NullPointerException("orderProCmdModel is null");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onAddOrderPro(orderProCmdModel);
                                    }
                                });
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError("fullData format error: " + e.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(String address, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(address, characteristic);
            }

            @Override
            public void onCharacteristicRead(String address, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(address, characteristic, status);
                Log.i(TAG, "onCharacteristicRead() - " + address);
            }
        });
        // The binder is handed to LeProxy only after the callback is set. The listener is then
        // told directly, not through mHandler, on the thread that delivered this ServiceConnection
        // callback.
        LeProxy.getInstance().setBleService(service);
        mListener.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Any running scan is stopped first, so each call restarts scanning with the given listener.
     */
    public void scan(OnLeScanListener scanListener) {
        LeScanner.stopScan();
        LeScanner.startScan(scanListener);
    }

    /**
     * Scanning is stopped only when LeProxy reports that the connect call succeeded; a false
     * result leaves any scan running.
     */
    public boolean connect(String address, boolean autoConnect) {
        boolean connect = LeProxy.getInstance().connect(address, autoConnect);
        if(connect) LeScanner.stopScan();
        return connect;
    }

    /**
     * Except for onServiceConnected, every method here is invoked on the main thread through
     * mHandler.
     */
    public interface BleEventListener {
        void onServiceConnected();

        void onConnected(String address);

        void onDisConnected();

        void onOpenChannel(boolean open);

        void onGetScalesInfo(CurActiveProInfoCmdModel scalesInfo);

        void onAddOrDelPro(AddOrDelProCmdModel addOrDelProCmdModel);

        void onPay(PayCmdModel payCmdModel);

        void onAllClear(ClearCmdModel clearCmdModel);

        void onShowQrCode(ShowQrCodeCmdModel showQrCodeCmdModel);

        void onAddOrderPro(OrderProCmdModel orderProCmdModel);

        void onError(String error);
    }
}
