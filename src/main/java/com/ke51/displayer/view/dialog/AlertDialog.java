/*
 * Dialog showing the dialog_pay_qrcode layout with the base window animation turned off and a
 * half-dimmed background.
 */
package com.ke51.displayer.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ke51.displayer.R;

public class AlertDialog extends BaseDialog {

    public AlertDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_pay_qrcode);
        cancelAnim();
    }

}
