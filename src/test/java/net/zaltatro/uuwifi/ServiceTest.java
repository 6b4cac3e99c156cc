package net.zaltatro.uuwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.zaltatro.app.crash.CrashMonitor;
import net.zaltatro.app.util.AppEnv;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.uuwifi.service.LinphoneService;
import net.zaltatro.uuwifi.service.UUWiFiJobService;
import net.zaltatro.uuwifi.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ServiceTest extends StandInCase {
    private File kept;

    @Override
    protected String[] serverArgs() {
        try {
            kept = Files.createTempDirectory("crashes").toFile();
        } catch (java.io.IOException e) {
            // serverArgs declares no checked exceptions in StandInCase, so the IOException is
            // wrapped.
            throw new AssertionError(e);
        }
        return new String[]{"crashes=" + kept};
    }

    /**
     * Creates any missing parent folders and writes "log" into dir/name, so the file exists before
     * a service starts.
     */
    private static File file(String dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "log".getBytes());
        return file;
    }

    /**
     * Each call builds a separate service instance and runs its create step; the tests observe the
     * uploads and the alarm right after this step.
     */
    private static ServiceController<LinphoneService> service() {
        return Robolectric.buildService(LinphoneService.class).create();
    }

    @Test
    public void crashReachesTheServerThroughTheListener() throws Exception {
        // The service is created first, so the crash goes through the listener it sets up.
        service();
        CrashMonitor.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        waitFor(() -> kept.list().length == 1);
        assertTrue(new String(Files.readAllBytes(kept.listFiles()[0].toPath())).contains("boom"));
        // After a successful upload the local crash folder is expected to be emptied.
        waitFor(() -> new File(AppEnv.getCrashDir()).list().length == 0);
    }

    @Test
    public void startUploadsZippedCrashesOnlyWithWritePermission() throws Exception {
        File crash = file(AppEnv.getCrashDir(), "crash_1.log");
        File scratch = file(AppEnv.getExternalDir(), "tmp.txt");
        service();
        // Without the write permission, nothing should be uploaded or deleted even after 300 ms.
        Thread.sleep(300);
        assertTrue(crash.exists());
        assertTrue(scratch.exists());
        assertEquals(0, kept.list().length);

        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service();
        // Checked with no wait, so the scratch file in the external folder must already be gone
        // when the second create returns.
        assertFalse(scratch.exists());
        waitFor(() -> kept.list().length == 1);
        assertTrue(kept.list()[0].matches("crash_.*\\.zip"));
        // The whole crash folder, not just its file, is removed after the zip is uploaded.
        waitFor(() -> !crash.getParentFile().exists());
    }

    @Test
    public void failedUploadKeepsTheCrashFiles() throws Exception {
        server.stop();
        File crash = file(AppEnv.getCrashDir(), "crash_2.log");
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service();
        Thread.sleep(500);
        assertTrue(crash.exists());
        server = standin.StandInServer.start(serverArgs());
    }

    @Test
    public void languageSettingPicksTheLocale() {
        // Each pair is a preference value and the locale the started service must report; for
        // example, "tw" gives zh_TW.
        String[][] cases = {{"en", "en_US"}, {"tw", "zh_TW"}, {"zh", "zh_CN"}};
        for (String[] pick : cases) {
            PrefsUtil.putString(app(), "setting_language", pick[0]);
            LinphoneService service = service().startCommand(0, 1).get();
            assertEquals(pick[1], service.getResources().getConfiguration().locale.toString());
        }
        // An unknown value such as "xx" must leave the application's locale unchanged.
        PrefsUtil.putString(app(), "setting_language", "xx");
        Locale before = app().getResources().getConfiguration().locale;
        assertEquals(before, service().startCommand(0, 1).get().getResources().getConfiguration().locale);
    }

    @Test
    public void timerStartsOnceAndJobAndTicksSendActionTimer() throws Exception {
        // Counts ACTION_TIMER local broadcasts; StandInCase resets the broadcast manager and the
        // timer's started flag, so only this test's receiver and timer count.
        AtomicInteger ticks = new AtomicInteger();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks.incrementAndGet();
            }
        }, IntentUtil.createFilter("ACTION_TIMER"));
        service().startCommand(0, 1).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A single tick in 61 simulated seconds after two start commands shows the timer was
        // started only once.
        assertEquals(1, ticks.get());

        // The job returns false and, once the looper runs, adds exactly one more tick.
        assertFalse(Robolectric.buildService(UUWiFiJobService.class).create().get().onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ticks.get());
    }

    @Test
    public void alarmKeepsTheServiceAliveUntilDestroyed() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ServiceController<LinphoneService> controller = service();
        assertEquals(60000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        // Clears the record of services started by create, so the loop below sees only starts
        // caused by the alarm.
        shadowOf((Application) app()).clearStartedServices();
        // Each of the two alarm firings must start LinphoneService again.
        for (int tick = 0; tick < 2; tick++) {
            shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LinphoneService.class.getName(),
                    shadowOf((Application) app()).getNextStartedService().getComponent().getClassName());
        }
        controller.destroy();
        // Destroying the service must cancel its repeating 60000 ms alarm.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void removingTheTaskStopsTheService() {
        LinphoneService service = service().get();
        service.onTaskRemoved(new Intent());
        // onTaskRemoved must make the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
