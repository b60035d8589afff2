/*
 * Timer task that, on a rooted device, installs a newer app build once it has been downloaded
 * through Bugly's upgrade service. Each exec compares the installed version code with Bugly's
 * upgrade info and, if the installed one is older, registers a download listener. On completion
 * the listener unregisters itself and calls install on the saved file. install pipes a pm install
 * command into a su shell and judges the result from its error output.
 */
package com.ke51.displayer.task;

import android.os.Handler;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class SilentInstallTask extends SafeTimerTask {
    public SilentInstallTask(Handler handler) {
        super(handler);
    }

    @Override
    public void exec() {

        if(AppUtils.isAppRoot()){
            UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
            if(upgradeInfo != null){

                int cur_version = AppUtils.getAppVersionCode();
                int least_version = upgradeInfo.versionCode;

                // Only a strictly higher version code leads to registration; equal or lower
                // upgrade info does nothing.
                if(cur_version < least_version){
                    DownloadListener downLoadListener = new DownloadListener() {
                         @Override
                         public void onReceive(DownloadTask downloadTask) {}
                         @Override
                         public void onCompleted(DownloadTask downloadTask) {
                             // Unregistering first ties each registration to a single completed or
                             // failed download.
                             Beta.unregisterDownloadListener();
                             try {
                                 boolean succeed = install(downloadTask.getSaveFile().getAbsolutePath());
                                 if(succeed){
                                     onInstallSucceed();
                                 }
                             } catch (Throwable throwable) {
                                 throwable.printStackTrace();
                             }
                         }
                         @Override
                         public void onFailed(DownloadTask downloadTask, int i, String s) {
                             Beta.unregisterDownloadListener();
                         }
                   };
                    Beta.registerDownloadListener(downLoadListener);
                }
            }
        }
    }

    private void onInstallSucceed() {

    }

    /**
     * Wraps arg in single quotes and turns each inner quote into '\'' so the shell keeps the path
     * as one word: a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Returns true when the su shell ran and its error output lacks "Failure"; any exception
     * returns false. The -r flag replaces the installed app, and the exit line ends the shell so
     * that waitFor can return.
     */
    public boolean install(String apkPath){
        boolean result = false;
        DataOutputStream dataOutputStream = null;
        BufferedReader errorStream = null;
        try {
            Process process = Runtime.getRuntime().exec("su");
            dataOutputStream = new DataOutputStream(process.getOutputStream());
            String command = "pm install -r " + shellQuote(apkPath) + "\n";
            dataOutputStream.write(command.getBytes(Charset.forName("utf-8")));
            dataOutputStream.flush();
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            process.waitFor();
            errorStream = new BufferedReader(new InputStreamReader(
                    process.getErrorStream()));
            String msg = "";
            String line;
            // All error lines are joined without separators before the check.
            while ((line = errorStream.readLine()) != null) {
                msg += line;
            }
            Log.d("TAG", "install msg is " + msg);
            if (!msg.contains("Failure")) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("TAG", e.getMessage(), e);
        } finally {
            // Both streams are closed whether or not the install steps threw.
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (errorStream != null) {
                    errorStream.close();
                }
            } catch (IOException e) {
                Log.e("TAG", e.getMessage(), e);
            }
        }
        return result;
    }
}
