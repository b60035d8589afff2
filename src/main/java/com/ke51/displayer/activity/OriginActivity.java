/*
 * Entry screen that starts MainActivity at once and finishes, so it doesn't stay in the back
 * stack.
 */
package com.ke51.displayer.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen.
 */
public class OriginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
