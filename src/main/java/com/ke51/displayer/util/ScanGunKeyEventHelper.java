/*
 * Turns key events from a keyboard-emulating barcode scanner into barcode strings.
 * analysisKeyEvent builds the text in a buffer, tracking Shift for upper case, and restarts a 500
 * ms timer on every key. When the timer fires, or on an Enter key, mScanningFinishedRunnable hands
 * the buffered text to the listener through performScanSuccess and empties the buffer. The Handler
 * is created in the constructor, so the timer callbacks run on that thread's Looper.
 */
package com.ke51.displayer.util;

import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

public class ScanGunKeyEventHelper {
    private StringBuffer mStringBufferResult;
    private OnScanListener mOnScanListener;
    private boolean mAutoScanProduct = true;
    private Handler mHandler;
    private static final long MESSAGE_DELAY = 500L;

    public ScanGunKeyEventHelper(boolean autoScanProduct) {
        // The no-argument Handler binds to the current thread's Looper, so the helper must be
        // constructed on a thread that has one, such as the main thread.
        mHandler = new Handler();
        mStringBufferResult = new StringBuffer();
        mAutoScanProduct = autoScanProduct;
    }

    public ScanGunKeyEventHelper() {
        this(false);
    }

    /**
     * The buffer is cleared even when the barcode is empty, so an Enter release arriving after a
     * finished scan delivers nothing to the listener.
     */
    public void performScanSuccess(String barCode) {
        if (!TextUtils.isEmpty(barCode)) {
            if(mOnScanListener != null) {
                mOnScanListener.onScanForBarCode(barCode);
            }
        }
        mStringBufferResult.setLength(0);
    }

    private boolean mCaps;

    public void analysisKeyEvent(KeyEvent event, String barcode) {
        // A non-empty barcode from the caller replaces the buffer outright instead of being built
        // from key codes.
        if(!TextUtils.isEmpty(barcode)) {
            mStringBufferResult = new StringBuffer(barcode);
        } else {
            checkLetterStatus(event);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                char aChar = getInputCode(event);
                if (aChar != 0)
                    mStringBufferResult.append(aChar);
            }
        }
        // Enter itself maps to no character, so it only finishes the scan; removing the pending
        // callback first keeps at most one finish queued.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            mHandler.removeCallbacks(mScanningFinishedRunnable);
            mHandler.post(mScanningFinishedRunnable);
        } else {
            mHandler.removeCallbacks(mScanningFinishedRunnable);
            mHandler.postDelayed(mScanningFinishedRunnable, MESSAGE_DELAY); // 500 ms内有下一位按键则重新计时
        }
    }

    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mCaps = true;
            } else {
                mCaps = false;
            }
        }
    }

    private char getInputCode(KeyEvent event) {
        char aChar = 0;
        int keyCode = event.getKeyCode();
        // 输入字母
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // Example: with Shift held, KEYCODE_C gives 'A' + 2 = 'C', and without it 'c'; digits
            // map the same way from '0'.
            aChar = (char) (((mCaps ? 'A' : 'a') + keyCode - KeyEvent.KEYCODE_A));
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            aChar = (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MINUS:
                    aChar = mCaps ? '_' : '-';
                    break;
                case KeyEvent.KEYCODE_BACKSLASH:
                    aChar = mCaps ? '|' : '\\';
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    aChar = '/';
                    break;
                case KeyEvent.KEYCODE_PERIOD:
                    aChar = '.';
                    break;
            }
        }
        return aChar;
    }

    private final Runnable mScanningFinishedRunnable = new Runnable() {
        @Override
        public void run() {
            String result = mStringBufferResult.toString();
            performScanSuccess(result);
        }
    };

    public void setOnScanListener(OnScanListener onScanListener) {
        mOnScanListener = onScanListener;
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mScanningFinishedRunnable);
        mOnScanListener = null;
    }

    public interface OnScanListener {

        void onScanForBarCode(String barCode);
    }

    public abstract static class OnSimpleScanListener implements OnScanListener {

        @Override
        public abstract void onScanForBarCode(String barCode);

    }
}
