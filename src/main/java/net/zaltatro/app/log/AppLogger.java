package net.zaltatro.app.log;

import android.util.Log;

/**
 * 日志，输出到 android.util.Log
 */
public class AppLogger {
    private static final String TAG = "AppLogger";
    private static final AppLogger INSTANCE = new AppLogger();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void info(String msg) {
        Log.i(TAG, msg);
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }

    public void warn(String msg) {
        Log.w(TAG, msg);
    }

    public void error(String msg) {
        Log.e(TAG, msg);
    }

    public void log(String msg) {
        Log.v(TAG, msg);
    }

    public void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
