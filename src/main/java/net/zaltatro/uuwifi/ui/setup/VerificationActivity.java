/*
 * Collects the SMS code and a password for the phone number carried by the launching intent, sends
 * them to AccountService.register, and waits for a local broadcast to report the outcome. initData
 * reads the number and country code and registers the receiver, onClick checks the input before
 * calling register, and onDestroy removes the receiver again. On success the receiver opens
 * LoginActivity and finishes this screen; on any other action it shows an error toast and stays.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PasswordEncoder;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.LoginChecker;
import net.zaltatro.uuwifi.service.AccountService;
import net.zaltatro.uuwifi.util.ToastUtil;

/**
 * 输入短信验证码和密码完成注册，然后去登录
 */
public class VerificationActivity extends BaseActivity implements View.OnClickListener {
    private EditText codeInput;
    private EditText pwdInput;
    private String phoneNumber;
    private int countryCode;
    private final AccountService accountService = new AccountService();

    /**
     * Any action other than ACTION_REGISTER_SUCCESS counts as a failure; the filter built in
     * initData lets through only that action and ACTION_REGISTER_FAIL.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_REGISTER_SUCCESS".equals(intent.getAction())) {
                ToastUtil.show(getString(R.string.register_success));
                startActivity(new Intent(VerificationActivity.this, LoginActivity.class));
                finish();
            } else {
                String msg = intent.getStringExtra("KEY_REGISTER");
                // The message falls back in three steps: LoginChecker's text for the extra if it
                // gives one, else the raw extra, else the generic fail_to_register string.
                String text = LoginChecker.getErrorMessage(msg);
                if (TextUtils.isEmpty(text)) {
                    text = TextUtils.isEmpty(msg) ? getString(R.string.fail_to_register) : msg;
                }
                ToastUtil.show(text);
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verification);
    }

    @Override
    protected void initViews() {
        codeInput = findViewById(R.id.et_verify_code);
        pwdInput = findViewById(R.id.et_verify_pwd);
        findViewById(R.id.bt_verify_submit).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String[] phones = getIntent().getStringArrayExtra("phoneNumber");
        int[] codes = getIntent().getIntArrayExtra("ccode");
        // Only the first element of each array extra is read; a missing number becomes empty and a
        // missing code becomes 86, so the header then reads "+86 " with nothing after it.
        phoneNumber = phones != null ? phones[0] : "";
        countryCode = codes != null ? codes[0] : 86;
        ((TextView) findViewById(R.id.tv_verify_phone)).setText("+" + countryCode + " " + phoneNumber);
        // Registered here and unregistered in onDestroy, so register results are handled only
        // while this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                IntentUtil.createFilter("ACTION_REGISTER_SUCCESS", "ACTION_REGISTER_FAIL"));
    }

    @Override
    public void onClick(View v) {
        String code = codeInput.getText().toString().trim();
        String password = pwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(getString(R.string.verify_code_empty));
        } else if (password.length() < 6 || password.length() > 20) {
            ToastUtil.show(getString(R.string.actvity_register_net_tip14));
        } else {
            // The password is passed through PasswordEncoder.encode before it is sent; the outcome
            // arrives later through the receiver, not as a return value.
            accountService.register(countryCode, phoneNumber, code, PasswordEncoder.encode(password));
        }
    }

    @Override
    protected void onBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
