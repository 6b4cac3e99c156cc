package net.zaltatro.app;

import android.os.Handler;
import android.os.Looper;

import net.zaltatro.app.util.IntentUtil;

/**
 * 定时器：启动一次后每隔一段时间发送本地广播 ACTION_TIMER
 */
public class TimerManager {
    private static final long INTERVAL = 60 * 1000;
    private static final TimerManager INSTANCE = new TimerManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            IntentUtil.sendLocalAction("ACTION_TIMER");
            handler.postDelayed(this, INTERVAL);
        }
    };

    public static TimerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            handler.postDelayed(tick, INTERVAL);
        }
    }
}
