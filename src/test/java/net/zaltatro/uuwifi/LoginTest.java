/*
 * Drives LoginActivity through Robolectric against the local server held in server. Each test
 * builds the activity, fills the phone and password with type, clicks the login button, then
 * checks toasts, the latest alert dialog, the next started activity or stored preferences. Tests
 * that depend on a server reply wait on a condition instead of asserting at once. Server-side
 * failures are told apart by the dialog text shown and by which fields are cleared.
 */
package net.zaltatro.uuwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.Locale;

import net.zaltatro.app.model.CountryInfo;
import net.zaltatro.app.util.PasswordEncoder;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.ui.setup.Login_HelpActivity;
import net.zaltatro.uuwifi.ui.setup.RegisterActivity;
import net.zaltatro.uuwifi.ui.setup.Register_Attendant_DetailActivity;
import net.zaltatro.uuwifi.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StandInCase {

    /**
     * setup runs create, start and resume, so views and click listeners are ready before any field
     * is filled.
     */
    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * setText fires the fields' text watchers, so rules tied to typing, such as the login button's
     * clickability, are evaluated again after each call.
     */
    private static void type(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_login_phonenumber)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_login_pwd)).setText(password);
    }

    /**
     * Returns null while no alert dialog has been shown, so a waitFor comparing messages keeps
     * waiting instead of throwing.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void newUserLogsInFromTheLauncher() throws Exception {
        // The account is created on the server beforehand under country code 86, the country the
        // login screen starts with here.
        registerAccount(86, "13800000001", "secret1");
        LoginActivity activity = launch();
        type(activity, "13800000001", "secret1");
        activity.findViewById(R.id.bt_login_contain).performClick();

        // The login screen finishing is the sign that the login went through.
        waitFor(activity::isFinishing);
        started(MainActivity.class);
        // The first-create flag ends at 1 once a first login has run.
        assertEquals(1, PrefsUtil.getInt(app(), "is_first_create", 0));
        // The stored username joins the country code to the phone: 86 + 13800000001 =
        // 8613800000001; the password is stored only in its encoded form.
        assertEquals("8613800000001", PrefsUtil.get(app(), ActivityConstants.PreferenceKeys.usernameKey, ""));
        assertEquals(PasswordEncoder.encode("secret1"), PrefsUtil.get(app(), ActivityConstants.PreferenceKeys.passwordKey, ""));
        assertEquals("86", PrefsUtil.get(app(), ActivityConstants.PreferenceKeys.accountIdKey, ""));
    }

    /**
     * All three checks run on one activity in order: an empty phone is reported before the
     * password, an empty password before the agreement.
     */
    @Test
    public void fieldChecksStopTheLoginInOrder() {
        LoginActivity activity = launch();
        type(activity, "", "secret1");
        activity.findViewById(R.id.bt_login_contain).performClick();
        assertEquals(activity.getString(R.string.actvity_login_phoneerror), ShadowToast.getTextOfLatestToast());

        type(activity, "13800000001", "");
        activity.findViewById(R.id.bt_login_contain).performClick();
        assertEquals(activity.getString(R.string.actvity_login_pwderror), ShadowToast.getTextOfLatestToast());

        type(activity, "13800000001", "secret1");
        // The agreement starts accepted, as the login test needs no click on it, so this click
        // unticks it and only the service toast remains.
        activity.findViewById(R.id.iv_register_agreeprotocol).performClick();
        activity.findViewById(R.id.bt_login_contain).performClick();
        assertEquals(activity.getString(R.string.actvity_login_service), ShadowToast.getTextOfLatestToast());
        // A zero flag and an open screen show that none of the three attempts got through.
        assertEquals(0, PrefsUtil.getInt(app(), "is_first_create", 0));
        assertFalse(activity.isFinishing());
    }

    /**
     * The button's clickability is recomputed on each text change from the phone length rule of
     * the current country.
     */
    @Test
    public void phoneLengthRuleFollowsTheCountry() throws Exception {
        LoginActivity activity = launch();
        activity.findViewById(R.id.et_login_phonenumber).requestFocus();
        // For country 86 ten digits keep the button disabled and eleven enable it.
        type(activity, "1380000000", "x");
        assertFalse(activity.findViewById(R.id.bt_login_contain).isClickable());
        type(activity, "13800000001", "x");
        assertTrue(activity.findViewById(R.id.bt_login_contain).isClickable());
        // The clear-all icon is visible with the phone field focused and filled; clicking it
        // empties the field.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.iv_actvity_login_phonenumber_deleteall).getVisibility());
        activity.findViewById(R.id.iv_actvity_login_phonenumber_deleteall).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_login_phonenumber)).getText().toString());
        type(activity, "13800000001", "x");

        // onActivityResult is protected, so reflection calls it to simulate a return from the
        // country picker without starting it.
        Method result = LoginActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(activity, 0, ActivityConstants.IntentExtras.RESULT_CODE_COUNTRY,
                new Intent().putExtra(ActivityConstants.IntentExtras.EXTRA_COUNTRY, new CountryInfo(44, "英国")));
        // After the switch to country 44, five digits keep the button disabled and six enable it.
        type(activity, "12345", "x");
        assertFalse(activity.findViewById(R.id.bt_login_contain).isClickable());
        type(activity, "123456", "x");
        assertTrue(activity.findViewById(R.id.bt_login_contain).isClickable());
    }

    /**
     * First a phone with no account, then a right phone with a wrong password: an unknown phone
     * clears both fields, a wrong password keeps the phone and clears only the password.
     */
    @Test
    public void failuresAreHandledByTheServersCode() throws Exception {
        registerAccount(86, "13800000002", "secret2");
        LoginActivity activity = launch();
        type(activity, "13900000000", "secret2");
        activity.findViewById(R.id.bt_login_contain).performClick();
        waitFor(() -> activity.getString(R.string.actvity_login_tip121).equals(dialogMessage()));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_login_phonenumber)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_login_pwd)).getText().toString());

        // The app now exists, so this login goes straight to the server.
        type(activity, "13800000002", "wrong");
        activity.findViewById(R.id.bt_login_contain).performClick();
        waitFor(() -> activity.getString(R.string.actvity_login_tip122).equals(dialogMessage()));
        assertEquals("13800000002", ((EditText) activity.findViewById(R.id.et_login_phonenumber)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_login_pwd)).getText().toString());

    }

    /**
     * The app is marked as already created under an app id the server has no record of, so the
     * login ends in the tip124 dialog and the screen stays open.
     */
    @Test
    public void storedAppThatTheServerNeverCreatedGets401() throws Exception {
        registerAccount(86, "13800000003", "secret3");
        PrefsUtil.putInt(app(), "is_first_create", 1);
        PrefsUtil.putString(app(), "app_id", "stale");
        LoginActivity activity = launch();
        type(activity, "13800000003", "secret3");
        activity.findViewById(R.id.bt_login_contain).performClick();
        waitFor(() -> activity.getString(R.string.activity_login_tip124).equals(dialogMessage()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheRetryText() throws Exception {
        // With the server stopped the request cannot connect and the retry text is shown; the
        // server is started again with the same arguments so the field holds a running server.
        server.stop();
        LoginActivity activity = launch();
        type(activity, "13800000004", "secret4");
        activity.findViewById(R.id.bt_login_contain).performClick();
        waitFor(() -> activity.getString(R.string.fail_to_login_try_again).equals(dialogMessage()));
        server = standin.StandInServer.start(serverArgs());
    }

    /**
     * Help's back button and the system back both lead to LoginActivity; the forgot-password link
     * opens RegisterActivity and the login screen is finishing afterwards.
     */
    @Test
    public void linksOpenHelpAgreementAndRegister() {
        LoginActivity activity = launch();
        activity.findViewById(R.id.tv_login_help).performClick();
        Login_HelpActivity help = started(Login_HelpActivity.class);
        help.findViewById(R.id.ib_login_help_back).performClick();
        started(LoginActivity.class);
        help.onBackPressed();
        started(LoginActivity.class);

        activity.findViewById(R.id.tv_register_attendant_detail).performClick();
        started(Register_Attendant_DetailActivity.class);
        activity.findViewById(R.id.tv_login_forgetpwd).performClick();
        started(RegisterActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementPageFollowsTheLanguage() {
        // The default locale is shared by the whole JVM, so it is saved and restored in finally to
        // keep it out of other tests.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // A fresh activity is built for each locale, and the loaded page's file name carries
            // zh_CN or en_US to match.
            Register_Attendant_DetailActivity zh = Robolectric.buildActivity(Register_Attendant_DetailActivity.class).setup().get();
            assertTrue(shadowOf((android.webkit.WebView) zh.findViewById(R.id.wb_register_attendant_detail))
                    .getLastLoadedUrl().contains("uuwifiProtocol_zh_CN.html"));
            Locale.setDefault(Locale.US);
            Register_Attendant_DetailActivity en = Robolectric.buildActivity(Register_Attendant_DetailActivity.class).setup().get();
            assertTrue(shadowOf((android.webkit.WebView) en.findViewById(R.id.wb_register_attendant_detail))
                    .getLastLoadedUrl().contains("uuwifiProtocol_en_US.html"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
