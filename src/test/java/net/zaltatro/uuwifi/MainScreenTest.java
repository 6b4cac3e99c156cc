/*
 * Exercises MainActivity through Robolectric: switching among the fragments tagged home, account
 * and device, back handling in the web mode, the automatic login from stored credentials and its
 * retry on timer ticks, job scheduling and cache clearing on destroy. main registers a local
 * receiver that counts ACTION_LOGIN_SUCCESS into logins before it builds the activity, so tests
 * judge logins by waiting on that counter. Tests that inspect the screen first give its window
 * focus and drain the main looper so the startup work queued there runs before any assertion.
 */
package net.zaltatro.uuwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import net.zaltatro.app.TimerManager;
import net.zaltatro.app.util.CacheUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.service.UUWiFiJobService;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.HomeBottomFragment;
import net.zaltatro.uuwifi.ui.fragment.PackageFragment;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends StandInCase {

    /** MainActivity with R.bool.showTapHome read as false: the web mode. */
    public static class WebModeActivity extends MainActivity {
        private Resources resources;

        /**
         * Builds the wrapper once on the first call and caches it in resources, so every later
         * call returns the same object; the && makes showTapHome read false without consulting the
         * base value, while any other id keeps the real boolean.
         */
        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id != R.bool.showTapHome && super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    /**
     * Incremented once per ACTION_LOGIN_SUCCESS broadcast received after main has registered its
     * receiver.
     */
    private final AtomicInteger logins = new AtomicInteger();

    private ActivityController<MainActivity> main() {
        // Registered before the activity is built, so a success broadcast sent during startup is
        // already counted.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logins.incrementAndGet();
            }
        }, IntentUtil.createFilter("ACTION_LOGIN_SUCCESS"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup does not report window focus, so it is sent here and the main looper drained to
        // run the work queued in response.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns null if no fragment with that tag has been added.
     */
    private static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void tabsSwitchAfterALogin() throws Exception {
        // Logs in through the real login screen with a WiFi network reported, so MainActivity is
        // reached the way a user reaches it.
        registerAccount(86, "13800000021", "secret21");
        network(android.net.ConnectivityManager.TYPE_WIFI, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phonenumber)).setText("13800000021");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("secret21");
        login.findViewById(R.id.bt_login_contain).performClick();
        waitFor(login::isFinishing);
        MainActivity activity = started(MainActivity.class);
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        // All three tab fragments are added up front under their tags, and only home is shown at
        // first, with its bottom item selected.
        assertTrue(fragment(activity, "home") instanceof HomeBottomFragment);
        assertTrue(fragment(activity, "account") instanceof PackageFragment);
        assertTrue(fragment(activity, "device") instanceof DeviceFragment);
        assertFalse(fragment(activity, "home").isHidden());
        assertTrue(activity.findViewById(R.id.ll_home).isSelected());

        // Each tab click shows its fragment, hides the one shown before and moves the selected
        // state to the clicked item.
        activity.findViewById(R.id.ll_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment(activity, "account").isHidden());
        assertTrue(fragment(activity, "home").isHidden());
        assertTrue(activity.findViewById(R.id.ll_account).isSelected());
        assertFalse(activity.findViewById(R.id.ll_home).isSelected());

        activity.findViewById(R.id.ll_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment(activity, "device").isHidden());
        assertTrue(activity.findViewById(R.id.ll_device).isSelected());
        assertFalse(activity.findViewById(R.id.ll_account).isSelected());
        TextView deviceName = activity.findViewById(R.id.tv_device_name);
        // The device name is filled in after the tab appears, so the test waits for it rather than
        // checking at once.
        waitFor(() -> "MiFi12345678".equals(deviceName.getText().toString()));

        // A first back press only shows the exit toast and leaves the activity open.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void webModeBackGoesToTheWebPageThenBackInItsHistory() {
        MainActivity activity = Robolectric.buildActivity(WebModeActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.negative_bar).getVisibility());
        WebViewFragment web = (WebViewFragment) fragment(activity, "webview");
        WebView webView = web.getView().findViewById(R.id.wv_home);
        assertEquals(activity.getString(R.string.web_url), shadowOf(webView).getLastLoadedUrl());

        // From another tab, back first returns to the web page and hides the tab that was shown.
        activity.switchTo(net.zaltatro.uuwifi.bean.FragmentsAvailable.DEVICE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isHidden());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isHidden());
        assertTrue(fragment(activity, "device").isHidden());

        // With history in the WebView, back goes back one entry and shows no exit toast.
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:18090/a");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1:18090/b");
        activity.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void webPageWithoutHistoryRunsTheExit() {
        MainActivity activity = Robolectric.buildActivity(WebModeActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedLoginLogsInOnceAndTimerTicksStopAfterSuccess() throws Exception {
        storedLogin("13800000022", "secret22");
        main();
        waitFor(() -> logins.get() == 1);
        IntentUtil.sendLocalAction("ACTION_TIMER");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logins.get());
    }

    @Test
    public void firstStartCreatesTheAppThenLogsIn() throws Exception {
        storedLogin("13800000023", "secret23");
        PrefsUtil.putInt(app(), "is_first_create", 0);
        main();
        waitFor(() -> logins.get() == 1);
        assertEquals(1, PrefsUtil.getInt(app(), "is_first_create", 0));
    }

    @Test
    public void wrongStoredPasswordOpensTheLoginScreen() throws Exception {
        storedLogin("13800000024", "secret24");
        PrefsUtil.putString(app(), ActivityConstants.PreferenceKeys.passwordKey, "changed");
        MainActivity activity = main().get();
        waitFor(activity::isFinishing);
        started(LoginActivity.class);
    }

    @Test
    public void timerTicksRecheckTheLoginUntilItSucceeds() throws Exception {
        server.stop();
        storedLoginPrefsOnly();
        main();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, logins.get());
        server = standin.StandInServer.start(serverArgs());
        storedLogin("13800000025", "secret25");
        TimerManager.getInstance().start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        waitFor(() -> logins.get() == 1);
    }

    /**
     * Writes only the first-create flag and an 86-prefixed username, with no password and no
     * account on the server.
     */
    private void storedLoginPrefsOnly() {
        PrefsUtil.putInt(app(), "is_first_create", 1);
        PrefsUtil.putString(app(), ActivityConstants.PreferenceKeys.usernameKey, "8613800000025");
    }

    @Test
    public void appStartSchedulesThePeriodicJob() {
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(UUWiFiJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
    }

    @Test
    public void destroyClearsTheAccountPackageCache() {
        CacheUtils.put("title_month_pack_info", "key_month_pack_info", new java.util.ArrayList<String>());
        CacheUtils.put("title_day_pack_info", "key_day_pack_info", new java.util.ArrayList<String>());
        main().pause().stop().destroy();
        assertNull(CacheUtils.get("title_month_pack_info", "key_month_pack_info"));
        assertNull(CacheUtils.get("title_day_pack_info", "key_day_pack_info"));
    }
}
