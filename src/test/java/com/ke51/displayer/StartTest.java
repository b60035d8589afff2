/*
 * Checks the launch path. OriginActivity must start MainActivity, and MainActivity built from that
 * same intent must show the code given to Harness.prepare and the app version on its version line.
 */
package com.ke51.displayer;

import android.content.Intent;
import android.widget.TextView;

import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.activity.OriginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        Harness.finish();
    }

    @Test
    public void launcherOpensMainActivityShowingDeviceCodeAndVersion() throws Exception {
        Harness.prepare("DISP-0001");

        // setup() drives the activity from create through resume, and Robolectric records the
        // intent it starts without launching it, so the intent is read from the shadow.
        OriginActivity origin = Robolectric.buildActivity(OriginActivity.class).setup().get();
        Intent next = shadowOf(origin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Harness.start(Robolectric.buildActivity(MainActivity.class, next)).get();
        TextView version = main.findViewById(R.id.tv_version);
        assertEquals("SN:DISP-0001  v1.0.0", version.getText().toString());
    }
}
