package net.zaltatro.app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：onCreate 依次调用各个钩子，子类只覆盖需要的部分
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow(savedInstanceState);
        initContentView(savedInstanceState);
        initViews();
        registerEvents();
        initData(savedInstanceState);
        initListeners();
        bindListeners();
    }

    protected void setupWindow(Bundle savedInstanceState) {
    }

    protected void initContentView(Bundle savedInstanceState) {
    }

    protected void initViews() {
    }

    protected void registerEvents() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * 后退键；默认不做任何事
     */
    protected void onBack() {
    }
}
