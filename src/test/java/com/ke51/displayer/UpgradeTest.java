/*
 * Checks upgrading in two parts. A tap on the version line starts the upgrade check without
 * finishing MainActivity or changing its version text. SilentInstallTask.install must report
 * success or failure according to what the package manager prints.
 */
package com.ke51.displayer;

import android.os.Handler;
import android.widget.TextView;

import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.task.SilentInstallTask;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        Harness.finish();
    }

    @Test
    public void tappingTheVersionLineChecksForAnUpgradeAndTheScreenStays() throws Exception {
        Harness.prepare("DISP-0001");
        MainActivity main = Harness.start(Robolectric.buildActivity(MainActivity.class)).get();
        main.findViewById(R.id.tv_version).performClick();
        // One second of clock lets the work started by the tap run before the test checks that the
        // screen stayed.
        Harness.idle(java.time.Duration.ofSeconds(1));
        assertFalse(main.isFinishing());
        assertEquals("SN:DISP-0001  v1.0.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
    }

    /**
     * The device's su and pm are the stand-ins in stubs/bin: pm answers Failure unless it gets one
     * path to an existing file.
     */
    @Test
    public void theInstallIsJudgedFromThePackageManagersOutput() throws Exception {
        // The name contains an apostrophe and spaces, so install must hand the whole path to pm as
        // one argument for it to find an existing file and answer success.
        File apk = folder.newFile("it's the upgrade.apk");
        Files.write(apk.toPath(), new byte[]{1});
        SilentInstallTask task = new SilentInstallTask(new Handler());
        assertTrue(task.install(apk.getAbsolutePath()));
        assertFalse(task.install(new File(folder.getRoot(), "missing.apk").getAbsolutePath()));
    }
}
