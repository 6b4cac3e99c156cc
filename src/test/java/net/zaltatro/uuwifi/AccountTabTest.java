/*
 * Robolectric tests of MainActivity's account tab, where the lst_pack list shows month or day
 * packages depending on whether ll_pack_month or ll_pack_day is selected. accountTab builds the
 * activity, gives it window focus, idles the main looper, taps ll_account and idles again, and
 * shown counts the list adapter's rows. Tests set up logins and purchases through inherited
 * helpers, then check row counts after tab taps, horizontal swipes and local broadcasts, and check
 * that item taps reach a PackageSelectListener.
 */
package net.zaltatro.uuwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.util.CacheUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.bean.DayPackageBean;
import net.zaltatro.uuwifi.bean.MonthPackageBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.fragment.PackageFragment;
import net.zaltatro.uuwifi.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class AccountTabTest extends StandInCase {

    /**
     * Idling after each step runs whatever the activity posted to the main thread before the next
     * step or assertion.
     */
    private static MainActivity accountTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.ll_account).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int shown(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.lst_pack)).getAdapter().getCount();
    }

    /**
     * Sends a down event and an up event 100 ms apart at the same height with no move in between,
     * so only the horizontal distance differs between calls.
     */
    private static void swipe(MainActivity activity, float fromX, float toX) {
        ListView list = activity.findViewById(R.id.lst_pack);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void accountTabShowsBoughtPackagesAfterALogin() throws Exception {
        // One month purchase and two day purchases should show as one row on the month tab and two
        // on the day tab; the month tab starts selected.
        storedLogin("13800000051", "secret51");
        buy("8613800000051", "M10G");
        buy("8613800000051", "D1G");
        buy("8613800000051", "D1G");
        MainActivity activity = accountTab();
        assertTrue(activity.findViewById(R.id.ll_pack_month).isSelected());
        // The login may answer before the tab exists; a tap on the empty tab fetches the lists then.
        activity.findViewById(R.id.ll_pack_month).performClick();
        // Counts are polled because the lists fill asynchronously; the final month check is made
        // at once, so switching back is expected to reuse the list that is already loaded.
        waitFor(() -> shown(activity) == 1);
        activity.findViewById(R.id.ll_pack_day).performClick();
        waitFor(() -> shown(activity) == 2);
        assertTrue(activity.findViewById(R.id.ll_pack_day).isSelected());
        assertFalse(activity.findViewById(R.id.ll_pack_month).isSelected());
        activity.findViewById(R.id.ll_pack_month).performClick();
        assertEquals(1, shown(activity));
    }

    @Test
    public void swipesPastThreeHundredPixelsSwitchTabs() throws Exception {
        MainActivity activity = accountTab();
        // Moves of 350 pixels left, 250 right and 350 right: the first switches to day, the
        // 250-pixel move leaves day selected, and the last switches back to month.
        swipe(activity, 450, 100);
        assertTrue(activity.findViewById(R.id.ll_pack_day).isSelected());
        swipe(activity, 100, 350);
        assertTrue(activity.findViewById(R.id.ll_pack_day).isSelected());
        swipe(activity, 100, 450);
        assertTrue(activity.findViewById(R.id.ll_pack_month).isSelected());
        assertFalse(activity.findViewById(R.id.ll_pack_day).isSelected());
    }

    @Test
    public void emptyListsAreFetchedWhenATabIsTapped() throws Exception {
        storedLogin("13800000052", "secret52");
        buy("8613800000052", "M10G");
        // Overwriting app_id is expected to leave both lists empty after login, which is asserted
        // after a 300 ms wait; the later month tap must then fetch the one bought package.
        PrefsUtil.putString(app(), "app_id", "stale");
        MainActivity activity = accountTab();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shown(activity));
        activity.findViewById(R.id.ll_pack_day).performClick();
        activity.findViewById(R.id.ll_pack_month).performClick();
        waitFor(() -> shown(activity) == 1);
    }

    @Test
    public void packActionsReloadFromTheCacheAndItemTapsReachTheListener() throws Exception {
        MainActivity activity = accountTab();
        MonthPackageBean.PkgInfosBean month = new MonthPackageBean.PkgInfosBean();
        month.desc = "10G月包";
        // Puts one month entry into the cache under the month-pack title and key, then the local
        // action prompts the tab to reload it without a server request.
        CacheUtils.put("title_month_pack_info", "key_month_pack_info", new ArrayList<>(java.util.Collections.singletonList(month)));
        IntentUtil.sendLocalAction("ACTION_MONTH_PACK_SUCCESS");
        waitFor(() -> shown(activity) == 1);
        CacheUtils.put("title_day_pack_info", "key_day_pack_info", new ArrayList<>(java.util.Arrays.asList(
                new DayPackageBean.RentInfosBean(), new DayPackageBean.RentInfosBean())));
        IntentUtil.sendLocalAction("ACTION_DAY_PACK_SUCCESS");
        activity.findViewById(R.id.ll_pack_day).performClick();
        waitFor(() -> shown(activity) == 2);

        final List<Object> picked = new ArrayList<>();
        PackageFragment fragment = (PackageFragment) activity.getSupportFragmentManager().findFragmentByTag("account");
        // After both lists are loaded, tapping the view of row 0 on the month tab should hand the
        // cached entry to onMonthSelected.
        fragment.setPackageSelectListener(new PackageFragment.PackageSelectListener() {
            @Override
            public void onMonthSelected(MonthPackageBean.PkgInfosBean monthInfo) {
                picked.add(monthInfo);
            }

            @Override
            public void onDaySelected(DayPackageBean.RentInfosBean dayInfo) {
                picked.add(dayInfo);
            }
        });
        activity.findViewById(R.id.ll_pack_month).performClick();
        ListView list = activity.findViewById(R.id.lst_pack);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("10G月包", ((MonthPackageBean.PkgInfosBean) picked.get(0)).desc);
    }
}
