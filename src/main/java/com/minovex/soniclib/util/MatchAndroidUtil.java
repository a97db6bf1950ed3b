/*
 * Static device helpers that mostly read through the application Context in App.sApp. They cover
 * launch timing via Performance, a device capability tier, total memory, country code, the
 * clipboard, vibrate and sound flags, and the libil2cpp address ranges from the process memory
 * map. They also include deliberate ANR and crash triggers for testing. Most helpers catch
 * failures and return a fallback value instead of throwing.
 */
package com.minovex.soniclib.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.minovex.soniclib.App;
import com.minovex.soniclib.Performance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Random;

public final class MatchAndroidUtil {
    /**
     * Tiers returned by GetDeviceLevel; a higher value means a more capable device.
     */
    private static final int LEVEL_IN_DANGER = 0;
    private static final int LEVEL_VERY_LOW = 1;
    private static final int LEVEL_LOW = 2;
    private static final int LEVEL_HIGH = 3;

    /**
     * 获取app启动时一些时间统计
     *
     * @return [0]是否第一次启动(--重新安装之后), [1]activity创建时间, [2]PP弹窗展示时间
     */
    public static long[] GetAppLaunchTimeInfo() {
        // isFirstLaunch writes preferences on its first call, so only the first call of this
        // method reports 1 in slot [0].
        Performance p = Performance.INSTANCE;
        return new long[]{
                p.isFirstLaunch() ? 1 : 0,
                p.getActivtyCreateTimestamp(),
                p.getPPShowTime()
        };
    }

    /**
     * Checks run in order and the first match wins. A risky model, memory under 1 GiB or a tiny
     * screen gives danger. SDK 25 or lower gives low, memory over 2 GiB gives high, and a shorter
     * side under 720 gives low; otherwise high. Example: 1.5 GiB, 600x1024, SDK 28 passes the
     * screen test (600>480, 1024>960) and reaches minSize 600<720, so it returns LEVEL_LOW.
     */
    public static int GetDeviceLevel(boolean log) {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        final Context app = App.sApp;
        Resources res = app.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int sdk = Build.VERSION.SDK_INT;
        // A tablet is any screen in the large size bucket or above.
        boolean tablet = ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        // Low-RAM devices report 1 and failures report -1; both fall below 1 GiB and end in
        // LEVEL_IN_DANGER.
        long mem = GetDeviceTotalMemory();

        if (log) {
            Log.i("[MatchAndroidUtil]", "model=" + model + ",brand=" + brand + ",sdk=" + sdk + ",screen=" + w + "x" + h + ",isTab=" + tablet + ", mem=" + (mem / 1024) + "kb");
        }

        if (IsHighAnrDeviceModel(brand, model)) {
            return LEVEL_IN_DANGER;
        }

        //小于1g
        if (mem < 1024 * 1024 * 1024) {
            return LEVEL_IN_DANGER;
        }

        //极低分辨率
        if (tablet ? (Math.min(w, h) <= 600) : (Math.min(w, h) <= 480 || Math.max(w, h) <= 960)) {
            return LEVEL_IN_DANGER;
        }
        //低于8.0
        if (sdk <= 25) {
            return LEVEL_LOW;
        }

        //大于2g
        if (mem > 2L * 1024 * 1024 * 1024) {
            return LEVEL_HIGH;
        }
        int minSize = Math.min(w, h);// 480*800, 540*960
        if (minSize < 720) {
            return LEVEL_LOW;
        }

        return LEVEL_HIGH;
    }

