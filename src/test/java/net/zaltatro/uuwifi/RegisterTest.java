/*
 * Drives RegisterActivity and the screens around it. next types a phone and clicks next, which
 * shows a confirmation dialog whose message ends with the full number; confirmDialog waits until
 * that dialog and its tv_message view exist. Confirming requests a verification code, finishes the
 * register screen and opens VerificationActivity, where the code read from the server through
 * sentCode and a new password are submitted. The country picked in CountriesListActivity changes
 * the phone length rule and whether a password row is shown, and failures are read from toasts.
 */
package net.zaltatro.uuwifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.zaltatro.app.model.CountryInfo;
import net.zaltatro.app.util.HttpUtil;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.setup.CountriesListActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.ui.setup.RegisterActivity;
import net.zaltatro.uuwifi.ui.setup.VerificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends StandInCase {

    private static void next(RegisterActivity activity, String phone) {
        ((EditText) activity.findViewById(R.id.et_register_phonenumber)).setText(phone);
        activity.findViewById(R.id.bt_register_next).performClick();
    }

    /**
     * The dialog only counts once its tv_message view is found, so a dialog without that custom
     * view is not taken for the confirmation.
     */
    private static AlertDialog confirmDialog() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_message) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newAccountRegistersThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forgetpwd).performClick();
        RegisterActivity register = started(RegisterActivity.class);
        next(register, "13800000011");
        AlertDialog dialog = confirmDialog();
        // The message ends with a newline, a plus, the country code and the phone: +86 and
        // 13800000011 give "+8613800000011".
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().endsWith("\n+8613800000011"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(register::isFinishing);
        assertEquals(register.getString(R.string.verify_code_succss), ShadowToast.getTextOfLatestToast());

        VerificationActivity verify = started(VerificationActivity.class);
        assertArrayEquals(new int[]{4}, verify.getIntent().getIntArrayExtra("jumpcode"));
        String code = server.sentCode(86, "13800000011");
        ((EditText) verify.findViewById(R.id.et_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        ((EditText) verify.findViewById(R.id.et_verify_pwd)).setText("newpass1");
        verify.findViewById(R.id.bt_verify_submit).performClick();
        waitFor(() -> verify.getString(R.string.error_verify_code).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.et_verify_code)).setText(code);
        verify.findViewById(R.id.bt_verify_submit).performClick();
        waitFor(verify::isFinishing);

        LoginActivity again = started(LoginActivity.class);
        ((EditText) again.findViewById(R.id.et_login_phonenumber)).setText("13800000011");
        ((EditText) again.findViewById(R.id.et_login_pwd)).setText("newpass1");
        again.findViewById(R.id.bt_login_contain).performClick();
        waitFor(again::isFinishing);
        started(MainActivity.class);
    }

    @Test
    public void pickedCountryChangesTheRules() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_register_phonenumber)).setText("1234567");
        assertTrue(!register.findViewById(R.id.bt_register_next).isClickable());
        assertEquals(View.GONE, register.findViewById(R.id.ll_register_pwd).getVisibility());

        register.findViewById(R.id.iv_register_country_tip).performClick();
        Intent request = shadowOf(register).getNextStartedActivityForResult().intent;
        CountriesListActivity countries = Robolectric.buildActivity(CountriesListActivity.class, request).setup().get();
        ListView list = countries.findViewById(R.id.lv_countries);
        // Item 4 of the list is the country with code 44, returned under EXTRA_COUNTRY with
        // RESULT_CODE_COUNTRY.
        shadowOf(list).performItemClick(4);
        assertEquals(ActivityConstants.IntentExtras.RESULT_CODE_COUNTRY, shadowOf(countries).getResultCode());
        Intent data = shadowOf(countries).getResultIntent();
        assertEquals(44, ((CountryInfo) data.getSerializableExtra(ActivityConstants.IntentExtras.EXTRA_COUNTRY)).getCode());
        // receiveResult hands the picker's result to the register screen as if the picker had
        // returned to it.
        shadowOf(register).receiveResult(request, shadowOf(countries).getResultCode(), data);

        // For country 44 the password row shows and seven digits are enough to enable next.
        assertEquals("英国", ((TextView) register.findViewById(R.id.tv_register_country_selected)).getText().toString());
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_register_pwd).getVisibility());
        assertTrue(register.findViewById(R.id.bt_register_next).isClickable());

        // The first-create flag is set to 1 before the password checks: empty gives pwdnone, 5 and
        // 21 characters give tip14, and 6 characters reach the confirmation dialog.
        net.zaltatro.uuwifi.util.PrefsUtil.putInt(app(), "is_first_create", 1);
        EditText pwd = register.findViewById(R.id.et_register_pwd);
        next(register, "7700900");
        assertEquals(register.getString(R.string.activity_register_pwdnone), ShadowToast.getTextOfLatestToast());
        pwd.setText("12345");
        next(register, "7700900");
        assertEquals(register.getString(R.string.actvity_register_net_tip14), ShadowToast.getTextOfLatestToast());
        pwd.setText("123456789012345678901");
        next(register, "7700900");
        assertEquals(register.getString(R.string.actvity_register_net_tip14), ShadowToast.getTextOfLatestToast());
        pwd.setText("123456");
        next(register, "7700900");
        // The number shown is +44 followed by 7700900.
        assertTrue(((TextView) confirmDialog().findViewById(R.id.tv_message)).getText().toString().endsWith("\n+447700900"));
    }

    @Test
    public void codeAlreadySentStillGoesToVerification() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("countryCode", 86);
        params.put("phone", "13800000012");
        HttpUtil.postFor(SERVER + "/sms/send", params, Map.class);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        next(register, "13800000012");
        confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(register::isFinishing);
        VerificationActivity verify = started(VerificationActivity.class);
        assertArrayEquals(new String[]{"13800000012"}, verify.getIntent().getStringArrayExtra("phoneNumber"));
    }

    @Test
    public void failureTextFallsBackInOrder() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Confirming a ten-digit number ends with the error_phone_invalid toast.
        next(register, "1380000001");
        confirmDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> register.getString(R.string.error_phone_invalid).equals(ShadowToast.getTextOfLatestToast()));

        // A failure broadcast carrying KEY_REGISTER_APP shows that text; without the extra the
        // toast falls back to verify_code_fail.
        IntentUtil.sendLocal(new Intent("ACTION_REGISTER_APP_FAIL").putExtra("KEY_REGISTER_APP", "E_999"));
        waitFor(() -> "E_999".equals(ShadowToast.getTextOfLatestToast()));
        IntentUtil.sendLocalAction("ACTION_REGISTER_APP_FAIL");
        waitFor(() -> register.getString(R.string.verify_code_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void createAppFailureShowsFailToRegister() throws Exception {
        // With the server stopped the click on next gives fail_to_register without any
        // confirmation; the server is then started again with the same arguments.
        server.stop();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        next(register, "13800000013");
        waitFor(() -> register.getString(R.string.fail_to_register).equals(ShadowToast.getTextOfLatestToast()));
        server = standin.StandInServer.start(serverArgs());
    }

    @Test
    public void linksOpenHelpLoginAndAgreement() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_register_topic).performClick();
        started(net.zaltatro.uuwifi.ui.setup.Login_HelpActivity.class);
        register.findViewById(R.id.tv_register_attendant_detail).performClick();
        started(net.zaltatro.uuwifi.ui.setup.Register_Attendant_DetailActivity.class);
        register.findViewById(R.id.tv_register_login).performClick();
        started(LoginActivity.class);
        assertTrue(register.isFinishing());
    }
}
