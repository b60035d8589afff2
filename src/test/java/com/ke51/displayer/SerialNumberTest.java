/*
 * Drives a serial-number change end to end. A long click on the version line opens a dialog with a
 * text field, and confirming a new code must store it under "sn", kill the process and start
 * OriginActivity. Robolectric only records the kill and the start, so the test rebuilds the
 * restart by hand. It builds OriginActivity from the captured intent, then MainActivity from the
 * intent that OriginActivity starts. It then checks that the new code reaches both the version
 * line and the merchant request.
 */
package com.ke51.displayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;
import android.widget.TextView;

import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.activity.OriginActivity;
import com.ke51.displayer.stubs.ServerStub;
import com.ke51.displayer.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SerialNumberTest {

    @After
    public void tearDown() {
        // JUnit runs @After methods whether the test passed or failed, so Harness.finish runs
        // after every test here.
        Harness.finish();
    }

    @Test
    public void aNewSerialNumberIsStoredAndTheRestartedAppUsesIt() throws Exception {
        // The stored code starts as DISP-0009, so any later DISP-0001 can only have come from the
        // dialog.
        Harness.prepare("DISP-0009");
        MainActivity main = Harness.start(Robolectric.buildActivity(MainActivity.class)).get();
        // performLongClick returns true only when a long-click listener consumed the event, so
        // this also asserts that the version line has one.
        assertTrue(main.findViewById(R.id.tv_version).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("DISP-0001");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the clock 100 ms so the work started by the confirm button runs before the
        // checks below.
        Harness.idle(Duration.ofMillis(100));

        assertEquals("DISP-0001", SPUtils.getString("sn"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(OriginActivity.class.getName(), restart.getComponent().getClassName());

        // From here the captured intents are replayed in order: the restart intent builds
        // OriginActivity, and OriginActivity's next intent builds MainActivity.
        Harness.restartApp();
        OriginActivity origin = Harness.start(Robolectric.buildActivity(OriginActivity.class, restart)).get();
        final MainActivity restarted = Harness.start(Robolectric.buildActivity(MainActivity.class,
                shadowOf(origin).getNextStartedActivity())).get();
        assertEquals("SN:DISP-0001  v1.0.0", ((TextView) restarted.findViewById(R.id.tv_version)).getText().toString());
        // Ten seconds of clock lets the delayed first load run before the test waits for the
        // request with the new code.
        Harness.idle(Duration.ofSeconds(10));
        final ServerStub server = Harness.server();
        Harness.await("the merchant request", () -> server.merchantRequestCodes.contains("DISP-0001")
                && ((TextView) restarted.findViewById(R.id.tv_name)).getText().toString().equals("张三"));
    }
}
