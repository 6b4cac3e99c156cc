/*
 * Shows a help page in a WebView whose fields are injected by xUtils after the layout is set. Both
 * the on-screen back button and the onBack hook start a new LoginActivity instead of finishing
 * this one.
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

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class Login_HelpActivity extends BaseActivity {
    @ViewInject(R.id.wb_login_help)
    WebView helpWebView;

    @ViewInject(R.id.ib_login_help_back)
    ImageButton backButton;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(Color.parseColor("#00a2e9"));
            tintManager.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_login_help);
        // Injection binds the annotated fields from the layout just set. It must come after
        // setContentView and before any use of helpWebView or backButton.
        x.view().inject(this);
    }

    @Override
    protected void initViews() {


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        WebSettings settings = helpWebView.getSettings();
        // Wide viewport with overview mode makes pages that declare a wide layout fit the screen
        // width when first shown.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so it stays below the new login screen.
                Intent loginIntent = new Intent(Login_HelpActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
        });
    }

    @Override
    protected void onBack(){
        super.onBack();
        startActivity(new Intent(this, LoginActivity.class));
    }
}
