package com.ke51.displayer;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.ixreno.ble.BleService;
import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.activity.OriginActivity;
import com.ke51.displayer.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityShowingDeviceCodeAndVersion() {
        App app = (App) App.getAppContext();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.buildService(BleService.class).create().get().onBind(null));
        SPUtils.put("sn", "DISP-0001");

        OriginActivity origin = Robolectric.buildActivity(OriginActivity.class).setup().get();
        Intent next = shadowOf(origin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView version = main.findViewById(R.id.tv_version);
        assertEquals("SN:DISP-0001  v1.0.0", version.getText().toString());
    }
}
