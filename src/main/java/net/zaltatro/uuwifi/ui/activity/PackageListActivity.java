/*
 * Shows the packages passed in the Intent in a grid, and opens one PayFragment for the package the
 * user taps. If the Intent also names a selected package, payment opens for it right away. Only
 * one PayFragment is attached at a time: each tap removes the previous one first, and back closes
 * payment before it closes the screen.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Calendar;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.PayConstants;
import net.zaltatro.uuwifi.adapter.PackageAdapter;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.ui.fragment.PayFragment;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifi.util.DateUtils;

/**
 * 在售套餐列表；选中一个即弹出支付界面
 */
public class PackageListActivity extends BaseActivity implements PackageAdapter.PackageClickListener {
    /**
     * Null whenever no payment panel is showing. onBack and closePay rely on that.
     */
    private PayFragment payFragment;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_package_list);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ArrayList<DataPackageBean.DpBean> packages = getIntent().getParcelableArrayListExtra("extra_data_package");
        // A missing extra shows an empty grid rather than failing.
        if (packages == null) {
            packages = new ArrayList<>();
        }
        PackageAdapter adapter = new PackageAdapter(this, R.layout.item_data_package, packages);
        adapter.setOnPackageClickListener(this);
        ((GridView) findViewById(R.id.gv_package_list)).setAdapter(adapter);

        // When present, opens payment straight away, with no tap needed.
        DataPackageBean.DpBean selected = getIntent().getParcelableExtra("select_data_package");
        if (selected != null) {
            onPackageClick(selected);
        }
    }

    @Override
    public void onPackageClick(DataPackageBean.DpBean dataPackage) {
        // Removes any panel already showing, so a second tap replaces the first panel instead of
        // stacking a new one.
        closePay();
        Calendar day = Calendar.getInstance();
        // The start date is today, and the end date is today plus days: with days = 30, the
        // Calendar moves 30 days forward and rolls over month ends.
        String start = DateUtils.formatDate(day.getTime(), "yyyy-MM-dd");
        day.add(Calendar.DAY_OF_MONTH, dataPackage.days);
        // Any orderType other than ORDER_RENT, including null, is ordered as ORDER_PKG.
        String orderType = PayConstants.OrderType.ORDER_RENT.toString().equals(dataPackage.orderType)
                ? PayConstants.OrderType.ORDER_RENT.toString() : PayConstants.OrderType.ORDER_PKG.toString();
        payFragment = new PayFragment();
        // The price goes in unchanged as amount, in units where 1000 is one yuan.
        payFragment.setPayParameter(new PayParameterBean(dataPackage.pkgId, dataPackage.price, orderType,
                String.valueOf(dataPackage.days), start, DateUtils.formatDate(day.getTime(), "yyyy-MM-dd")));
        payFragment.setTitle(dataPackage.name);
        payFragment.setMessage(getString(R.string.pay_amount) + AppUtils.formatCurrency(dataPackage.price));
        payFragment.setAccountVisible(true);
        payFragment.setAlipayVisible(true);
        payFragment.setWeixinVisible(true);
        payFragment.setPayCloseListener(new PayFragment.PayCloseListener() {
            @Override
            public void onClose() {
                closePay();
            }
        });
        // commitAllowingStateLoss lets the transaction run even after the activity state is saved,
        // for instance when an auto-selected package opens payment.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_pay, payFragment).commitAllowingStateLoss();
    }

    private void closePay() {
        if (payFragment != null) {
            // Setting the field to null right after removal is what tells onBack and later taps
            // that no panel is open.
            getSupportFragmentManager().beginTransaction().remove(payFragment).commitAllowingStateLoss();
            payFragment = null;
        }
    }

    @Override
    protected void onBack() {
        // Back first closes an open payment panel, and only a second back finishes the screen.
        if (payFragment != null) {
            closePay();
        } else {
            finish();
        }
    }
}
