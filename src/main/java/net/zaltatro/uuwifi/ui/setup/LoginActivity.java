/*
 * Runs the phone-and-password sign-in screen. It tracks the chosen country code, checks the input
 * when the login button is tapped, and starts the request through AccountService. Results come
 * back as local broadcasts handled by LoginReceiver. Each handler dismisses the shared progress
 * dialog, then either opens MainActivity or shows a message. When the is_first_create preference
 * is not 1, the click first asks for app creation, and the login itself is sent later from the
 * create-success broadcast, using the uid and encrypted password the click stored in fields. Focus
 * and text listeners keep each field's background, clear icon and login button look in step with
 * its content.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Timer;
import java.util.TimerTask;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.model.CountryInfo;
import net.zaltatro.app.util.DialogManager;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.PasswordEncoder;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.ActivityConstants;
import net.zaltatro.uuwifi.service.AccountService;
import net.zaltatro.uuwifi.util.PrefsUtil;
import net.zaltatro.uuwifi.util.ToastUtil;
import net.zaltatro.uuwifi.ui.MainActivity;

/**
 * Login界面
 *
 */


public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mirrors whether countryCode is 86. updateLoginButton uses it to choose the
     * exact-11-character rule instead of the more-than-5-character rule.
     */
    private boolean isDefaultCountry = true;
    /**
     * Starts checked, so login is allowed until the user taps the agreement tick to uncheck it.
     * setAgreeProtocol keeps this flag and the tick icon together.
     */
    private boolean agreeProtocol = true;
    private ImageView agreeProtocolView;
    private ImageView phoneClearButton;
    private ImageView pwdClearButton;
    private LinearLayout phoneContainer;
    private LinearLayout pwdContainer;
    private LinearLayout countryContainer;
    private LinearLayout loginContainer;
    private TextView countrySelectedView;
    private ImageButton backButton;
    private EditText phoneNumberInput;
    private EditText pwdInput;
    private Button loginButton;
    private TextView attendantDetailView;
    private TextView helpView;
    private TextView forgetPwdView;
    /**
     * Created once in initViews and reused for every attempt. It stays up until one of the
     * broadcast handlers dismisses it.
     */
    private ProgressDialog progressDialog;
    private AccountService accountService;

    /**
     * Starts at 86 and is replaced by the code of any country returned to onActivityResult. The
     * click handler refuses a value of -1 and otherwise puts it in front of the phone number.
     */
    private int countryCode = 86;
    /**
     * Set on each valid login click and read again by handleCreateAppSuccess, so the deferred
     * login after app creation uses the same credentials that were typed.
     */
    private String uid = null;
    private String encryptedPwd = null;
    /**
     * Registered for four actions in initData and unregistered in onDestroy.
     */
    private BroadcastReceiver loginReceiver = new LoginReceiver();
    private LinearLayout countryInputContainer;
    private EditText countryInput;
    private ImageView countryClearButton;
    /**
     * Dispatches the login and app-creation actions to their handlers on the main thread. Each
     * action is logged by name first, and any other action falls through with no effect.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_LOGIN_SUCCESS":
                    AppLogger.getInstance().logEvent("ACTION_LOGIN_SUCCESS");
                    handleLoginSuccess(intent);
                    break;
                case "ACTION_LOGIN_FAIL":
                    AppLogger.getInstance().logEvent("ACTION_LOGIN_FAIL");
                    handleLoginFail(intent);
                    break;
                case "ACTION_CREATE_APP_SUCCESS":
                    AppLogger.getInstance().logEvent("ACTION_CREATE_APP_SUCCESS");
                    handleCreateAppSuccess(intent);
                    break;
                case "ACTION_CREATE_APP_FAIL":
                    AppLogger.getInstance().logEvent("ACTION_CREATE_APP_FAIL");
                    handleCreateAppFail(intent);
                    break;
            }
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // On KitKat and later the status bar is made translucent and tinted with a fixed color, so
        // the layout set below shows under a colored bar. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait));
        // This registration is paired with unregister in onDestroy. The failure handlers show
        // their messages through this manager.
        DialogManager.getInstance().register(this);



        countryInputContainer = findViewById(R.id.ll_login_country_input);
        countryInput = findViewById(R.id.et_login_country_input);
        countryClearButton= findViewById(R.id.iv_actvity_login_country_input_deleteall);

        backButton = findViewById(R.id.ib_login_back);
        phoneNumberInput = findViewById(R.id.et_login_phonenumber);
        pwdInput = findViewById(R.id.et_login_pwd);
        forgetPwdView = findViewById(R.id.tv_login_forgetpwd);
        loginButton = findViewById(R.id.bt_login_contain);
        // The button starts disabled. The phone and password text watchers enable it once text is
        // entered, and nothing in this class disables it again.
        loginButton.setEnabled(false);


        helpView = findViewById(R.id.tv_login_help);
        forgetPwdView.setOnClickListener(this);
        helpView.setOnClickListener(this);

        //自动弹出键盘
        phoneNumberInput.setFocusable(true);
        phoneNumberInput.setFocusableInTouchMode(true);
        phoneNumberInput.requestFocus();
        //修改输入框字体显示
        phoneNumberInput.setTypeface(Typeface.DEFAULT);


        // The keyboard request is deferred by 498 ms on a Timer instead of made here while the
        // window is still being set up. The task runs once, on the Timer's own thread, then ends it.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) phoneNumberInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneNumberInput, 0);
                timer.cancel();
            }
        }, 498);

        //修改密码输入框字体显示
        pwdInput.setTypeface(Typeface.DEFAULT);
        //密码显示为黑点
        pwdInput.setTransformationMethod(new PasswordTransformationMethod());

        countrySelectedView = findViewById(R.id.tv_country_selected);
        phoneClearButton = findViewById(R.id.iv_actvity_login_phonenumber_deleteall);
        pwdClearButton = findViewById(R.id.iv_actvity_login_pwd_deleteall);

        // One listener serves all three clear icons and tells them apart by view id. Clearing the
        // text also fires that field's text watcher, which then hides the icon.
        View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.iv_actvity_login_phonenumber_deleteall:
                        phoneNumberInput.setText("");
                        break;
                    case R.id.iv_actvity_login_pwd_deleteall:
                        pwdInput.setText("");
                        break;
                    case R.id.iv_actvity_login_country_input_deleteall:
                        countryInput.setText("");
                        break;
                    default:
                        break;
                }
            }

        };

        countryClearButton.setOnClickListener(clickListener);
        phoneClearButton.setOnClickListener(clickListener);
        pwdClearButton.setOnClickListener(clickListener);

        phoneContainer= findViewById(R.id.ll_login_phonenumber);
        pwdContainer= findViewById(R.id.ll_login_pwd);
        countryContainer= findViewById(R.id.ll_country_container);
        loginContainer= findViewById(R.id.ll_login_contain);
        attendantDetailView = findViewById(R.id.tv_register_attendant_detail);
        // Tapping the tick toggles agreeProtocol through onClick. The detail link opens the
        // agreement text.
        agreeProtocolView= findViewById(R.id.iv_register_agreeprotocol);
        agreeProtocolView.setOnClickListener(this);
        attendantDetailView.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(LoginActivity.this).registerReceiver(loginReceiver,
                IntentUtil.createFilter("ACTION_LOGIN_SUCCESS", "ACTION_LOGIN_FAIL", "ACTION_CREATE_APP_SUCCESS", "ACTION_CREATE_APP_FAIL"));

        accountService = new AccountService();
    }

    @Override
    protected void initListeners() {
        // Shared by the three inputs. Gaining focus switches the container to the active
        // background and shows the clear icon only if the trimmed text is non-empty. Losing focus
        // switches the background back and hides the icon.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()){
                    case R.id.et_login_phonenumber: //手机号输入框
                        if(hasFocus)//获取焦点
                        {
                            phoneContainer.setBackgroundResource(R.drawable.m_bg_edit);
                            if(phoneNumberInput.getText().toString().trim().length()>0)
                            {
                                phoneClearButton.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            phoneContainer.setBackgroundResource(R.drawable.m_bg_edityzm);
                            if(phoneClearButton.isShown())
                            {
                                phoneClearButton.setVisibility(View.GONE);
                            }
                        }

                        break;
                    case R.id.et_login_pwd: //密码
                        if(hasFocus)//获取焦点
                        {
                            pwdContainer.setBackgroundResource(R.drawable.m_bg_edit);
                            if(pwdInput.getText().toString().trim().length()>0)
                            {
                                pwdClearButton.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            pwdContainer.setBackgroundResource(R.drawable.m_bg_edityzm);
                            if(pwdClearButton.isShown())
                            {
                                pwdClearButton.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case R.id.et_login_country_input:
                        if(hasFocus)//获取焦点
                        {
                            countryInputContainer.setBackgroundResource(R.drawable.m_bg_edit);
                            if(countryInput.getText().toString().trim().length()>0)
                            {
                                countryClearButton.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            countryInputContainer.setBackgroundResource(R.drawable.m_bg_edityzm);
                            if(countryClearButton.isShown())
                            {
                                countryClearButton.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        countryInput.setOnFocusChangeListener(focusListener);
        phoneNumberInput.setOnFocusChangeListener(focusListener);
        pwdInput.setOnFocusChangeListener(focusListener);

        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Non-blank text shows the clear icon and enables the button only while this field has
            // focus, so text set into an unfocused field changes neither. Blank text always hides
            // the icon.
            @Override
            public void afterTextChanged(Editable s) {

                if (phoneNumberInput.getText().toString().trim().length() > 0) {
                    if(phoneNumberInput.hasFocus()){
                        phoneClearButton.setVisibility(View.VISIBLE);
                        if(!loginButton.isEnabled())
                        {
                            loginButton.setEnabled(true);
                        }
                    }

                } else {
                    phoneClearButton.setVisibility(View.GONE);
                }
                // Runs on every change, blank or not, so the button's look and clickability follow
                // the length rule. For example, 10 digits with country 86 greys the button out.
                updateLoginButton();

            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the phone watcher, this one enables the button whether or not the field
                // has focus. It does not call updateLoginButton, so password edits leave the
                // background and clickability as the phone rule last set them.
                if (pwdInput.getText().toString().trim().length() > 0) {
                    if(pwdInput.hasFocus()) {
                        pwdClearButton.setVisibility(View.VISIBLE);

                    }
                    if(!loginButton.isEnabled())
                    {
                        loginButton.setEnabled(true);
                    }

                } else {
                    pwdClearButton.setVisibility(View.GONE);
                }

            }
        });

        countryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only toggles the clear icon. The country input plays no part in the login checks
                // or the button state.
                if (countryInput.getText().toString().trim().length() > 0) {
                    if(countryInput.hasFocus()) {
                        countryClearButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    countryClearButton.setVisibility(View.GONE);
                }
            }
        });




        // Checks run in a fixed order and stop at the first failure with a toast: a country code
        // of -1, a blank trimmed phone, a blank trimmed password, then an unchecked agreement.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(countryCode == -1)
                {
                    ToastUtil.show(LoginActivity.this, R.string.activity_help_forgetpwd_tip2, Toast.LENGTH_SHORT);
                }
                else
                {
                    String phone = phoneNumberInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        String errorTip = LoginActivity.this.getResources().getString(R.string.actvity_login_phoneerror);
                        Toast.makeText(LoginActivity.this.getApplicationContext(), errorTip, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        String password = pwdInput.getText().toString().trim();
                        if(TextUtils.isEmpty(password))
                        {
                            ToastUtil.show(LoginActivity.this, R.string.actvity_login_pwderror, Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            if (!agreeProtocol) {
                                ToastUtil.show(LoginActivity.this, R.string.actvity_login_service, Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                hideKeyboard();
                                progressDialog.show();

                                // The uid is the numeric code followed by the trimmed phone with
                                // no separator. For example, 86 and 13800000000 give
                                // 8613800000000.
                                uid = countryCode + phone;
                                // The password is trimmed before encoding, so leading or trailing
                                // spaces are not part of what is sent.
                                encryptedPwd = PasswordEncoder.encode(password);

                                // A stored value of 1 logs in at once. Any other value, including
                                // the default 0 when the key is absent, creates the app first, and
                                // the login then follows from handleCreateAppSuccess.
                                int isFirstCreate = PrefsUtil.getInt(LoginActivity.this, "is_first_create", 0);
                                if (isFirstCreate == 1) {
                                    accountService.login(uid, encryptedPwd, String.valueOf(countryCode));
                                } else {
                                    accountService.createApp();
                                }
                            }
                        }
                    }
                }

            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消登录
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked and the request code is ignored. Any other result goes
        // to the base class.
        if (ActivityConstants.IntentExtras.RESULT_CODE_COUNTRY == resultCode) {
            CountryInfo countryInfo = null;
            if (data != null && data.getExtras() != null) {
                countryInfo = (CountryInfo) data.getSerializableExtra(ActivityConstants.IntentExtras.EXTRA_COUNTRY);
            }

            // A missing intent, empty extras or an absent CountryInfo leaves the label and country
            // code as they were.
            if (countryInfo != null) {
                countrySelectedView.setText(countryInfo.getDisplayName());
                setCountryCode(countryInfo);
                // Recomputes the button state at once, so switching between 86 and another code
                // re-applies the length rule to the number already typed.
                updateDefaultCountry(countryInfo);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setCountryCode(CountryInfo countryInfo) {
        countryCode = countryInfo.getCode();
    }

    private void updateDefaultCountry(CountryInfo countryinfo ) {
        // Only code 86 counts as default. Any other code, including -1, switches to the looser
        // length rule.
        isDefaultCountry = countryinfo.getCode() == 86;
        updateLoginButton();
    }

    /**
     * Changes only the background and clickability, not the enabled flag set by the text watchers.
     * With the default country, a trimmed number of exactly 11 characters passes; otherwise at
     * least 6 are needed. So 12 digits fail for 86 but pass for other countries.
     */
    private void updateLoginButton(){
        if (isDefaultCountry) {
            if( phoneNumberInput.getText().toString().trim().length() == 11){
                loginButton.setBackgroundResource(R.drawable.shape_recharge_btn);
                loginButton.setClickable(true);
            }
            else {
                loginButton.setBackgroundResource(R.drawable.shape_btn_unselected);
                loginButton.setClickable(false);
            }
        }
        else {
            if( phoneNumberInput.getText().toString().trim().length() > 5){
                loginButton.setBackgroundResource(R.drawable.shape_recharge_btn);
                loginButton.setClickable(true);
            }
            else {
                loginButton.setBackgroundResource(R.drawable.shape_btn_unselected);
                loginButton.setClickable(false);
            }
        }
    }

    @Override
    protected void onBack(){
        super.onBack();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_help:
                startActivity(new Intent(this, Login_HelpActivity.class));
                break;
            case R.id.tv_login_forgetpwd:
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.iv_register_agreeprotocol: //同意协议
                setAgreeProtocol(!agreeProtocol);
                break;
            case R.id.tv_register_attendant_detail:// 阅读账号注册协议
                startActivity(new Intent(this, Register_Attendant_DetailActivity.class));
                break;
        }

    }

    private void setAgreeProtocol(boolean checked) {
        agreeProtocol = checked;
        // Keeps the icon in step with the flag: a green tick when agreed, a plain tick otherwise.
        agreeProtocolView.setImageResource(agreeProtocol ?  R.drawable.hook_selected_green: R.drawable.hook_unselected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.getInstance().unregister();

        LocalBroadcastManager.getInstance(LoginActivity.this).unregisterReceiver(loginReceiver);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard(){
        // Each step is checked in turn, because no view may have focus or the focused view may
        // have no window token. In either case nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            if(getCurrentFocus() != null)
            {
                if(getCurrentFocus().getWindowToken() != null)
                {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void handleCreateAppFail(Intent intent) {
        // The dialog is dismissed even when the reason extra is missing, and in that case no
        // message is shown.
        progressDialog.dismiss();
        if (IntentUtil.hasExtra(intent, "KEY_CREATE_APP")) {
            String result = intent.getStringExtra("KEY_CREATE_APP");
            AppLogger.getInstance().log("login app fail reason:" + result);

            // An empty reason falls back to the generic retry text. Otherwise the received text is
            // shown as it is.
            String errorMsg = TextUtils.isEmpty(result) ? getString(R.string.fail_to_login_try_again) : result;
            DialogManager.getInstance().showMessage(errorMsg, "");
        }
    }

    private void handleCreateAppSuccess(Intent intent) {
        // Sends the deferred login with the uid and encrypted password stored by the last login
        // click. The progress dialog stays up until the login result arrives.
        accountService.login(uid, encryptedPwd, String.valueOf(countryCode));
    }


    /**
     * The reason's code picks the branch: 121 clears both fields, 122 clears only the password, and
     * 401 only shows a message. Any other non-empty text is shown as is.
     */
    private void handleLoginFail(Intent intent) {
        // Dismissed first, whatever the outcome. Without the reason extra nothing else happens.
        progressDialog.dismiss();
        if (IntentUtil.hasExtra(intent, "KEY_ACTION_LOGIN")) {
            String result = intent.getStringExtra("KEY_ACTION_LOGIN");
            AppLogger.getInstance().log("login app fail reason:" + result);
            JSONObject reason = JSON.parseObject(result);
            // A null parse result, or a payload with no code, gives 0. That matches none of the
            // known codes, so the flow falls through to showing the raw text or the generic retry
            // message.
            int code = reason == null ? 0 : reason.getIntValue("code");

            if (code == 121) {
                phoneNumberInput.setText("");
                pwdInput.setText("");
                String msg = getString(R.string.actvity_login_tip121);
                DialogManager.getInstance().showMessage(msg, "");
            }
            // 清空密码输入框
            else if (code == 122) {
                pwdInput.setText("");
                String msg = getString(R.string.actvity_login_tip122);
                DialogManager.getInstance().showMessage(msg, "");
            }
            else if (code == 401) {
                String msg = getString(R.string.activity_login_tip124);
                DialogManager.getInstance().showMessage(msg, "");
            }
            else if (!TextUtils.isEmpty(result)) {
                // Shows the whole received string, not a field taken from it.
                DialogManager.getInstance().showMessage(result, "");
            } else {
                String msg = getString(R.string.fail_to_login_try_again);
                DialogManager.getInstance().showMessage(msg, "");
            }
        }
    }

    private void handleLoginSuccess(Intent intent) {
        // Opens the main screen and finishes this one, so it is removed once login succeeds.
        progressDialog.dismiss();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


}
