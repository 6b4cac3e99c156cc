package net.zaltatro.app.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class IntentUtil {

    public static IntentFilter createFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    public static boolean hasExtra(Intent intent, String key) {
        return intent != null && intent.hasExtra(key);
    }

    /**
     * 发送本地广播
     */
    public static void sendLocalAction(String action) {
        sendLocal(new Intent(action));
    }

    public static void sendLocal(Intent intent) {
        LocalBroadcastManager.getInstance(AppEnv.getContext()).sendBroadcast(intent);
    }
}
