/*
 * Shows a web page: initView reads the address from the path extra, turns on JavaScript and loads
 * it, and a plain WebViewClient keeps followed links inside this view instead of passing them to
 * another app.
 */
package com.example.shopcode.activities;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.shopcode.R;
import com.littlespider.junelibrary.BaseActivity;

public class WebActivity extends BaseActivity {
    @Override
    protected void initView() {
        super.initView();
        WebView mWebView = findViewById(R.id.web_view);
        String path = getIntent().getStringExtra("path");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(path);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getResLayout() {
        return R.layout.activity_web;
    }
}
