/*
 * Talks to the portable WiFi device and to the cloud server about that device. Each public method
 * builds its parameters, posts them on a ThreadPool thread, and reports the outcome only by local
 * broadcast. Callers never get a return value, so a screen must register for the matching SUCCESS
 * and FAIL actions before calling. A null reply and a nonzero code both count as failure.
 */
package net.zaltatro.uuwifi.presenter;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zaltatro.app.util.AppEnv;
import net.zaltatro.app.util.HttpUtil;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.ThreadPool;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

/**
 * 随身 WiFi 设备：连接、设备套餐与每日用量；结果以本地广播送出
 */
public class DevicePresenter {

    /**
     * Prefixes a path with the cloud_server string resource. connectDevice uses device_server
     * instead, because it talks to the device directly.
     */
    private static String cloud(String path) {
        return AppEnv.getContext().getString(R.string.cloud_server) + path;
    }

    /**
     * 询问当前 WiFi 上的设备；应答里没有设备时 KEY_ACTION_CONNECT_DEVICE 为 null
     */
    public void connectDevice() {
        ThreadPool.execute(() -> {
            String url = AppEnv.getContext().getString(R.string.device_server) + "/connect";
            // Posts an empty parameter map, so the device answers about itself.
            DeviceInfoBean bean = HttpUtil.postFor(url, new HashMap<String, Object>(), DeviceInfoBean.class);
            if (bean == null || bean.code != 0) {
                // On failure the extra is a String, "unreachable" for a null reply or "code 5" for
                // code 5. On success the same key holds a DataBean, so receivers must check the
                // action before casting.
                IntentUtil.sendLocal(new Intent("ACTION_CONNECT_DEVICE_FAIL")
                        .putExtra("KEY_ACTION_CONNECT_DEVICE", bean == null ? "unreachable" : "code " + bean.code));
            } else {
                IntentUtil.sendLocal(new Intent("ACTION_CONNECT_DEVICE_SUCCESS")
                        .putExtra("KEY_ACTION_CONNECT_DEVICE", (Serializable) bean.data));
            }
        });
    }

    /**
     * 设备的月包与日包
     *
     * @param fields 要查询的信息，如 "D,U,E,R"
     */
    public void requestDeviceInfo(final String device, final String token, final String fields) {
        ThreadPool.execute(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("device", device);
            params.put("token", token);
            params.put("fields", fields);
            // fields is passed through as given; which lists come back depends on it and on the
            // server.
            DeviceFlowInfoBean bean = HttpUtil.postFor(cloud("/device/info"), params, DeviceFlowInfoBean.class);
            // Failure carries no extra at all, unlike connectDevice and requestDayUsage.
            if (bean == null || bean.code != 0) {
                IntentUtil.sendLocalAction("ACTION_DEVICE_INFO_FAIL");
                return;
            }
            Intent intent = new Intent("ACTION_DEVICE_INFO_SUCCESS");
            // A list that is absent from the reply leaves its extra out, so receivers must handle
            // a missing extra as well as an empty list.
            if (bean.rentList != null) {
                // Copied into an ArrayList because putParcelableArrayListExtra takes only
                // ArrayList. The entries are Parcelable through JsonBean.
                intent.putParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_RENT", new ArrayList<>(bean.rentList));
            }
            if (bean.pkgInfos != null && bean.pkgInfos.d != null) {
                intent.putParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_PKG", new ArrayList<>(bean.pkgInfos.d));
            }
            IntentUtil.sendLocal(intent);
        });
    }

    /**
     * 设备自 from（毫秒）起至多 count 天的每日用量
     */
    public void requestDayUsage(final String device, final String token, final long from, final int count) {
        ThreadPool.execute(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("device", device);
            params.put("token", token);
            params.put("from", from);
            params.put("count", count);
            DayUsageBean bean = HttpUtil.postFor(cloud("/device/usage"), params, DayUsageBean.class);
            // Unlike requestDeviceInfo, a missing usageList counts as failure. In that case the
            // message is "code 0", because bean is non-null.
            if (bean == null || bean.code != 0 || bean.usageList == null) {
                IntentUtil.sendLocal(new Intent("ACTION_DAY_USAGE_FAIL")
                        .putExtra("KEY_DAY_USAGE", bean == null ? "unreachable" : "code " + bean.code));
            } else {
                // On success KEY_DAY_USAGE holds an ArrayList of UsageBean, and on failure it
                // holds a String, so receivers must switch on the action first.
                IntentUtil.sendLocal(new Intent("ACTION_DAY_USAGE_SUCCESS")
                        .putParcelableArrayListExtra("KEY_DAY_USAGE", new ArrayList<>(bean.usageList)));
            }
        });
    }
}
