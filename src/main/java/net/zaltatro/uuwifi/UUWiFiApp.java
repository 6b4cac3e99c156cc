package net.zaltatro.uuwifi;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;

import net.zaltatro.app.util.AppEnv;
import net.zaltatro.uuwifi.service.LinphoneService;
import net.zaltatro.uuwifi.service.UUWiFiJobService;

import org.xutils.x;

/**
 * 应用启动：初始化环境，启动常驻服务并安排定时任务
 */
public class UUWiFiApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppEnv.init(this);
        ActivityConstants.PathConfig.crashDir = AppEnv.getCrashDir();
        x.Ext.init(this);
        startService(new Intent(this, LinphoneService.class));

        JobInfo job = new JobInfo.Builder(1, new ComponentName(this, UUWiFiJobService.class))
                .setPeriodic(15 * 60 * 1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(job);
    }
}
