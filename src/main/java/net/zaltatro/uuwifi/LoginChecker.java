package net.zaltatro.uuwifi;

import android.content.Context;
import android.text.TextUtils;

import net.zaltatro.app.util.AppEnv;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.util.PrefsUtil;

public class LoginChecker {

    /**
     * 本地存有账号即为已登录
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(PrefsUtil.get(AppEnv.getContext(), ActivityConstants.PreferenceKeys.usernameKey, ""));
    }

    /**
     * 把服务器的错误码（如 "E_130010"）转为提示文字；不认识的为 ""
     */
    public static String getErrorMessage(String msg) {
        if (msg == null) {
            return "";
        }
        Context context = AppEnv.getContext();
        switch (msg) {
            case "E_130010":
                return context.getString(R.string.error_phone_invalid);
            case "E_130030":
                return context.getString(R.string.error_verify_code);
            case "E_130040":
                return context.getString(R.string.error_account_exists);
            case "E_401":
                return context.getString(R.string.activity_login_tip124);
            default:
                return "";
        }
    }
}
