/*
 * Shows the page named by web_url in an in-app WebView, with JavaScript on. It also gives the host
 * a way to step back through the page history before it leaves.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.suixingmao.R;

/**
 * 网页模式的主页：加载 web_url
 */
public class WebViewFragment extends BaseFragment {
    private WebView webView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = view.findViewById(R.id.wv_home);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps link navigation inside this view instead of passing it to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.web_url));
    }

    /**
     * 网页能后退时后退并返回 false；已无可后退的页面时返回 true
     */
    public boolean canGoBack() {
        // Before createView sets webView, this returns true, so the caller handles back itself.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }
}
