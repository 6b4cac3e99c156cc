/*
 * Hosts the main screen: fragments are stacked in R.id.fly and one is shown at a time by hiding
 * the rest, with the bottom tabs highlighting the visible one. The boolean resource showTapHome
 * chooses between a three-tab layout (home, device, account) and a WebView layout that also holds
 * the device fragment. Fragments are added on the first window focus, so showFragment and switchTo
 * only work after that. Login runs through AccountService and is prompted by first-run state, by
 * network changes before Android N or the ACTION_TIMER broadcast from N on, and by local
 * broadcasts for app creation and login results; loggedIn stops repeat logins after a success.
 */
package net.zaltatro.uuwifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppEnv;
import net.zaltatro.app.util.BusManager;
import net.zaltatro.app.util.CacheUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.util.WindowUtils;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.ActivityConstants;
import net.zaltatro.uuwifi.LoginChecker;
import net.zaltatro.uuwifi.service.AccountService;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.HomeBottomFragment;
import net.zaltatro.uuwifi.ui.fragment.PackageFragment;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;
import net.zaltatro.uuwifi.util.PrefsUtil;
import net.zaltatro.uuwifi.util.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主Activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_home)
    private LinearLayout homeTab;
    @ViewInject(R.id.ll_account)
    private LinearLayout accountTab;
    @ViewInject(R.id.ll_device)
    private LinearLayout deviceTab;
    @ViewInject(R.id.negative_bar)
    private LinearLayout negativeBar;

    /**
     * The fragment now shown; it stays null until the first window focus, and onClick and
     * onBackPressed read it to ignore repeat taps and pick the back action.
     */
    private FragmentsAvailable currentFragment;
    private Fragment homeFragment;
    private Fragment accountFragment;
    private Fragment deviceFragment;
    private Fragment webViewFragment;
    private FragmentManager fragmentManager;
    private AccountService accountService;
    private NetworkChangeReceiver networkReceiver;
    private JobSchedulerReceiver jobReceiver;
    /**
     * True for 2000 ms after a back press that showed the exit toast; a back press while it is set
     * ends the app.
     */
    private boolean exitPending = false;
    /**
     * Set only by the login success broadcast and never cleared here, so afterwards requestLogin
     * and the first-run path send no login.
     */
    private boolean loggedIn = false;
    /**
     * True when the int preference "is_first_create" equals 1; an absent value reads 0, so a fresh
     * install goes through createApp.
     */
    private boolean firstCreate = false;
    /**
     * Makes onWindowFocusChanged add the fragments only once, on the first focus gain.
     */
    private boolean initialized = false;
    private boolean showTapHome = false;
    private BroadcastReceiver actionReceiver = new ActionReceiver();

    @Override
    protected void setupWindow(Bundle savedInstanceState) {
        // 实现半透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            WindowUtils.setStatusBarFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        showTapHome = getResources().getBoolean(R.bool.showTapHome);
        if (!showTapHome) {
            // Hardware acceleration is requested for this window only in the WebView layout.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams
                    .FLAG_HARDWARE_ACCELERATED);
        }

        // Must come before the injection below: the @ViewInject fields are looked up in this
        // inflated layout and stay null until then.
        setContentView(R.layout.activity_main);

        // 注入视图
        x.view().inject(this);
    }

    @Override
    protected void registerEvents() {
        BusManager.getInstance().register(this);
        // The bottom tab bar is shown only in the three-tab layout; the WebView layout has no
        // tabs.
        if (!showTapHome) {
            negativeBar.setVisibility(View.GONE);
        } else {
            negativeBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();

        firstCreate = PrefsUtil.getInt(this, "is_first_create", 0) == 1;

        // 初始化登录器
        accountService = new AccountService();

        registerNetworkReceiver();

        // Registered before checkLoginState, so a result broadcast for the createApp or login it
        // starts can already be received.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(actionReceiver,
                        IntentUtil.createFilter("ACTION_CREATE_APP_SUCCESS",
                                "ACTION_LOGIN_SUCCESS",
                                "ACTION_LOGIN_FAIL")
                );

        checkLoginState();
    }

    @Override
    protected void bindListeners() {
        deviceTab.setOnClickListener(this);
        accountTab.setOnClickListener(this);
        homeTab.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fragment transactions wait for the first focus gain; later focus changes skip this block
        // because initialized is then true.
        if (hasFocus && !initialized) {
            addFragments();
            if (showTapHome) {
                showFragment(homeFragment);
                currentFragment = FragmentsAvailable.HOME;
            } else {
                showFragment(webViewFragment);
                currentFragment = FragmentsAvailable.WEBVIEW;
            }
            initialized = true;
        }
    }

    /**
     * Adds all fragments of the chosen layout in one transaction, each visible until showFragment
     * hides the others; commitAllowingStateLoss lets the commit run even after the activity state
     * is saved, with the change possibly lost on restore.
     */
    private void addFragments() {
        if (showTapHome) {
            if (homeFragment == null) {
                homeFragment = new HomeBottomFragment();
            }
            if (deviceFragment == null) {
                deviceFragment = new DeviceFragment();
            }
            if (accountFragment == null) {
                accountFragment = new PackageFragment();
            }
            fragmentManager
                    .beginTransaction()
                    .add(R.id.fly, homeFragment, "home")
                    .add(R.id.fly, deviceFragment, "device")
                    .add(R.id.fly, accountFragment, "account")
                    .commitAllowingStateLoss();
        } else {
            if (webViewFragment == null) {
                webViewFragment = new WebViewFragment();
            }
            if (deviceFragment == null) {
                deviceFragment = new DeviceFragment();
            }
            fragmentManager
                    .beginTransaction()
                    .add(R.id.fly, webViewFragment, "webview")
                    .add(R.id.fly, deviceFragment, "device")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 隐藏所有Fragment
     */
    private void hideAllFragments() {
        // Relies on addFragments having set every fragment field of the current layout, since each
        // is passed to hide.
        if (showTapHome) {
            fragmentManager
                    .beginTransaction()
                    .hide(deviceFragment)
                    .hide(homeFragment)
                    .hide(accountFragment)
                    .commitAllowingStateLoss();
        } else {
            fragmentManager
                    .beginTransaction()
                    .hide(webViewFragment)
                    .hide(deviceFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 显示Fragment
     *
     * @param fragment
     */
    private void showFragment(Fragment fragment) {
        // Hiding all and showing the target are two separate commits; they run in order, so only
        // the target ends up visible.
        hideAllFragments();
        if (showTapHome) {
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            // The highlighted tab follows the fragment's class; any other fragment is shown
            // without changing the selection.
            if (fragment instanceof HomeBottomFragment) {
                updateTabSelection(FragmentsAvailable.HOME);
            } else if (fragment instanceof DeviceFragment) {
                updateTabSelection(FragmentsAvailable.DEVICE);
            } else if (fragment instanceof PackageFragment) {
                updateTabSelection(FragmentsAvailable.ACCOUNT);
            } else {
                AppLogger.getInstance().debug("it is not tap fragment");
            }
        } else {
            // In the WebView layout there are no tabs, so the fragment is only shown, with a fade.
            fragmentManager
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
    }

    private void registerNetworkReceiver() {
        // Before Android N a runtime CONNECTIVITY_ACTION receiver is used; from N on the local
        // ACTION_TIMER sent by UUWiFiJobService takes its place. Only one of the two fields is
        // set, which the null checks in onDestroy rely on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);
        } else {
            jobReceiver = new JobSchedulerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_TIMER");
            LocalBroadcastManager.getInstance(this).registerReceiver(jobReceiver, filter);
        }
    }

    /**
     * 检测登录状态
     */
    private void checkLoginState() {
        // 第一次启动直接登录
        if (firstCreate) {
            // On a first-create run a login is requested directly unless a success was already
            // seen; otherwise createApp runs, and its ACTION_CREATE_APP_SUCCESS broadcast leads
            // through onAppCreated to requestLogin.
            if (!loggedIn) {
                requestLogin();
            }
        } else {
            // 通过云端更新登录状态
            accountService.createApp();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the tab already shown are ignored, avoiding needless hide and show commits.
        switch (v.getId()) {
            case R.id.ll_home:
                if (currentFragment != FragmentsAvailable.HOME) {
                    switchTo(FragmentsAvailable.HOME);
                }
                break;
            case R.id.ll_device:
                if (currentFragment != FragmentsAvailable.DEVICE) {
                    switchTo(FragmentsAvailable.DEVICE);
                }
                break;
            case R.id.ll_account:
                if (currentFragment != FragmentsAvailable.ACCOUNT) {
                    switchTo(FragmentsAvailable.ACCOUNT);
                }
                break;
            default:
                break;
        }
    }

    public void switchTo(FragmentsAvailable fragment) {
        // Maps the enum to its fragment field, creating the instance when the field is still null.
        Fragment targetFragment = null;
        switch (fragment) {
            case HOME:
                if (homeFragment == null) {
                    homeFragment = new HomeBottomFragment();
                }
                targetFragment = homeFragment;
                break;
            case DEVICE:
                if (deviceFragment == null) {
                    deviceFragment = new DeviceFragment();
                }
                targetFragment = deviceFragment;
                break;
            case ACCOUNT:
                if (accountFragment == null) {
                    accountFragment = new PackageFragment();
                }
                targetFragment = accountFragment;
                break;
            case WEBVIEW:
                if (webViewFragment == null) {
                    webViewFragment = new WebViewFragment();
                }
                targetFragment = webViewFragment;
                break;
            default:
                break;
        }
        showFragment(targetFragment);
        // Recorded after showing, so onClick and onBackPressed see the new tab.
        currentFragment = fragment;
    }

    /**
     * 将底部导航栏所有选中全部切换为未选中状态, 重置底部导航栏
     */
    private void deselectTabs() {
        homeTab.setSelected(false);
        accountTab.setSelected(false);
        deviceTab.setSelected(false);
    }

    /**
     * 更新底部导航栏的选中状态
     *
     * @param current 当前选中的选项卡
     */
    public void updateTabSelection(FragmentsAvailable current) {
        // Clearing first keeps at most one tab selected; WEBVIEW has no tab, so it leaves all
        // three cleared.
        deselectTabs();
        switch (current) {
            case HOME:
                homeTab.setSelected(true);
                break;
            case ACCOUNT:
                accountTab.setSelected(true);
                break;
            case DEVICE:
                deviceTab.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 从本地获取数据，已登录状态则请求登录
     */
    public void requestLogin() {
        Context context = AppEnv.getContext();
        String username = PrefsUtil.get(context, ActivityConstants.PreferenceKeys.usernameKey, "");
        String password = PrefsUtil.get(context, ActivityConstants.PreferenceKeys.passwordKey, "");
        // The group id defaults to "-1" when no account id was stored.
        String loginGroupId = PrefsUtil.get(context, ActivityConstants.PreferenceKeys.accountIdKey, "-1");

        // 未登录状态
        if (!loggedIn && LoginChecker.isLoggedIn()) {
            // Sent only when no success broadcast has arrived yet and LoginChecker.isLoggedIn() is
            // true; otherwise nothing is requested.
            accountService.login(username, password, loginGroupId);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only switches fragments or goes through
        // handleBackExit and never finishes the activity on its own.
        if (!showTapHome) {
            // 后退按钮相应
            if (currentFragment == FragmentsAvailable.DEVICE) {
                switchTo(FragmentsAvailable.WEBVIEW);
            } else if (currentFragment == FragmentsAvailable.WEBVIEW) {
                // In the WebView layout the exit prompt runs only when the fragment's canGoBack
                // returns true; otherwise back does nothing here.
                if (((WebViewFragment) webViewFragment).canGoBack()) {
                    handleBackExit();
                }
            }
        } else {
            // In the three-tab layout, back from any tab goes to the exit prompt.
            if (currentFragment == FragmentsAvailable.HOME
                    || currentFragment == FragmentsAvailable.DEVICE
                    || currentFragment == FragmentsAvailable.ACCOUNT) {
                handleBackExit();
            }
        }
    }

    private boolean handleBackExit() {
        boolean shouldExit = true;
        // 后退按钮相应
        if (!exitPending) {
            exitPending = true;
            ToastUtil.show(getResources().getString(R.string.toast_exit_app));
            // Timer(true) runs on a daemon thread, so it cannot keep the process alive;
            // exitPending is cleared from that thread.
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);    // 2s
        } else {
            finish();
            // killProcess ends the whole app process, not only this activity, so every screen and
            // service of the app stops with it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            shouldExit = false;
        }
        return shouldExit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 实现点击软键盘外后关闭软键盘
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            // Touches no view consumed reach here; if a view holds focus the keyboard is hidden
            // and hideSoftInputFromWindow's result is returned instead of passing the event on.
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Each null check matches the one receiver registerNetworkReceiver set up for this Android
        // version.
        if (jobReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(jobReceiver);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);

        // 清空账户套餐信息缓存
        CacheUtils.put("title_day_pack_info", "key_day_pack_info", null);
        CacheUtils.put("title_month_pack_info", "key_month_pack_info", null);
        super.onDestroy();
    }

    // ActionReceiver分支操作
    private void handleLoginFail(Intent intent) {
        // Without the KEY_ACTION_LOGIN extra, or with any code other than 122, the failure is
        // ignored and this screen stays.
        if (IntentUtil.hasExtra(intent, "KEY_ACTION_LOGIN")) {
            String responseJson = intent.getStringExtra("KEY_ACTION_LOGIN");
            // The response's code is read; on 122 the login screen opens and this activity finishes.
            JSONObject response = JSON.parseObject(responseJson);
            if (response != null && response.getIntValue("code") == 122) { // 122登录失败通过广播传递
                Intent intentToLoginActivity = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intentToLoginActivity);
                finish();
            }
        }
    }

    private void handleLoginSuccess(Intent intent) {
        // loggedIn标志为true，将禁止登录请求
        loggedIn = true;
    }

    private void onAppCreated() {
        // Called once createApp has succeeded; requestLogin still skips the request when a success
        // was already seen.
        requestLogin();
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.getInstance().error("NetworkChangeReceiver");

            // 延迟2000ms
            Handler handler = new Handler();
            // Receivers registered at runtime are called on the main thread, so this Handler posts
            // there; checkLoginState runs 2000 ms after each change, one run per broadcast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkLoginState();
                }
            }, 2000);
        }
    }

    private class JobSchedulerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.getInstance().info("JobSchedulerReceiver");

            // Runs at once, without the delay the network path uses.
            checkLoginState();
        }

    }

    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the three actions in the filter built in initData are delivered, so each has
            // its own branch.
            switch (action) {
                case "ACTION_CREATE_APP_SUCCESS":
                    AppLogger.getInstance().info("ACTION_CREATE_APP_SUCCESS");
                    onAppCreated();
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    AppLogger.getInstance().info("ACTION_LOGIN_SUCCESS");
                    handleLoginSuccess(intent);
                    break;
                case "ACTION_LOGIN_FAIL":
                    AppLogger.getInstance().info("ACTION_LOGIN_FAIL");
                    handleLoginFail(intent);
                    break;
            }
        }
    }

}
