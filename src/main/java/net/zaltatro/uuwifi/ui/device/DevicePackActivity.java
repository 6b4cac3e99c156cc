/*
 * Lists a device's month and day packages as plain text, one line per package, in two lists. The
 * data arrives as parcelable list extras. A missing extra simply leaves that list empty.
 */
package net.zaltatro.uuwifi.ui.device;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifi.util.DateUtils;

/**
 * 设备现有的月包与日包
 */
public class DevicePackActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_pack);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        List<String> months = new ArrayList<>();
        // Each entry has been rebuilt from JSON through JsonBean's CREATOR.
        ArrayList<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPackages =
                getIntent().getParcelableArrayListExtra("extra_device_month_pack_lst");
        if (monthPackages != null) {
            for (DeviceFlowInfoBean.PkgInfosBean.DBean pkg : monthPackages) {
                // A month line shows the description, the remaining flow and the expiry date. rest
                // is KB, as noted on DBean, and goes straight to formatBytes.
                months.add(pkg.getDesc() + " " + getString(R.string.title_rest_flow) + AppUtils.formatBytes(pkg.getRest())
                        + " " + getString(R.string.item_invalite_date) + DateUtils.formatDate(new Date(pkg.getInvalidDate()), "yyyy-MM-dd"));
            }
        }
        List<String> days = new ArrayList<>();
        ArrayList<DeviceFlowInfoBean.RentListBean> dayPackages =
                getIntent().getParcelableArrayListExtra("extra_device_day_pack_lst");
        if (dayPackages != null) {
            for (DeviceFlowInfoBean.RentListBean pkg : dayPackages) {
                // A day line shows today's usage instead of a remaining amount, with endDate as
                // the expiry.
                days.add(pkg.getPkgDesc() + " " + getString(R.string.title_used_flow) + AppUtils.formatBytes(pkg.getTodayUsage())
                        + " " + getString(R.string.item_invalite_date) + DateUtils.formatDate(new Date(pkg.getEndDate()), "yyyy-MM-dd"));
            }
        }
        ((ListView) findViewById(R.id.lv_device_month)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, months));
        ((ListView) findViewById(R.id.lv_device_day)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, days));
    }

    @Override
    protected void onBack() {
        // Back just closes the screen; no result is set.
        finish();
    }
}
