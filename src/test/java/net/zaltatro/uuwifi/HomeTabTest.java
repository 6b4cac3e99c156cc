/*
 * Robolectric tests of MainActivity's home tab: the network state line and icon, the current
 * package card with remaining or used flow, the week chart, the package grid, the scrolling
 * announcement and the clicks that leave the tab. Each test sets up a login, purchases and a
 * network type through inherited helpers, builds the activity with home, then waits for
 * asynchronous results to reach the views. The args field lets a test restart the server with
 * other arguments, and the serverArgs override hands them back so later restarts reuse them.
 */
package net.zaltatro.uuwifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.zaltatro.app.util.CacheUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.utils.NetStateUtils;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.presenter.DevicePresenter;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.PackageListActivity;
import net.zaltatro.uuwifi.ui.device.DevicePackActivity;
import net.zaltatro.uuwifi.util.PrefsUtil;
import net.zaltatro.uuwifi.view.ChartView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTabTest extends StandInCase {
    /**
     * Starts from the superclass's default arguments; restart replaces the value and the override
     * below returns whatever is current.
     */
    private String[] args = super.serverArgs();

    @Override
    protected String[] serverArgs() {
        return args;
    }

    /**
     * Stops the running server and starts a new one with the given arguments, keeping them in args
     * so serverArgs matches the server that is running.
     */
    private void restart(String... serverArgs) throws Exception {
        server.stop();
        args = serverArgs;
        server = standin.StandInServer.start(args);
    }

    private static MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        // Idling runs the work that setup and the focus change posted before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(MainActivity activity) {
        // Compares the resource id the drawable was created from, so tests assert which icon is
        // shown.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_net_state_pic)).getDrawable()).getCreatedFromResId();
    }

    private static void deviceInfo(ArrayList<DeviceFlowInfoBean.PkgInfosBean.DBean> months) {
        // Sends the device-info success action with the given month packages as a parcelable list,
        // so the test decides exactly which packages the tab receives.
        IntentUtil.sendLocal(new Intent("ACTION_DEVICE_INFO_SUCCESS").putParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_PKG", months));
    }

    /**
     * The validity window spans now, from one second ago to one day ahead, and rest is the
     * remaining flow the card should show.
     */
    private static DeviceFlowInfoBean.PkgInfosBean.DBean month(long rest) {
        DeviceFlowInfoBean.PkgInfosBean.DBean month = new DeviceFlowInfoBean.PkgInfosBean.DBean();
        month.desc = "月包";
        month.effectDate = System.currentTimeMillis() - 1000;
        month.invalidDate = System.currentTimeMillis() + 86400000L;
        month.rest = rest;
        return month;
    }

    /**
     * Moves from y 10 through 200 to 400, a downward pull of 390 pixels on the given view.
     */
    private static void pull(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void homeTabOnWifiShowsDevicePackageGridAndAnnouncement() throws Exception {
        storedLogin("13800000031", "secret31");
        buy("8613800000031", "M10G");
        network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity activity = home();
        // The package name is polled because it arrives asynchronously; once it is shown, the
        // other card fields are read directly.
        waitFor(() -> "10G月包".equals(text(activity, R.id.tv_package_name)));
        // Matches the name AppUtils.getDeviceNameSuffix builds from MF0012345678 in AppUtilsTest,
        // shown with the device icon.
        assertEquals("MiFi12345678", text(activity, R.id.tv_net_state_decripet));
        assertEquals(R.drawable.icon_netstate_device, icon(activity));
        assertEquals("10", text(activity, R.id.tv_flow_count));
        assertEquals("G", text(activity, R.id.tv_flow_count_unit));
        assertEquals(activity.getString(R.string.title_rest_flow), text(activity, R.id.tv_used_or_left_flow));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_connected).getVisibility());
        waitFor(() -> ((GridView) activity.findViewById(R.id.gv_data_package)).getAdapter().getCount() == 3);
        waitFor(() -> "新用户首月10G月包立减5元".equals(text(activity, R.id.tv_scroll_message)));
        // Showing the announcement also stores its local id under announcement_localid, which is
        // expected to be 3.
        assertEquals(3, PrefsUtil.getInt(app(), "announcement_localid", 0));
        // Only the KB/s suffix is asserted, not the speed value.
        assertTrue(text(activity, R.id.tv_download_speed).endsWith("KB/s"));
    }

    @Test
    public void weekChartMatchesUsageToItsDays() throws Exception {
        storedLogin("13800000032", "secret32");
        network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity activity = home();
        ChartView chart = activity.findViewById(R.id.cv_week_flow);
        // data is private in ChartView, so it is read by reflection; the wait ends when today's
        // slot, index 6, reaches 3000, and then all seven values are compared in day order.
        Field data = ChartView.class.getDeclaredField("data");
        data.setAccessible(true);
        waitFor(() -> {
            try {
                return ((int[]) data.get(chart))[6] == 3000;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertArrayEquals(new int[]{1200, 3400, 800, 5600, 2100, 900, 3000}, (int[]) data.get(chart));
    }

    @Test
    public void dayPackageBoughtAfterTheMonthWinsTheCard() throws Exception {
        storedLogin("13800000033", "secret33");
        buy("8613800000033", "M10G");
        // The 5 ms pause makes the day purchase strictly later than the month one, and the card is
        // expected to show the later day package.
        Thread.sleep(5);
        buy("8613800000033", "D1G");
        network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity activity = home();
        waitFor(() -> "1G日包".equals(text(activity, R.id.tv_package_name)));
        assertEquals(activity.getString(R.string.title_used_flow), text(activity, R.id.tv_used_or_left_flow));
        // A day package card shows used flow, 3 M here, instead of remaining flow.
        assertEquals("3", text(activity, R.id.tv_flow_count));
        assertEquals("M", text(activity, R.id.tv_flow_count_unit));

        // tv_more_package opens DevicePackActivity, whose month list and day list each hold the
        // one package bought of that kind.
        activity.findViewById(R.id.tv_more_package).performClick();
        DevicePackActivity packs = started(DevicePackActivity.class);
        assertEquals(1, ((ListView) packs.findViewById(R.id.lv_device_month)).getAdapter().getCount());
        assertEquals(1, ((ListView) packs.findViewById(R.id.lv_device_day)).getAdapter().getCount());
    }

    @Test
    public void flowIsShownInKbMOrG() throws Exception {
        // Type -1 is the no-network case, as mobileAndMissingNetworksAreDescribed shows; here the
        // packages come from deviceInfo.
        network(-1, 0);
        MainActivity activity = home();
        ArrayList<DeviceFlowInfoBean.PkgInfosBean.DBean> months = new ArrayList<>();
        months.add(month(999));
        deviceInfo(months);
        // 999 shows as 999 KB and 1500 as 1 M, the same thousand-step truncation that AppUtilsTest
        // pins for formatBytes.
        waitFor(() -> "999".equals(text(activity, R.id.tv_flow_count)));
        assertEquals("KB", text(activity, R.id.tv_flow_count_unit));
        months.set(0, month(1500));
        deviceInfo(months);
        waitFor(() -> "1".equals(text(activity, R.id.tv_flow_count)));
        assertEquals("M", text(activity, R.id.tv_flow_count_unit));

        // An empty package list resets the name to -- and brings up the unconnected layout.
        deviceInfo(new ArrayList<DeviceFlowInfoBean.PkgInfosBean.DBean>());
        waitFor(() -> "--".equals(text(activity, R.id.tv_package_name)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_unconnected).getVisibility());
    }

    @Test
    public void thirdEmptyConnectShowsTheUnconnectedLayout() throws Exception {
        // After a restart with an empty device argument, two connect attempts leave ll_connected
        // visible and the third hides it and shows ll_unconnected.
        restart("device=");
        network(-1, 0);
        MainActivity activity = home();
        View connected = activity.findViewById(R.id.ll_connected);
        // Forced visible so that the later switch to GONE can be observed.
        connected.setVisibility(View.VISIBLE);
        for (int i = 0; i < 2; i++) {
            new DevicePresenter().connectDevice();
            // The sleep and the looper idle give each attempt time to finish and post its result
            // before the next one starts.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, connected.getVisibility());
        new DevicePresenter().connectDevice();
        waitFor(() -> connected.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_unconnected).getVisibility());
    }

    @Test
    public void deviceOfAnotherMakerShowsAsPlainWifi() throws Exception {
        // With a different OEM name the device is treated as an ordinary WiFi network, shown with
        // the WiFi icon and the name from NetStateUtils.
        restart("device=MF0012345678", "oemname=Other");
        network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity activity = home();
        waitFor(() -> icon(activity) == R.drawable.icon_netstate_wifi);
        assertEquals(NetStateUtils.getWifiName(), text(activity, R.id.tv_net_state_decripet));
    }

    @Test
    public void mobileAndMissingNetworksAreDescribed() {
        // The operator name is set on the TelephonyManager shadow, the service
        // NetworkUtils.getOperatorName queries; LTE adds 4G after the name, and an unknown type
        // adds nothing.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("中国移动");
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("中国移动 4G", text(home(), R.id.tv_net_state_decripet));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertEquals("中国移动", text(home(), R.id.tv_net_state_decripet));
        network(-1, 0);
        MainActivity none = home();
        assertEquals(none.getString(R.string.network_unavailable), text(none, R.id.tv_net_state_decripet));
        assertEquals(R.drawable.icon_netstate_nowifi, icon(none));
    }

    @Test
    public void cachedPackagesAndAnnouncementServeWhenTheServerIsDown() throws Exception {
        network(-1, 0);
        MainActivity first = home();
        // The first activity loads the announcement and packages while the server runs; after the
        // server stops and least_announcement is cleared, the second activity must still show
        // both.
        waitFor(() -> "新用户首月10G月包立减5元".equals(text(first, R.id.tv_scroll_message)));
        waitFor(() -> ((GridView) first.findViewById(R.id.gv_data_package)).getAdapter().getCount() == 3);
        server.stop();
        CacheUtils.put("least_announcement", "least_announcement", null);

        MainActivity second = home();
        waitFor(() -> ((GridView) second.findViewById(R.id.gv_data_package)).getAdapter().getCount() == 3);
        waitFor(() -> "新用户首月10G月包立减5元".equals(text(second, R.id.tv_scroll_message)));
        server = standin.StandInServer.start(serverArgs());
    }

    @Test
    public void newestCachedAnnouncementShowsAtStart() throws Exception {
        server.stop();
        AnnouncementBean.MsgBean msg = new AnnouncementBean.MsgBean();
        msg.content = "缓存的公告";
        // With the server stopped and one message cached under least_announcement, that message
        // shows as soon as the activity is set up, with no waiting.
        CacheUtils.put("least_announcement", "least_announcement", msg);
        network(-1, 0);
        MainActivity activity = home();
        assertEquals("缓存的公告", text(activity, R.id.tv_scroll_message));
        // With no packages loaded, both more-package links show a toast instead of opening a
        // screen.
        activity.findViewById(R.id.tv_bottom_more_package).performClick();
        assertEquals(activity.getString(R.string.no_more_package), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_more_package).performClick();
        assertEquals(activity.getString(R.string.package_count_zero), ShadowToast.getTextOfLatestToast());
        server = standin.StandInServer.start(serverArgs());
    }

    @Test
    public void pullWithoutWifiGivesWayToTheUnconnectedLayout() throws Exception {
        network(-1, 0);
        MainActivity activity = home();
        View connected = activity.findViewById(R.id.ll_connected);
        // A pull on refresh_view without a network hides ll_connected, and this is checked at once
        // without waiting.
        connected.setVisibility(View.VISIBLE);
        pull(activity.findViewById(R.id.refresh_view));
        assertEquals(View.GONE, connected.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_unconnected).getVisibility());
    }

    @Test
    public void clicksOpenTheListsAndWifiSettings() throws Exception {
        network(-1, 0);
        MainActivity activity = home();
        GridView grid = activity.findViewById(R.id.gv_data_package);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        activity.findViewById(R.id.bt_buy_flow).performClick();
        PackageListActivity list = started(PackageListActivity.class);
        // bt_buy_flow opens PackageListActivity with all three grid packages in
        // extra_data_package.
        assertEquals(3, list.getIntent().getParcelableArrayListExtra("extra_data_package").size());

        // Tapping grid item 2 starts an activity with index 2 and that package, the one whose id
        // is D1G.
        grid.getAdapter().getView(2, null, grid).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, pick.getIntExtra("data_package_index", -1));
        assertEquals("D1G", ((DataPackageBean.DpBean) pick.getParcelableExtra("select_data_package")).pkgId);

        activity.findViewById(R.id.iv_net_state_pic).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
