/*
 * Turns each JobScheduler run into the in-process broadcast "ACTION_TIMER", which MainActivity on
 * Android N and later answers by rechecking login; the job does its work at once and holds
 * nothing.
 */
package net.zaltatro.uuwifi.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.IntentUtil;

public class UUWiFiJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.getInstance().info("****** onCreate *******");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AppLogger.getInstance().info("******* onStartJob *********");
        IntentUtil.sendLocalAction("ACTION_TIMER");
        // false tells JobScheduler the work is already finished, so jobFinished is never called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AppLogger.getInstance().debug("******* onStopJob *********");
        return false;
    }

}
