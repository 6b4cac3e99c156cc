/*
 * Keeps a sticky started service alive with a repeating alarm aimed at KeepAliveReceiver, and on
 * each start command it starts TimerManager and applies the saved language. onCreate arms the
 * alarm and makes this service the CrashMonitor listener, so each new crash file is uploaded. When
 * external storage may be written, onCreate also builds a zip through FileHelper.createZip for
 * upload, then deletes the external app directory. Uploads run on ThreadPool and delete what they
 * sent only on a server code of 0. onDestroy cancels the alarm and detaches the listener, which
 * ties both to the service's lifetime.
 */
package net.zaltatro.uuwifi.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zaltatro.app.TimerManager;
import net.zaltatro.app.crash.CrashMonitor;
import net.zaltatro.app.crash.FileHelper;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppEnv;
import net.zaltatro.app.util.ThreadPool;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.ActivityConstants;
import net.zaltatro.uuwifi.CrashUploader;
import net.zaltatro.uuwifi.Receiver.KeepAliveReceiver;
import net.zaltatro.uuwifi.util.DateUtils;
import net.zaltatro.uuwifi.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class LinphoneService extends Service {

    public Handler mHandler = new Handler();

    /**
     * Andfix的广播接收器
     */
    private BroadcastReceiver receiver = new AndfixReceiver();
    /**
     * Kept so onDestroy cancels the very alarm that onCreate set; AlarmManager matches alarms by
     * an equal PendingIntent.
     */
    private PendingIntent alarmIntent;

    @Override
    public void onCreate() {
        super.onCreate();

        AppLogger.getInstance().debug("********** onCreate **********");

        // 定时闹钟，确保服务不会被杀掉

        /* 1.创建一个PendingIntent对象，在PendingIntent中执行KeepAliveReceiver广播
		 * 2.然后将AlarmManager和PendingIntent结合起来，就可以定期执行广播接收器
		 * 设置服务闹钟
		 * */
        AppLogger.getInstance().debug("******* init AlarmManager ********");

        Intent intent = new Intent(this, KeepAliveReceiver.class);
        // 每60秒触发一下KeepAliveReceiver的onReceive方法
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first broadcast comes 6000 ms after now on the wall clock; RTC alarms do not wake a
        // sleeping device, so while it sleeps delivery waits until it wakes.
        long triggerAtTime = System.currentTimeMillis() + 6000;
        // From API 19 the system may batch repeating alarms, so the one-minute interval is not
        // exact.
        alarmManager.setRepeating(AlarmManager.RTC, triggerAtTime, android.text.format.DateUtils.MINUTE_IN_MILLIS, alarmIntent);

        // Each crash file CrashMonitor reports afterwards is sent on its own; on success that file
        // is deleted, and the crash directory too only if its name ends in .zip.
        CrashMonitor.getInstance().setListener(new CrashMonitor.CrashListener() {
            @Override
            public void onCrashFile(File crashFile) {
                uploadCrashFile(crashFile);
            }
        });

        // Both the bundled upload and the directory delete need write access to external storage;
        // without it they are skipped until a later onCreate.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            uploadCrashFiles();
            FileHelper.deleteDir(AppEnv.getExternalDir());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface, so clients can only start this service, never call into
        // it.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The resource flag decides whether swiping the app out of recent tasks also stops this
        // service; when false it keeps running.
        if (getResources().getBoolean(R.bool.kill_service_with_task_manager)) {
            AppLogger.getInstance().info("Task removed, stop service");
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public synchronized void onDestroy() {
        // 停止定时闹钟
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Without this cancel the repeating alarm would keep firing KeepAliveReceiver after the
        // service is gone.
        alarmManager.cancel(alarmIntent);
        CrashMonitor.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 开启定时任务
        initTimerTask();
        // 应用内置的语言设置
        applyLanguageSetting();
        // START_STICKY asks the system to recreate the service after a kill and call this again,
        // possibly with a null intent, which these steps never read.
        return START_STICKY;
    }

    private void initTimerTask() {
        // 启动定时器
        TimerManager.getInstance().start();
    }

    /**
     * 变更应用内置语言设置
     */
    private void applyLanguageSetting() {
        Context context = AppEnv.getContext();
        String language = PrefsUtil.get(context, "setting_language", "default");
        if (!TextUtils.isEmpty(language)) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();

            // For example a stored "tw" sets Locale.TAIWAN; an unrecognised code leaves the locale
            // as it is, though the configuration is still written back below.
            switch (language) {
                case "zh":
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "tw":
                    config.locale = Locale.TAIWAN;
                    break;
                case "en":
                    config.locale = Locale.US;
                    break;
                case "default":
                    config.locale = Locale.getDefault();
                    break;
                default:
                    break;
            }

            // updateConfiguration applies the chosen locale to the Resources from getResources(),
            // affecting strings loaded after this call.
            resources.updateConfiguration(config, dm);
        }
    }

    /**
     * 应用异常日志文件打包上传
     */
    private void uploadCrashFiles() {
        File crashDir = new File(AppEnv.getCrashDir());
        List<String> crashFiles = new ArrayList<>();
        if (crashDir.isDirectory()) {
            crashFiles = Arrays.asList(crashDir.list());
        }
        int fileCount = crashFiles.size();
        if (fileCount != 0) {
            String crashFileZipName = null;
            File crashZipFile = null;
            /* 打包文件 */
            try {
                String format = "yyyy-MM-dd_hh-mm-ss";
                // The name is the crash prefix, an underscore, the formatted current time and
                // ".zip"; that suffix is what later lets a successful upload also clear the crash
                // directory.
                crashFileZipName = ActivityConstants.PathConfig.crashFilePrefix + "_"
                        + DateUtils.formatDate(new Date(), format) + ".zip";
                // On missing permission the method returns before zipping, so nothing is sent and
                // the crash files stay.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    String crashPath = ActivityConstants.PathConfig.crashDir;
                    crashZipFile = FileHelper.createZip(crashPath, crashFileZipName, "crash");
                }
            } catch (IOException e) {
                // After an IOException crashZipFile stays null, so nothing is uploaded and the
                // files remain for a later run.
                e.printStackTrace();
            }
            if (crashZipFile != null) {
                uploadCrashFile(crashZipFile);
            }
        } else {
            AppLogger.getInstance().info("uploadCrashFile crash file null");
        }
    }

    /**
     * Returns at once; the upload and the handling of its reply run on ThreadPool, so the calling
     * thread never waits on the network.
     */
    private void uploadCrashFile(final File crashZipFile) {
        if (crashZipFile == null) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppEnv.getContext();
                String username = PrefsUtil.get(context, ActivityConstants.PreferenceKeys.usernameKey, "");
                String password = PrefsUtil.get(context, ActivityConstants.PreferenceKeys.passwordKey, "");
                String descriptions = AppEnv.getAppName() + " crash log";
                String reportType = "AC";
                String response = "";
                try {
                    response = CrashUploader.getInstance()
                            .upload(username, password, reportType, descriptions, crashZipFile);
                } catch (Throwable throwable) {
                    // Catching Throwable keeps any upload failure, errors included, from escaping
                    // the pool task; response stays empty, so the files are kept for the next
                    // attempt.
                    throwable.printStackTrace();
                }
                /* 上传压缩包的网络请求回调数据 */
                if (TextUtils.isEmpty(response)) {
                    AppLogger.getInstance().warn("uploadCrashFile callback null");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        /* 返回码：0-成功 */
                        int resultCode = jsonObject.getInt("code");
                        // Only code 0 deletes the uploaded file, and the crash directory only when
                        // the zip of all its files was sent; any other code or unparsable JSON
                        // keeps them for the next attempt.
                        if (resultCode == 0) {
                            crashZipFile.delete();
                            if (crashZipFile.getName().endsWith(".zip")) {
                                FileHelper.deleteDir(AppEnv.getCrashDir());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void handleAndfixUpdate(Intent intent) {
    }

    /**
     * Dispatches on the intent action: ACTION_APP_VERSION_ANDFIX is logged and passed to
     * handleAndfixUpdate, and every other action is ignored.
     */
    private class AndfixReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_APP_VERSION_ANDFIX":
                    AppLogger.getInstance().info("ACTION_APP_VERSION_ANDFIX");
                    handleAndfixUpdate(intent);
                    break;
                default:
                    break;
            }
        }
    }

}
