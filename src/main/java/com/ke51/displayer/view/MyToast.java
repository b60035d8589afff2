/*
 * Shows a custom-layout toast with the given text, either centred or shifted from the centre by a
 * fixed offset. Both methods reuse one static Toast, so a new message replaces the current view
 * instead of queuing another. That Toast keeps the Context from the first call.
 */
package com.ke51.displayer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ke51.displayer.R;

/**
 * 自定义Toast
 */
public class MyToast {
    private static Toast toast;

    public static void show(Context context, String msg, boolean longDuration) {
        View v = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView textV = (TextView) v.findViewById(R.id.toast_text);
        // An empty or null message leaves the layout's own text in place, whereas showTop sets the
        // text unconditionally.
        if (!TextUtils.isEmpty(msg)) {
            textV.setText(msg);
        }
        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    public static void showTop(Context context, String msg, boolean longDuration) {
        View v = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView textV = (TextView) v.findViewById(R.id.toast_text);
        textV.setText(msg);
        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setGravity(Gravity.CENTER, 830, -380);
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(v);
        toast.show();
    }

    public static void show(Context context, String msg) {
        show(context, msg, false);
    }
}
