/*
 * Displays the account registration agreement from a bundled HTML asset, choosing the Chinese or
 * English page during data setup. Views are looked up in initViews and configured in initData, so
 * that order is required. The on-screen back button finishes the screen, while the onBack hook
 * starts RegisterActivity.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.util.LocaleUtil;

/**
 * 阅读账号服务注册协议详情
 *
 */
public class Register_Attendant_DetailActivity extends BaseActivity {
    private ImageButton backButton;
    private WebView webView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_register_attendant_detial);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ib_register_attendant_detail_back);
        webView = findViewById(R.id.wb_register_attendant_detail);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus();
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSaveFormData(true);
        ws.setLoadWithOverviewMode(true);
        // No-cache mode loads the page fresh each time instead of from the WebView cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setSupportZoom(true);

        // The onlyChinese resource forces the Chinese page. Otherwise the language is compared
        // without regard to case, so zh_CN or ZH_cn picks Chinese, and null or any other value,
        // such as en_US or zh_TW, picks English.
        if (getResources().getBoolean(R.bool.onlyChinese)) {
            webView.loadUrl(" file:///android_asset/uuwifiProtocol_zh_CN.html " );
        } else {
            String currentLanguage = LocaleUtil.currentLanguage();
            if (currentLanguage != null && currentLanguage.equalsIgnoreCase("zh_CN")) {
                webView.loadUrl(" file:///android_asset/uuwifiProtocol_zh_CN.html " );
            } else {
                webView.loadUrl(" file:///android_asset/uuwifiProtocol_en_US.html ");
            }
        }
    }


    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishes without starting another screen.
                finish();
            }
        });
    }

    @Override
    protected void onBack(){
        super.onBack();
        // Unlike the back button, this path opens RegisterActivity without finishing the current
        // screen.
        startActivity(new Intent(this, RegisterActivity.class));
    }

}
