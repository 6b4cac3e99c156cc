package net.zaltatro.app.crash;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppEnv;

/**
 * 未捕获异常监视：把异常写成崩溃目录下的文件，交给监听者，再交回原来的处理者
 */
public class CrashMonitor implements Thread.UncaughtExceptionHandler {
    private static CrashMonitor instance;
    private final Thread.UncaughtExceptionHandler previous;
    private CrashListener listener;

    private CrashMonitor() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashMonitor getInstance() {
        if (instance == null) {
            instance = new CrashMonitor();
        }
        return instance;
    }

    public void setListener(CrashListener listener) {
        this.listener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File dir = new File(AppEnv.getCrashDir());
        File crashFile = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
        if (dir.isDirectory() || dir.mkdirs()) {
            try (PrintWriter writer = new PrintWriter(new FileWriter(crashFile))) {
                writer.println("thread: " + thread.getName());
                throwable.printStackTrace(writer);
            } catch (IOException e) {
                AppLogger.getInstance().error("crash file not written: " + e);
            }
        }
        if (listener != null && crashFile.exists()) {
            listener.onCrashFile(crashFile);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    public interface CrashListener {
        void onCrashFile(File crashFile);
    }
}
