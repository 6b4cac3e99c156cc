/*
 * Fetches packages on sale, announcements, the account's month and day packages, and places
 * orders. Each call posts on a ThreadPool thread and reports by local broadcast or through
 * CacheUtils. Account calls send the uid saved by AccountService.login, so they need a prior login
 * to carry a real account. Package and announcement replies are also written to files, but only
 * when their list is non-empty. Month and day queries only log on failure, so listeners hear about
 * success alone.
 */
package net.zaltatro.uuwifi.presenter;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppEnv;
import net.zaltatro.app.util.CacheUtils;
import net.zaltatro.app.util.HttpUtil;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.ThreadPool;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.ActivityConstants;
import net.zaltatro.uuwifi.PayConstants;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.DayPackageBean;
import net.zaltatro.uuwifi.bean.MonthPackageBean;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifi.util.LocaleUtil;
import net.zaltatro.uuwifi.util.PrefsUtil;

/**
 * 流量套餐、公告、账户套餐与订单；每个请求在后台线程完成，结果以本地广播送出
 */
public class FlowPresenter {

    /**
     * Prefixes a path with the cloud_server string resource.
     */
    private static String url(String path) {
        return AppEnv.getContext().getString(R.string.cloud_server) + path;
    }

    /**
     * Returns a fresh mutable map each time, so createOrder can add its own fields to it. The uid
     * falls back to "" when no username is saved.
     */
    private static Map<String, Object> accountParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", PrefsUtil.get(AppEnv.getContext(), ActivityConstants.PreferenceKeys.usernameKey, ""));
        return params;
    }

    /**
     * 在售的流量套餐；有套餐时把应答存入 data_package_temp_file.txt
     */
    public void requestDataPackages() {
        ThreadPool.execute(() -> {
            Map<String, Object> params = new HashMap<>();
            // The language comes from LocaleUtil here, while requestAnnouncements takes it from
            // the caller.
            params.put("language", LocaleUtil.currentLanguage());
            DataPackageBean bean = HttpUtil.postFor(url("/packages"), params, DataPackageBean.class);
            // A null dpList counts as failure, but an empty one still leads to the success
            // broadcast with an empty list.
            if (bean == null || bean.code != 0 || bean.dpList == null) {
                IntentUtil.sendLocalAction("ACTION_DATA_PACKAGE_FAIL");
                return;
            }
            // An empty list does not overwrite the saved file, so the last non-empty reply stays
            // on disk.
            if (!bean.dpList.isEmpty()) {
                // Saves the whole reply, code included, as JSON.
                AppUtils.saveStringToFile("data_package_temp_file.txt", JSON.toJSONString(bean));
            }
            IntentUtil.sendLocal(new Intent("ACTION_DATA_PACKAGE_SUCCESS")
                    .putParcelableArrayListExtra("KEY_DATA_PACKAGE", new ArrayList<>(bean.dpList)));
        });
    }

    /**
     * 公告；有公告时存入 announcement_temp_file，最新一条缓存为 least_announcement
     */
    public void requestAnnouncements(final String language, final String lastMsgId) {
        ThreadPool.execute(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("language", language);
            params.put("lastMsgId", lastMsgId);
            AnnouncementBean bean = HttpUtil.postFor(url("/announcements"), params, AnnouncementBean.class);
            // Fails the same way as requestDataPackages: null reply, nonzero code or null msgList.
            if (bean == null || bean.code != 0 || bean.msgList == null) {
                IntentUtil.sendLocalAction("ACTION_GET_ANNOUNCEMENT_FAIL");
                return;
            }
            if (!bean.msgList.isEmpty()) {
                AppUtils.saveStringToFile("announcement_temp_file", JSON.toJSONString(bean));
                // Caches the first entry of msgList under "least_announcement". Which message that
                // is depends on the order the server returns.
                CacheUtils.put("least_announcement", "least_announcement", bean.msgList.get(0));
            }
            IntentUtil.sendLocal(new Intent("ACTION_GET_ANNOUNCEMENT_SUCCESS")
                    .putParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT", new ArrayList<>(bean.msgList)));
        });
    }

    /**
     * 账户的月包，缓存后广播 ACTION_MONTH_PACK_SUCCESS
     */
    public void queryMonthPackages() {
        ThreadPool.execute(() -> {
            MonthPackageBean bean = HttpUtil.postFor(url("/account/month"), accountParams(), MonthPackageBean.class);
            // No failure broadcast is sent; the error is only logged, so a screen waiting on this
            // sees nothing.
            if (bean == null || bean.code != 0 || bean.pkgInfos == null) {
                AppLogger.getInstance().error("query month packages failed");
                return;
            }
            // Listeners get no data in the broadcast and must read the list back from CacheUtils
            // using this title and key.
            CacheUtils.put("title_month_pack_info", "key_month_pack_info", new ArrayList<>(bean.pkgInfos));
            IntentUtil.sendLocalAction("ACTION_MONTH_PACK_SUCCESS");
        });
    }

    /**
     * 账户的日包，缓存后广播 ACTION_DAY_PACK_SUCCESS
     */
    public void queryDayPackages() {
        ThreadPool.execute(() -> {
            DayPackageBean bean = HttpUtil.postFor(url("/account/day"), accountParams(), DayPackageBean.class);
            // Like queryMonthPackages, failure is only logged.
            if (bean == null || bean.code != 0 || bean.rentInfos == null) {
                AppLogger.getInstance().error("query day packages failed");
                return;
            }
            // The list is read back with the same title and key, because the broadcast carries
            // nothing.
            CacheUtils.put("title_day_pack_info", "key_day_pack_info", new ArrayList<>(bean.rentInfos));
            IntentUtil.sendLocalAction("ACTION_DAY_PACK_SUCCESS");
        });
    }

    /**
     * 下单；成功时按支付方式广播，失败时以 ACTION_PACK_ORDER_FAIL 带回服务器的说明
     */
    public void createOrder(final String payType, final String pkgId, final String amount, final String orderType,
                            final String dataDay, final String dsDate, final String deDate) {
        ThreadPool.execute(() -> {
            Map<String, Object> params = accountParams();
            params.put("payType", payType);
            params.put("pkgId", pkgId);
            // amount is passed as the caller's String.
            params.put("amount", amount);
            params.put("orderType", orderType);
            params.put("dataDay", dataDay);
            params.put("dsDate", dsDate);
            params.put("deDate", deDate);
            JSONObject json = HttpUtil.postFor(url("/order/create"), params, JSONObject.class);
            Intent intent;
            // Failure carries the server's msg, or "" when there was no reply, under the same key
            // that success uses.
            if (json == null || json.getIntValue("code") != 0) {
                intent = new Intent("ACTION_PACK_ORDER_FAIL")
                        .putExtra("ACTION_PACK_ORDER_KEY", json == null ? "" : json.getString("msg"));
            } else if (PayConstants.PayMethod.PAY_ALI.toString().equals(payType)) {
                intent = new Intent("ACTION_PACK_ORDER_ALI").putExtra("ACTION_PACK_ORDER_KEY", json.getString("orderInfo"));
            } else if (PayConstants.PayMethod.PAY_WX.toString().equals(payType)) {
                intent = new Intent("ACTION_PACK_ORDER_WX").putExtra("ACTION_PACK_ORDER_KEY", json.toJSONString());
            } else {
                intent = new Intent("ACTION_PACK_ORDER_ACCOUNT").putExtra("ACTION_PACK_ORDER_KEY", json.toJSONString());
            }
            IntentUtil.sendLocal(intent);
        });
    }
}