    /**
     * 获取设备型号
     */
    public static String GetDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取总内存
     *
     * @return 内存字节
     */
    public static long GetDeviceTotalMemory() {
        try {
            final Context app = App.sApp;
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            // The value 1 stands for low-RAM devices instead of their real size.
            if (am.isLowRamDevice()) {
                return 1L;
            }

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // totalMem is in bytes.
            return mi.totalMem;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * 制造Anr
     */
    public static void TestAnr() {
        // Posting to the main looper makes the busy loop block the UI thread. The product of three
        // uniform doubles rarely reaches 0.999, so the loop spins for a long time.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                Random r = new Random();
                final double min = 0.999;
                double res = 0;
                while (res < min) {
                    res = r.nextDouble() * r.nextDouble() * r.nextDouble();
                    r = new Random();
                }
            }
        });
    }

    /**
     * 制造java异常
     *
     * @param msg 传参
     */
    public static void TestCrash(final String msg) {
        // The exception is thrown later on the main thread, outside any try block of the caller.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException("TestCrash[" + msg + "]");
            }
        });
    }

    /**
     * 制造native crash
     */
    public static void TestCrash2() {
        // Reflectively calls the runtime's VMDebug.crash; if the class or method is missing, the
        // exception is printed and nothing crashes.
        try {
            final String c_debug = "dalvik.system.VMDebug";
            Class<?> cls = Class.forName(c_debug);
            Method crash = cls.getMethod("crash");
            crash.invoke(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true for an empty or null model, for the listed models, for models like "U304AA"
     * that start with U and end with AA, and for every RCA device.
     */
    private static boolean IsHighAnrDeviceModel(String brand, String model) {
        if (model == null || "".equals(model)) {
            return true;
        }

        if (model.equalsIgnoreCase("Sunshine_T1")) {
            return true;
        }

        if (model.startsWith("U") && model.endsWith("AA")) {
            return true;
        }

        if (model.startsWith("Lenovo")) {
            if (model.contains("103F")) {
                return true;
            }
            if (model.contains("TB3-710")) {
                return true;
            }
        }

        if (model.equalsIgnoreCase("K10") && "LG".equalsIgnoreCase(brand)) {
            return true;
        }

        if ("RCA".equalsIgnoreCase(brand)) {
            return true;
        }

        return false;
    }

    /**
     * 获取国家代码(优先取SIM卡国家，否则取系统语言的国家)
     *
     * @return 国家代码
     */
    public static String GetLocaleCountry() {
        try {
            final Context app = App.sApp;
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // An empty or missing SIM country falls back to the default locale's country,
                // which can itself be an empty string.
                String iso = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(iso)) {
                    return iso;
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return Locale.getDefault().getCountry();
    }

    /**
     * 复制字符串到剪切板
     *
     * @param txt 字符串
     */
    public static void CopyTextToClipboard(String txt) {
        try {
            final Context app = App.sApp;
            ClipboardManager cmb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cd = ClipData.newPlainText("data", txt);
            cmb.setPrimaryClip(cd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备是否设置了振动、声音模式
     *
     * @return [0]振动模式, [1]声音模式
     */
    public static int[] GetDeviceVibrateAndSoundSetting() {
        // Both flags default to 0; an exception leaves any flag not yet set at 0.
        int[] res = new int[2];
        try {
            final Context app = App.sApp;
            boolean hasVibrator = false;
            final String SERVICE_VIBRATOR = Context.VIBRATOR_SERVICE;
            Vibrator vibrator = (Vibrator) app.getSystemService(SERVICE_VIBRATOR);
            if (vibrator != null && vibrator.hasVibrator()) {
                hasVibrator = true;
            }
            if (hasVibrator) {
                res[0] = 1;
            }

            final String SERVICE_AUDIO = Context.AUDIO_SERVICE;
            AudioManager am = (AudioManager) app.getSystemService(SERVICE_AUDIO);
            int curVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The sound flag uses only the music stream volume, not the ringer mode.
            if (curVolume > 0) {
                res[1] = 1;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * 获取il2cpp.so的(所有)基地址
     */
    public static String GetIl2CPPBaseAddr() {
        // Reads this process's memory map line by line. For each line ending in libil2cpp.so, it
        // appends the first field, the address range, plus ';'. A line like the sample gives
        // "0f542000-102d5000;". The result is "" if nothing matches or the read fails.
        int pid = Process.myPid();
        String fileName = "/proc/" + pid + "/maps";
        File pro = new File(fileName);

        StringBuffer res = new StringBuffer();
        try (BufferedReader brd = new BufferedReader(new FileReader(pro))) {
            String ln;
            //0f542000-102d5000 r--p 1cb93000 103:31 1804     /vendor/lib/libOpenglSystemCommon.so
            while ((ln = brd.readLine()) != null) {
                if (ln.endsWith("libil2cpp.so")) {
                    String[] ss = ln.split(" ");
                    res.append(ss[0]);
                    res.append(';');
                }
            }
        } catch (Exception e) {
        }

        return res.toString();
    }

}
