/*
 * Covers buying a data package. payFor opens PackageListActivity with a package passed as a
 * Parcelable extra, and payShown tells whether the pay fragment is in its fl_pay container after
 * draining the main looper. Balance, Alipay and WeChat buttons are clicked and the result is read
 * from toasts, from the update broadcasts collected in updates and, for the balance case, from the
 * server's monthly package list. The Alipay answer is set with PayTask.setResultStatus and is
 * reset to 6001 after every test so the next test starts from the same status.
 */
package net.zaltatro.uuwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.util.HttpUtil;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.PackageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends StandInCase {
    /**
     * Actions of the ACTION_UPDATE_PACKAGE and ACTION_UPDATE_ACCOUNT broadcasts in arrival order;
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> updates = new ArrayList<>();

    @After
    public void unpaid() {
        PayTask.setResultStatus("6001");
    }

    @Before
    public void listenForUpdates() {
        // Registered before each test so updates sent during it are recorded.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent.getAction());
            }
        }, IntentUtil.createFilter("ACTION_UPDATE_PACKAGE", "ACTION_UPDATE_ACCOUNT"));
    }

    /**
     * Builds a one-day package with the given id, price and order type and hands it to the list
     * screen, which opens with it already selected.
     */
    private PackageListActivity payFor(String pkgId, int price, String orderType) {
        DataPackageBean.DpBean pkg = new DataPackageBean.DpBean();
        pkg.pkgId = pkgId;
        pkg.name = "套餐";
        pkg.price = price;
        pkg.days = 1;
        pkg.orderType = orderType;
        return Robolectric.buildActivity(PackageListActivity.class,
                new Intent().putExtra("select_data_package", (android.os.Parcelable) pkg)).setup().get();
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Object payShown(PackageListActivity list) {
        // Idling first applies any pending fragment add or removal; a null result means the pay
        // panel is closed.
        ShadowLooper.idleMainLooper();
        return list.getSupportFragmentManager().findFragmentById(R.id.fl_pay);
    }

    @Test
    public void buyAPackageWithBalanceFromTheHomeTab() throws Exception {
        storedLogin("13800000041", "secret41");
        network(-1, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.gv_data_package);
        // The home grid fills from a server reply, so the test waits for its three packages before
        // buying.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        main.findViewById(R.id.bt_buy_flow).performClick();
        PackageListActivity list = started(PackageListActivity.class);
        GridView packages = list.findViewById(R.id.gv_package_list);
        // Clicking the first package's view opens the pay fragment.
        packages.getAdapter().getView(0, null, packages).performClick();
        assertNotNull(payShown(list));

        list.findViewById(R.id.btn_account).performClick();
        // The pay_order toast shows at once on click; the success toast follows once the order
        // completes, which also closes the panel and sends ACTION_UPDATE_PACKAGE.
        assertEquals(list.getString(R.string.pay_order), ShadowToast.getTextOfLatestToast());
        waitForToast(list.getString(R.string.activity_recharge_tip1));
        assertNull(payShown(list));
        assertEquals("ACTION_UPDATE_PACKAGE", updates.get(0));
        // Asks the server directly for the account's monthly packages to see the purchase recorded
        // there.
        Map<?, ?> month = HttpUtil.postFor(SERVER + "/account/month",
                java.util.Collections.singletonMap("uid", "8613800000041"), Map.class);
        assertEquals(1, ((List<?>) month.get("pkgInfos")).size());

        // Buying the same package again ends with the server's balance message as a toast and also
        // closes the panel.
        packages.getAdapter().getView(0, null, packages).performClick();
        assertNotNull(payShown(list));
        list.findViewById(R.id.btn_account).performClick();
        waitForToast("余额不足");
        assertNull(payShown(list));
    }

    /**
     * A negative price and an empty package id each give their own error toast.
     */
    @Test
    public void negativeAmountAndMissingPackageAreRefused() {
        PackageListActivity list = payFor("M10G", -1, "ORDER_PKG");
        list.findViewById(R.id.btn_account).performClick();
        assertEquals(list.getString(R.string.fragment_pay_error_amount_empty), ShadowToast.getTextOfLatestToast());
        list = payFor("", 30000, "ORDER_PKG");
        list.findViewById(R.id.btn_account).performClick();
        assertEquals(list.getString(R.string.fragment_pay_error_pkgid_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayAnswersUnpaidPendingOrPaid() throws Exception {
        storedLogin("13800000042", "secret42");
        // A new activity is built for each status because the previous payment closed its pay
        // panel.
        PackageListActivity list = payFor("D1G", 5000, "ORDER_RENT");
        list.findViewById(R.id.btn_alipay).performClick();
        waitForToast(list.getString(R.string.activity_recharge_tip3));
        assertNull(payShown(list));

        PayTask.setResultStatus("8000");
        list = payFor("D1G", 5000, "ORDER_RENT");
        list.findViewById(R.id.btn_alipay).performClick();
        waitForToast(list.getString(R.string.activity_recharge_tip2));
        // A pending answer shows tip2 and sends no update; only the paid answer sends
        // ACTION_UPDATE_PACKAGE.
        assertEquals(0, updates.size());

        PayTask.setResultStatus("9000");
        list = payFor("D1G", 5000, "ORDER_RENT");
        list.findViewById(R.id.btn_alipay).performClick();
        waitForToast(list.getString(R.string.activity_recharge_tip1));
        assertEquals("ACTION_UPDATE_PACKAGE", updates.get(0));
        assertNull(payShown(list));
    }

    @Test
    public void orderFailureShowsTheServersMessageAndCloses() throws Exception {
        storedLogin("13800000043", "secret43");
        // An unknown package id makes the order fail with the server's message as a toast, and the
        // panel closes.
        PackageListActivity list = payFor("NOPE", 1000, "ORDER_PKG");
        list.findViewById(R.id.btn_weixin).performClick();
        waitForToast("套餐不存在");
        assertNull(payShown(list));
        list = payFor("M10G", 30000, "ORDER_PKG");
        // The delete icon closes the panel without paying, so no update is broadcast.
        list.findViewById(R.id.iv_delete).performClick();
        assertNull(payShown(list));
        ShadowLooper.idleMainLooper();
        assertEquals(0, updates.size());
    }
}
