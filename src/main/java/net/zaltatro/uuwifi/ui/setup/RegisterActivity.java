/*
 * Runs the phone-number sign-up screen. It collects a country code, a phone number and, for any
 * code other than 86, a password. It then asks AccountService for a verification code and hands
 * the number to VerificationActivity. Pressing next goes straight to requestVerifyCode only when
 * the "is_first_create" preference is 1. Otherwise it first calls accountService.createApp and
 * waits for a local broadcast, which RegisterReceiver routes to the create/register success and
 * fail methods. countryCode, smsCheckMode and usesFixedLengthPhone are shared state: the country
 * picker result sets them, and validation, the confirm dialog, next-button styling and result
 * parsing read them.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.model.CountryInfo;
import net.zaltatro.app.util.DensityUtil;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.LoadingManager;
import net.zaltatro.app.util.PasswordEncoder;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.ActivityConstants;
import net.zaltatro.uuwifi.LoginChecker;
import net.zaltatro.uuwifi.bean.CommonBean;
import net.zaltatro.uuwifi.bean.LoginBean;
import net.zaltatro.uuwifi.service.AccountService;
import net.zaltatro.uuwifi.util.CountryListLoader;
import net.zaltatro.uuwifi.util.PrefsUtil;
import net.zaltatro.uuwifi.util.ToastUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private Button nextButton;
	private EditText phoneNumberInput;
	private EditText passwordInput;
	private TextView topicText;
	private TextView loginText;
	private TextView attendantDetailText;
	private RelativeLayout countryLayout;
	private TextView selectedCountryText;
	private LinearLayout phoneNumberLayout;
	private LinearLayout passwordLayout;
	private ImageView phoneDeleteButton;
	private ImageView passwordDeleteButton;
	private TextView agreeProtocolText;
	private ProgressDialog progressDialog;
	private LinearLayout nextLayout;
	private TextView phoneNumberTipText; // 输入手机号码的提示文字；
	private ImageView countryTipIcon; // 选择国家的提示图标；
	private LinearLayout countryInputLayout;
	private EditText countryCodeInput;
	private ImageView countryCodeDeleteButton;
	/**
	 * Set only when a login result carries code 111; onDestroy reads it to decide whether to
	 * persist credentials and then clears it.
	 */
	boolean registerSucceeded = false;
	private String password;
	private LinearLayout countryContainer;
	private String lastResult = null;
	/**
	 * Starts true, so the agreement icon is shown ticked and requestVerifyCode passes the
	 * agreement check until the user unticks it.
	 */
	private boolean agreedToProtocol = true;
	private ImageView agreeProtocolIcon;
	private AccountService accountService;
	private String phoneNumber; // 输入的手机号码；
	// 当前选择的国家列表的索引；
	private int selectedCountryIndex;
	/**
	 * Filled from CountryListLoader in initData; countryNames.size() - 1 is the index that
	 * switches requestVerifyCode to the manually typed country code.
	 */
	private ArrayList<Integer> countryCodes;
	private ArrayList<String> countryNames;
	private boolean isDomesticCountry = true;
	/**
	 * True means the next button needs exactly 11 trimmed characters; false means it needs more
	 * than 5 (see updateNextButtonState).
	 */
	private boolean usesFixedLengthPhone = true;
	/**
	 * Set by the handler when a JSON result is parsed in mode 0; onDestroy saves credentials only
	 * if it is non-null.
	 */
	private LoginBean loginBean = null;
	/**
	 * Created lazily and shared by parseCommonBean and parseLoginBean, so at most one Gson
	 * instance exists per activity.
	 */
	private Gson gson = null;
	// 验证方式标识：国家码为 86 时为 1，其它为 0；
	private int smsCheckMode = 1;
	/**
	 * Starts at 86 to match the default smsCheckMode of 1. It is replaced by the picker result or
	 * the manual entry, and it is written with a leading "+" before the phone number in the dialog
	 * and passed as the "ccode" extra.
	 */
	private int countryCode = 86;
	
	@Override
	protected void initContentView(Bundle savedInstanceState) {
		// On KitKat and later the status bar is made translucent and tinted through
		// SystemBarTintManager; this runs before setContentView inflates the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(Color
					.parseColor("#00a2e9"));
			tintManager.setStatusBarTintEnabled(true);
		}
		setContentView(R.layout.activity_resister);
	}

	@Override
	protected void initViews() {
		// One progress dialog is created here and reused by the next button, the confirm dialog
		// and every broadcast handler, which each dismiss it.
		progressDialog = new ProgressDialog(RegisterActivity.this);
		progressDialog.setMessage(getString(R.string.wait));
		backButton = findViewById(R.id.ib_register_back);
		nextButton = findViewById(R.id.bt_register_next);
		// Next starts disabled; the phone-number watcher enables it once the field has text, and
		// updateNextButtonState separately toggles its clickability and background.
		nextButton.setEnabled(false);
		phoneNumberInput = findViewById(R.id.et_register_phonenumber);
		passwordInput = findViewById(R.id.et_register_pwd);
		attendantDetailText = findViewById(R.id.tv_register_attendant_detail);
		topicText = findViewById(R.id.tv_register_topic);
		attendantDetailText.setOnClickListener(this);
		topicText.setOnClickListener(this);
		countryLayout = findViewById(R.id.rl_register_country);
		selectedCountryText = findViewById(R.id.tv_register_country_selected);
		phoneNumberLayout = findViewById(R.id.ll_register_phonenumber);
		passwordLayout = findViewById(R.id.ll_register_pwd);
		phoneDeleteButton = findViewById(R.id.iv_actvity_register_phonenumber_deleteall);
		passwordDeleteButton = findViewById(R.id.iv_actvity_register_pwd_deleteall);
		agreeProtocolIcon = findViewById(R.id.iv_register_agreeprotocol);
		agreeProtocolText = findViewById(R.id.tv_register_agreeprotocol);
		// Syncs the icon with the default agreedToProtocol value before any click toggles it.
		updateAgreeIcon(agreedToProtocol);
		// 输入国家电话码界面
		countryContainer = findViewById(R.id.ll_country_container);
		nextLayout = findViewById(R.id.ll_register_next);
		phoneNumberTipText = findViewById(R.id.tv_register_phonenumber_tip);
		countryTipIcon = findViewById(R.id.iv_register_country_tip);
		countryInputLayout = findViewById(R.id.ll_register_country_input);
		countryCodeInput = findViewById(R.id.et_register_country_input);
		countryCodeDeleteButton = findViewById(R.id.iv_actvity_register_country_input_deleteall);
		
		loginText = findViewById(R.id.tv_register_login);
		loginText.setOnClickListener(this);
	}


	

	@Override
	protected void initData(Bundle savedInstanceState) {
		accountService = new AccountService();

		// 进入手机号码输入框时弹起键盘；
		final Timer keyboardTimer = new Timer();
		// One-shot TimerTask that fires after 398 ms on the timer's own thread, asks the input
		// method to show the keyboard for the phone field, then cancels the Timer so its thread
		// ends.
		keyboardTimer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) phoneNumberInput.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneNumberInput, 0);
				keyboardTimer.cancel();
			}
		}, 398);

		// Registered with the local broadcast manager for the four action strings handled in
		// RegisterReceiver.onReceive; onDestroy unregisters the same receiver object.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
		                                            IntentUtil.createFilter(
				                                   "ACTION_CREATE_APP_SUCCESS", "ACTION_CREATE_APP_FAIL",
				                                    "ACTION_REGISTER_APP_SUCCESS", "ACTION_REGISTER_APP_FAIL"));
		// 获取国家号码列表；
		CountryListLoader clLoader = new CountryListLoader(this, 0);
		countryCodes = clLoader.getCountryCodes();
		countryNames = clLoader.getCountryNames();
	}

	@Override
	protected void initListeners() {
		/**
		 * 点击国际电话选择按钮
		 */
		countryTipIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the country picker with request code 202 and an int[] {1} extra;
				// onActivityResult checks only the result code, not this request code.
				Intent it = new Intent(RegisterActivity.this,
				                                                    CountriesListActivity.class);
				it.putExtra(
						"activitytoCountryListActivity",
						new int[] { 1 });
				startActivityForResult(it,
				                                              202);
			}
		});

		agreeProtocolIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles agreement and redraws the tick; requestVerifyCode refuses to continue
				// while this is false.
				agreedToProtocol = !agreedToProtocol;
				updateAgreeIcon(agreedToProtocol);
			}
		});
		phoneDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNumberInput.setText("");
			}
		});
		passwordDeleteButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						passwordInput.setText("");
					}
				});
		countryCodeDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countryCodeInput.setText("");
			}
		});
		// One listener serves all three inputs, dispatched by view id. Gaining focus switches the
		// row to m_bg_edit and shows that row's clear icon only if the trimmed text is non-empty.
		// Losing focus restores m_bg_edityzm and hides the icon.
		final View.OnFocusChangeListener hasFocusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (v.getId()) {
				case R.id.et_register_country_input:
					if (hasFocus) {
						countryInputLayout
								.setBackgroundResource(R.drawable.m_bg_edit);
						if (countryCodeInput.getText().toString().trim()
								.length() > 0)
							countryCodeDeleteButton
									.setVisibility(View.VISIBLE);
					} else {
						countryInputLayout
								.setBackgroundResource(R.drawable.m_bg_edityzm);
						if (countryCodeDeleteButton.isShown())
							countryCodeDeleteButton
									.setVisibility(View.GONE);
					}
					break;
				case R.id.et_register_phonenumber:
					if (hasFocus) {
						phoneNumberLayout
								.setBackgroundResource(R.drawable.m_bg_edit);
						if (phoneNumberInput.getText().toString().trim()
								.length() > 0)
							phoneDeleteButton
									.setVisibility(View.VISIBLE);
					} else {
						phoneNumberLayout
								.setBackgroundResource(R.drawable.m_bg_edityzm);
						if (phoneDeleteButton.isShown())
							phoneDeleteButton
									.setVisibility(View.GONE);
					}
					break;
				case R.id.et_register_pwd:
					if (hasFocus) {
						passwordLayout
								.setBackgroundResource(R.drawable.m_bg_edit);
						if (passwordInput.getText().toString().trim()
								.length() > 0)
							passwordDeleteButton
									.setVisibility(View.VISIBLE);
					} else {
						passwordLayout
								.setBackgroundResource(R.drawable.m_bg_edityzm);
						if (passwordDeleteButton.isShown())
							passwordDeleteButton
									.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
		countryCodeInput.setOnFocusChangeListener(hasFocusListener);
		phoneNumberInput.setOnFocusChangeListener(hasFocusListener);
		passwordInput.setOnFocusChangeListener(hasFocusListener);

		/**
		 * 为电话输入框设置监听事件
		 */
		phoneNumberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
			                              int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a field holding only spaces counts as empty and hides the clear
				// icon.
				if (phoneNumberInput.getText().toString().trim()
						.length() > 0) {
					phoneDeleteButton
							.setVisibility(View.VISIBLE);
					// Enabling happens once and is not undone here; on every edit
					// updateNextButtonState then decides clickability and background from the
					// length rule.
					if (!nextButton.isEnabled())
						nextButton.setEnabled(true);
				} else {
					phoneDeleteButton
					.setVisibility(View.GONE);
				}
				updateNextButtonState();
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
			                              int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (passwordInput.getText().toString().trim()
						.length() > 0)
					passwordDeleteButton
							.setVisibility(View.VISIBLE);
				else
					passwordDeleteButton
							.setVisibility(View.GONE);
			}
		});

		countryCodeInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
			                              int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (countryCodeInput.getText().toString().trim()
						.length() > 0)
					countryCodeDeleteButton
							.setVisibility(View.VISIBLE);
				else
					countryCodeDeleteButton
							.setVisibility(View.GONE);
			}
		});
		// 点击“返回”
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 点击“下一步”按钮；
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard first so the toasts or the confirm dialog that follow are not
				// covered.
				hideKeyboard();
				// Preference "is_first_create" defaults to 0. Only the value 1 goes straight to
				// validation. Any other value shows the progress dialog and calls createApp, and
				// the flow resumes in onCreateAppSuccess or onCreateAppFail when the matching
				// broadcast arrives.
				int isFirstCreate = PrefsUtil.getInt(RegisterActivity.this,
						"is_first_create",
						0);
				if (isFirstCreate == 1)
					requestVerifyCode();
				else {
					progressDialog.show();
					accountService.createApp();
				}
			}
		});
	}

	/**
	 * 勾选/取消 用户规约；
	 * @param checked
	 */
	private void updateAgreeIcon(boolean checked) {
		agreeProtocolIcon
				.setImageResource(checked ? R.drawable.hook_selected_green : R.drawable.hook_unselected);
	}

	/**
	 * Code 86 hides the password row and switches to the 11-character rule; any other code shows
	 * the password row and uses the more-than-5 rule. Re-evaluating the button at once rechecks
	 * the text already typed: an 8-digit number is clickable under another code but becomes
	 * unclickable after switching to 86.
	 */
	private void applyCountrySelection(CountryInfo info) {
		if (info.getCode() == 86) {
			isDomesticCountry = true;
			usesFixedLengthPhone = true;
			passwordLayout.setVisibility(View.GONE);
		} else {
			isDomesticCountry = false;
			usesFixedLengthPhone = false;
			passwordLayout.setVisibility(View.VISIBLE);
		}
		updateNextButtonState();
	}

	/**
	 * 向服务器请求验证码；
	 * */
	private void requestVerifyCode() {
		// if countryCode equals to minus one,we should tip the user and terminate the process;
		if(countryCode == -1){
			ToastUtil.show(RegisterActivity.this,
			                         R.string.activity_help_forgetpwd_tip2,
			                         Toast.LENGTH_SHORT);
			return;
		}
		// Kept in a field because the confirm dialog's click handler, the VerificationActivity
		// intents and onDestroy all read it after this method returns.
		phoneNumber = phoneNumberInput.getText().toString().trim();
		final String pw = passwordInput.getText().toString().trim();
		// 协议没有勾选；
		if (!agreedToProtocol) {
			ToastUtil.show(RegisterActivity.this,
			                         R.string.actvity_register_net_tip13, Toast.LENGTH_SHORT);
			return;
		}

		// 手机号码为空
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show(RegisterActivity.this,
			                         R.string.activity_register_phonenone, Toast.LENGTH_SHORT);
			return;
		}

		// The password is validated only in mode 0 (non-86 codes), on trimmed text: "abc12" (5
		// characters) is rejected, while anything from 6 to 20 characters passes.
		if(smsCheckMode==0){
			// 密码为空；
			if (TextUtils.isEmpty(pw)) {
				ToastUtil.show(RegisterActivity.this,
						R.string.activity_register_pwdnone, Toast.LENGTH_SHORT);
				return;
			} else {
				// 密码长度不在 6 到 20 之间；
				if (pw.length() < 6 || pw.length() > 20) {
					ToastUtil.show(RegisterActivity.this,
					                         R.string.actvity_register_net_tip14,
					                         Toast.LENGTH_SHORT);
					return;
				}
			}
		}
		// Kept encoded, as the login stores it, for onDestroy to save with the account.
		password = PasswordEncoder.encode(pw);

		// 选中国家列表最后一项时，使用手动输入的国家码；
		if (selectedCountryIndex == countryNames.size() - 1) {
			String ccode = countryCodeInput.getText().toString().trim();
			// 国家码为空；
			if (TextUtils.isEmpty(ccode)) {
				ToastUtil.show(RegisterActivity.this,
				                         R.string.actvity_register_net_tip17, Toast.LENGTH_SHORT);
				return;
			} else {
				countryCode = Integer.valueOf(ccode);
			}

			if (countryCode == 86)
				smsCheckMode = 1;
			else
				smsCheckMode = 0;

		}

		// Builds the confirmation text as a mode-specific string resource, a newline, "+", the
		// country code and the number; for example, code 44 with 12345678 gives the resource text
		// followed by "+4412345678".
		String message = null;
		if (smsCheckMode == 0) {
			message = this.getResources()
					.getString(R.string.actvity_register_dialog_msg7)
					+ "\n+"
					+ countryCode
					+ this.phoneNumber;
		} else if (smsCheckMode == 1) {
			message = this.getResources()
					.getString(R.string.actvity_register_dialog_msg1)
					+ "\n+" + countryCode + this.phoneNumber;
		}

		// Custom dialog layout. The positive button shows the progress dialog and calls
		// accountService.requestVerifyCode with the current code and number; the negative button
		// only dismisses.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_register, null);
		TextView messageText = view.findViewById(R.id.tv_message);
		messageText.setText(message);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(view)
				.setPositiveButton(
						this.getResources().getString(
								R.string.actvity_register_dialog_msg5),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								progressDialog.show();
								accountService.requestVerifyCode(countryCode,
								                               phoneNumber);
								dialogInterface.dismiss();
							}
						})
				.setNegativeButton(
						this.getResources().getString(
								R.string.actvity_register_dialog_msg6),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						}).create();
		dialog.show();
		// Width and height are applied after show() so they act on the window the dialog has
		// created: 300 dp is converted to pixels, and the height wraps the content.
		if (dialog.getWindow() != null) {
			android.view.WindowManager.LayoutParams params = dialog
					.getWindow().getAttributes();
			params.width = DensityUtil.dpToPx(300);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(params);
		}
	}

	/**
	 * Uses setClickable rather than setEnabled and swaps the background to signal readiness. With
	 * the fixed-length rule, "12345678901" (11) is clickable and "1234567890" (10) is not. With
	 * the other rule, "123456" (6) is clickable and "12345" (5) is not.
	 */
	private void updateNextButtonState() {
		if (usesFixedLengthPhone) {
			if (phoneNumberInput.getText().toString().trim().length() == 11) {
				nextLayout
						.setBackgroundResource(R.drawable.shape_recharge_btn);
				nextButton.setClickable(true);
			} else {
				nextLayout
						.setBackgroundResource(R.drawable.shape_btn_unselected);
				nextButton.setClickable(false);
			}
		} else {
			if (phoneNumberInput.getText().toString().trim().length() > 5) {
				nextLayout
						.setBackgroundResource(R.drawable.shape_recharge_btn);
				nextButton.setClickable(true);
			} else {
				nextLayout
						.setBackgroundResource(R.drawable.shape_btn_unselected);
				nextButton.setClickable(false);
			}
		}
	}

	/**
	 * Uses the shared lazily created Gson to map a JSON string onto CommonBean.
	 */
	protected CommonBean parseCommonBean(String jsonStr, Class<CommonBean> clz){
		if(gson == null)
			gson = new Gson();
		return gson.fromJson(jsonStr, clz);
	}


	/**
	 * Handler created during field initialisation, which happens on the thread that constructs the
	 * activity. Its what values choose the action: 1 shows the loading view, 2 hides it, 3 toasts
	 * the login tip, 4 hides it and reruns requestVerifyCode, 5 toasts a network error, and 0
	 * parses a JSON result.
	 */
	private  Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = (String) msg.obj;
				AppLogger.getInstance().debug("UUWIFII 639 RegisterActivity GETDATAFROMNETSUNCESS smsck = "+smsCheckMode);
				// The result format follows the mode: mode 1 reads a CommonBean and goes to
				// handleRegisterResult; mode 0 reads a LoginBean, stores it in loginBean and goes
				// to handleLoginResult. Either way, the loading view is dismissed afterwards.
				if( smsCheckMode == 1){
					CommonBean cb = parseCommonBean(result, CommonBean.class);
					handleRegisterResult(cb.code);
				} else if (smsCheckMode == 0){
					loginBean = parseLoginBean(result);
					AppLogger.getInstance().debug("UUWIFI-RST RegisterActivity 691 loginBean = " + loginBean.toString());

					handleLoginResult(loginBean.getCode());
				}
				LoadingManager.getInstance().dismiss();
				break;
				case 1:
					LoadingManager.getInstance().show();
					break;
			case 2:
				LoadingManager.getInstance().dismiss();
				break;
			case 3:
				ToastUtil.show(RegisterActivity.this, R.string.actvity_login_tip13, Toast.LENGTH_SHORT);
				LoadingManager.getInstance().dismiss();
				break;
			case 4:
					LoadingManager.getInstance().dismiss();
					requestVerifyCode();
				break;
				case 5:
					// 获取网络数据失败；
					LoadingManager.getInstance().dismiss();
					ToastUtil.showMessage(R.string.dialog_network_error);
					break;
			default:
				break;
			}
		}
	};

	/**
	 * Shares the lazily created Gson with parseCommonBean.
	 */
	private LoginBean parseLoginBean(String result) {
		if(gson==null)
			gson = new Gson();
		return gson.fromJson(result, LoginBean.class);
	}

	private void handleLoginResult(int code){
		// Switches on loginBean.getCode(), which is also the value the handler passes in as code.
		switch (loginBean.getCode()) {
			// Marks success and attaches the encoded password to the bean; finish() then leads to
			// onDestroy, which writes the username, password and country code to preferences.
			case 111: //注册成功
				registerSucceeded = true;
				loginBean.setPassword(password);
				finish();
				break;
			case 11: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip11,
				                                           Toast.LENGTH_SHORT);
			}
				break;
			case 112: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip112,
				                                           Toast.LENGTH_SHORT);
			}
				break;
			case 113: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip113,
				                                           Toast.LENGTH_SHORT);
			}
				break;


			case 114: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip114,
				                                           Toast.LENGTH_SHORT);
			}
				break;

			case 115: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip115,
				                                           Toast.LENGTH_SHORT);
			}
				break;

			case 12: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip12,
				                                           Toast.LENGTH_SHORT);
			}
				break;

			// Code 500 shows the same tip12 message as code 12; codes not listed give no feedback.
			case 500: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip12,
				                                           Toast.LENGTH_SHORT);
			}
				break;
			default:
				break;
		}
	}

	private void handleRegisterResult(final int code){
		// Code 0 opens VerificationActivity and closes this screen. Every other listed code shows
		// its own toast, and unlisted codes do nothing.
		switch (code){
			case 0: {
				Intent intent = new Intent(RegisterActivity.this,
				                                                    VerificationActivity.class);
				// Each extra is wrapped in a one-element array under the keys "phoneNumber",
				// "ccode" and "jumpcode" (value 4). onRegisterAppSuccess and onRegisterAppFail
				// send the same shape.
				intent.putExtra("phoneNumber", new String[] { phoneNumber });
				intent.putExtra("ccode", new int[] { countryCode });
				intent.putExtra(
						"jumpcode",
						new int[] { 4 });
				startActivity(intent);
				finish();
			}
			break;
			case 11: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip11,
				                                           Toast.LENGTH_SHORT);
			}
			break;
			// 12 and 500 fall through to a single shared message.
			case 12:
			case 500: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip12,
				                                           Toast.LENGTH_SHORT);
			}
			break;
			case 112: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip112,
				                                           Toast.LENGTH_SHORT);
			}
			break;
			case 113: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip113,
				                                           Toast.LENGTH_SHORT);
			}
			break;
			case 114: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip114,
				                                           Toast.LENGTH_SHORT);
			}
			break;
			case 115: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip115,
				                                           Toast.LENGTH_SHORT);
			}
			break;
			case 486: {
				ToastUtil.show(RegisterActivity.this,
						R.string.actvity_register_net_tip18,
				                                           Toast.LENGTH_SHORT);
			}
			break;
		}
	}


	@Override
	public void onClick(View v) {
		// Handles the three text views wired in initViews. The login link finishes this screen;
		// the help and attendant-detail screens open on top of it.
		switch (v.getId()) {
			case R.id.tv_register_topic:
				Intent intentTopic=new Intent(this,Login_HelpActivity.class);
				startActivity(intentTopic);
				break;
			case R.id.tv_register_login: 
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.tv_register_attendant_detail:
                               this.startActivity(new Intent(this, Register_Attendant_DetailActivity.class));
				break;
		}
	}

	/**
	 * 从国家列表界面回来
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.getInstance().debug("UUWIFI RegisterActivity onActivityResult 208 ");
		// Only the result code is compared, so any launch returning RESULT_CODE_COUNTRY is treated
		// as a picked country; other results go to super.
		if (ActivityConstants.IntentExtras.RESULT_CODE_COUNTRY == resultCode) {
			CountryInfo updateCountry = null;
			if (data != null && data.getExtras() != null) {
				updateCountry = (CountryInfo) data
						.getSerializableExtra(ActivityConstants.IntentExtras.EXTRA_COUNTRY);
			}

			// A missing intent, missing extras or a missing CountryInfo leave the current country
			// and mode unchanged.
			if (updateCountry != null) {
				selectedCountryText.setText(updateCountry.getName());
				countryCode = updateCountry.getCode();
				// The mode is recomputed from the picked code before applyCountrySelection updates
				// the phone rule and the password row.
				if(countryCode == 86)
					smsCheckMode = 1;
				else
					smsCheckMode = 0;
				applyCountrySelection(updateCountry);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Maps each of the four registered action strings to its handler; any other action is ignored.
	 */
	private class RegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "ACTION_CREATE_APP_SUCCESS": {
					AppLogger.getInstance().debug("ACTION_CREATE_APP_SUCCESS");
					onCreateAppSuccess();
				}
					break;

				case "ACTION_CREATE_APP_FAIL": {
					AppLogger.getInstance().debug("ACTION_CREATE_APP_FAIL");
					onCreateAppFail(intent);
				}
					break;

				case "ACTION_REGISTER_APP_SUCCESS": {
					AppLogger.getInstance().debug("ACTION_REGISTER_APP_SUCCESS");
					onRegisterAppSuccess(intent);
				}
					break;

				case "ACTION_REGISTER_APP_FAIL": {
					AppLogger.getInstance().debug("ACTION_REGISTER_APP_FAIL");
					onRegisterAppFail(intent);
				}
					break;

				default:
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Credentials are persisted only after a code-111 login result. The username is the
		// country code joined to the number, e.g. 86 and "12345678901" give "8612345678901". The
		// password is the encoded form, and the account id key receives only the country code as
		// text.
		if (registerSucceeded && loginBean!= null) {
			PrefsUtil.putString(RegisterActivity.this,
			                           ActivityConstants.PreferenceKeys.usernameKey,
			                           countryCode + phoneNumber);
			PrefsUtil.putString(RegisterActivity.this,
			                           ActivityConstants.PreferenceKeys.passwordKey,
			                           password);
			PrefsUtil.putString(RegisterActivity.this,
			                           ActivityConstants.PreferenceKeys.accountIdKey,
			                           String.valueOf(countryCode));
			registerSucceeded = false;
		}
		// Unregisters the receiver registered in initData before handing off to super.onDestroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 隐藏键盘
	 * */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns without hiding when no view has focus or the focused view has no window token;
		// HIDE_NOT_ALWAYS is passed as the hide flag.
		if (inputMethodManager.isActive()) {
			if (getCurrentFocus() == null
					|| getCurrentFocus().getWindowToken() == null) {
				return;
			}
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void onCreateAppFail(Intent intent) {
		progressDialog.dismiss();
		// Without a KEY_CREATE_APP extra, only the progress dialog is dismissed and no message
		// appears. With it, the LoginChecker mapping is preferred, then the raw text, then the
		// fail_to_register string.
		if (IntentUtil.hasExtra(intent, "KEY_CREATE_APP")) {
			String  msg = intent
					.getStringExtra("KEY_CREATE_APP");
			AppLogger.getInstance().error("login app fail reason:" + msg);
			String doubleCheckedMsg = LoginChecker.getErrorMessage(msg);
			if (TextUtils.isEmpty(doubleCheckedMsg)
					&& !TextUtils.isEmpty(msg)) {
				doubleCheckedMsg = msg;
			}
			ToastUtil.show(TextUtils.isEmpty(doubleCheckedMsg) ? getString(R.string.fail_to_register)
					: doubleCheckedMsg);
		}
	}

	/**
	 *  当注册请求创建App成功之后，向服务器请求验证码
	 */
	private void onCreateAppSuccess() {
		// Resumes the next-button flow. requestVerifyCode runs its full validation here, so a
		// validation toast can still appear after createApp succeeds.
		progressDialog.dismiss();
		requestVerifyCode();
	}

	private void onRegisterAppFail(Intent intent) {
		progressDialog.dismiss();
		String  msg = null;
		if (IntentUtil.hasExtra(intent, "KEY_REGISTER_APP")) {
			msg = intent.getStringExtra("KEY_REGISTER_APP");
		}

		// The message is split on "_" and the second piece becomes the exception code; for
		// example, "E_130020_X" yields "130020". A null message or one without "_" leaves the code
		// as "", which matches neither listed value.
		String[] parts = msg != null ? msg.split("_") : new String[0];
		String exceptionCode = "";
			if(parts.length>1)
				exceptionCode = parts[1];
		
		// These two codes lead to the same hand-off to VerificationActivity as a success, and this
		// screen closes.
		if(exceptionCode.equalsIgnoreCase("130020")||exceptionCode.equalsIgnoreCase("130014")){
			Intent verificationIntent =	new Intent(this, VerificationActivity.class);
				verificationIntent.putExtra("phoneNumber", new String[] { phoneNumber });
				verificationIntent.putExtra("ccode", new int[] { countryCode });
				verificationIntent.putExtra("jumpcode", new int[] { 4 });
			startActivity(verificationIntent);
			finish();
			return;
		}
		// Same fallback order as onCreateAppFail: the LoginChecker text, then the raw message,
		// then verify_code_fail.
		String doubleCheckedMsg = LoginChecker.getErrorMessage(msg);
		if (TextUtils.isEmpty(doubleCheckedMsg) && !TextUtils.isEmpty(msg)) {
			doubleCheckedMsg = msg;
		}
		final String displayedMsg = TextUtils.isEmpty(doubleCheckedMsg)?getString(R.string.verify_code_fail):doubleCheckedMsg;

		AppLogger.getInstance().error("register app fail reason:" + msg);

		ToastUtil.show(displayedMsg);
	}

	/**
	 * Shows the verify_code_succss toast, then passes the number and country code to
	 * VerificationActivity and closes this screen.
	 */
	private void onRegisterAppSuccess(Intent intent) {
		progressDialog.dismiss();
		ToastUtil.show(getString(R.string.verify_code_succss));
		Intent verificationIntent =	new Intent(this, VerificationActivity.class);
		verificationIntent.putExtra("phoneNumber", new String[] { phoneNumber });
		verificationIntent.putExtra("ccode", new int[] { countryCode });
		verificationIntent.putExtra("jumpcode", new int[] { 4 });
		startActivity(verificationIntent);
		finish();
	}
	
	/**
	 * Initialised when the activity is constructed, so it already exists when initData registers
	 * it and when onDestroy unregisters it.
	 */
	private BroadcastReceiver receiver = new RegisterReceiver();
}
