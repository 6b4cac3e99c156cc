/*
 * Handles the account flow against the cloud server: creating the app, logging in, requesting an
 * SMS code, and registering. Each call posts on a ThreadPool thread and reports only by local
 * broadcast. createApp saves the app_id that login later sends, so createApp is expected to run
 * first, or login sends "". login saves the username that FlowPresenter.accountParams reads. A
 * reply counts as success only when it is non-null and its code is 0.
 */
package net.zaltatro.uuwifi.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.zaltatro.app.util.AppEnv;
import net.zaltatro.app.util.HttpUtil;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.ThreadPool;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.ActivityConstants;
import net.zaltatro.uuwifi.util.PrefsUtil;

/**
 * 账号服务：创建应用、登录、验证码与注册；结果以本地广播送出
 */
public class AccountService {

    /**
     * Prefixes a path with the cloud_server string resource.
     */
    private static String url(String path) {
        return AppEnv.getContext().getString(R.string.cloud_server) + path;
    }

    /**
     * Every broadcast from this class carries exactly one String extra.
     */
    private static void send(String action, String key, String value) {
        IntentUtil.sendLocal(new Intent(action).putExtra(key, value));
    }

    private static boolean succeeded(JSONObject json) {
        // getIntValue gives 0 when code is missing, so a reply with no code field also counts as
        // success.
        return json != null && json.getIntValue("code") == 0;
    }

    /**
     * 向云端创建应用；成功后记下 is_first_create=1
     */
    public void createApp() {
        ThreadPool.execute(() -> {
            Context context = AppEnv.getContext();
            Map<String, Object> params = new HashMap<>();
            params.put("model", Build.MODEL);
            JSONObject json = HttpUtil.postFor(url("/app/create"), params, JSONObject.class);
            if (succeeded(json)) {
                // Saves the appId that login later sends.
                PrefsUtil.putString(context, "app_id", json.getString("appId"));
                PrefsUtil.putInt(context, "is_first_create", 1);
                send("ACTION_CREATE_APP_SUCCESS", "KEY_CREATE_APP", json.toJSONString());
            } else {
                // Failure carries the server's msg, or "" when there was no reply.
                send("ACTION_CREATE_APP_FAIL", "KEY_CREATE_APP", json == null ? "" : json.getString("msg"));
            }
        });
    }

    /**
     * 登录；成功后保存账号、密码（已编码）与国家码
     */
    public void login(final String uid, final String encodedPwd, final String countryCode) {
        ThreadPool.execute(() -> {
            Context context = AppEnv.getContext();
            Map<String, Object> params = new HashMap<>();
            params.put("uid", uid);
            params.put("password", encodedPwd);
            // Uses the app_id saved by createApp, or "" when none is stored.
            params.put("appId", PrefsUtil.get(context, "app_id", ""));
            JSONObject json = HttpUtil.postFor(url("/account/login"), params, JSONObject.class);
            if (succeeded(json)) {
                // usernameKey is what FlowPresenter sends as uid for account queries and orders.
                PrefsUtil.putString(context, ActivityConstants.PreferenceKeys.usernameKey, uid);
                PrefsUtil.putString(context, ActivityConstants.PreferenceKeys.passwordKey, encodedPwd);
                // The country code is stored under accountIdKey.
                PrefsUtil.putString(context, ActivityConstants.PreferenceKeys.accountIdKey, countryCode);
                send("ACTION_LOGIN_SUCCESS", "KEY_ACTION_LOGIN", json.toJSONString());
            } else {
                // Unlike the other failures, login failure carries the whole reply as JSON, or ""
                // when there was no reply.
                send("ACTION_LOGIN_FAIL", "KEY_ACTION_LOGIN", json == null ? "" : json.toJSONString());
            }
        });
    }

    /**
     * 请求短信验证码；失败时为 "E_" 加服务器的错误码
     */
    public void requestVerifyCode(final int countryCode, final String phone) {
        // The map is built on the caller's thread and then only read on the pool thread inside
        // request.
        Map<String, Object> params = new HashMap<>();
        params.put("countryCode", countryCode);
        params.put("phone", phone);
        // Note the action names: a successful SMS request is sent as ACTION_REGISTER_APP_SUCCESS.
        request("/sms/send", params, "ACTION_REGISTER_APP_SUCCESS", "ACTION_REGISTER_APP_FAIL", "KEY_REGISTER_APP");
    }

    /**
     * 以验证码注册账号
     */
    public void register(final int countryCode, final String phone, final String verifyCode, final String encodedPwd) {
        Map<String, Object> params = new HashMap<>();
        params.put("countryCode", countryCode);
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        params.put("password", encodedPwd);
        request("/account/register", params, "ACTION_REGISTER_SUCCESS", "ACTION_REGISTER_FAIL", "KEY_REGISTER");
    }

    /**
     * Shared post and broadcast logic for the SMS and register calls. Success sends the full
     * reply, and failure sends "E_" plus the code, for example "E_1003", or "" when there was no
     * reply.
     */
    private void request(final String path, final Map<String, Object> params, final String successAction,
                         final String failAction, final String key) {
        ThreadPool.execute(() -> {
            JSONObject json = HttpUtil.postFor(url(path), params, JSONObject.class);
            if (succeeded(json)) {
                send(successAction, key, json.toJSONString());
            } else {
                send(failAction, key, json == null ? "" : "E_" + json.getIntValue("code"));
            }
        });
    }
}
