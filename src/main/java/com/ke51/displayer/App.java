/*
 * Application class started through the Tinker loader that stores the application context in a
 * static field on onCreate and initializes HttpManager, the utility library and Stetho. Static
 * helpers use that context to read package info, restart the app into OriginActivity and build a
 * device code. getDeviceCode tries sources in order (stored or system serial, Android ID,
 * telephony device ID, MAC address, fixed text) and passes a candidate on when it is empty or
 * listed in ignoreSN. The helpers need onCreate to have run, since the context is null before
 * then.
 */
package com.ke51.displayer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.stetho.Stetho;
import com.ke51.displayer.activity.OriginActivity;
import com.ke51.displayer.net.http.HttpManager;
import com.ke51.displayer.util.SPUtils;
import com.tencent.tinker.loader.app.TinkerApplication;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class App extends TinkerApplication {
    private static final String TAG = App.class.getName();
    private static Context context;
    /**
     * In-memory cache for getSN; cleared in init so the first lookup reads the stored value.
     */
    private static String sn = "";
    /**
     * Ids that getDeviceCode rejects; a candidate equal to any entry moves on to the next source.
     */
    private static List<String> ignoreSN = Arrays.asList("123456789", "bbd141f94795c5ff", "d6861afabe61b847", "37803f6d6f949fa", "60BA95187X", "4NAY7EM2BE", "<NULL>", "63122619daab5b9a", "0123456789");

    public App() {
        // 7: enable dex, native library and resource patching
        super(7, "com.ke51.displayer.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        // Any exception is only printed, so a failure skips the remaining init steps without
        // stopping the launch.
        try {
            sn = "";
            // The context field is assigned inside the call, so it is set before HttpManager
            // receives it.
            HttpManager.init(context = getApplicationContext());
            Utils.init(this);
            Stetho.initializeWithDefaults(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTTS() {
    }

    public static Context getAppContext() {
        return context;
    }

    public static String getVersionName() {
        return getPackageInfo(App.getAppContext()).versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo(App.getAppContext()).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // On any failure the caught exception leaves pi null, which is returned.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 退出并重新启动应用
     */
    public static void reStartApp() {
        Intent intent = new Intent(getAppContext(), OriginActivity.class);
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
        // The process is killed only after the start request is sent, so the new launch runs in a
        // fresh process.
        Process.killProcess(Process.myPid());
    }

    public static String getDeviceCode() {
        String tmp = getSN();

        // For example a serial of "0123456789" is in ignoreSN, so the Android ID is tried next.
        if (TextUtils.isEmpty(tmp) || ignoreSN.contains(tmp)) {
            try {
                tmp = DeviceUtils.getAndroidID();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(tmp) || ignoreSN.contains(tmp)) {
                // The telephony id is read only with READ_PHONE_STATE granted; otherwise tmp keeps
                // the rejected value and the MAC address is tried.
                if (ActivityCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    tmp = telephonyManager.getDeviceId();
                }
            }

            if (TextUtils.isEmpty(tmp) || ignoreSN.contains(tmp)) {
                tmp = DeviceUtils.getMacAddress();
            }

            if (TextUtils.isEmpty(tmp) || ignoreSN.contains(tmp)) {
                // The fixed text guarantees a non-empty result when every source fails.
                tmp = "获取不到设备号";
            }
        }

        return tmp;
    }


    private static String getSN() {

        // Lookup order is memory, then the "sn" preference, then the ro.serialno system property
        // read by reflection; the result is saved so later launches skip the reflection.
        if (TextUtils.isEmpty(sn)) {
            try {
                sn = SPUtils.getString("sn", "");
                if (!TextUtils.isEmpty(sn)) {
                    return sn;
                }

                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getter = clazz.getMethod("get", String.class);
                // get is static, so the receiver argument passed to invoke is ignored.
                sn = (String) getter.invoke(clazz, "ro.serialno");

                SPUtils.put("sn", sn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sn;
    }
}
