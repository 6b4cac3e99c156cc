package net.zaltatro.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/**
 * 应用环境：应用启动时设置一次的全局 Context 与应用目录
 */
public class AppEnv {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppName() {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * 崩溃日志目录
     */
    public static String getCrashDir() {
        return new File(context.getExternalFilesDir(null), "crash").getAbsolutePath();
    }

    /**
     * 临时文件目录，与崩溃日志目录分开
     */
    public static String getExternalDir() {
        return new File(context.getExternalFilesDir(null), "temp").getAbsolutePath();
    }
}
