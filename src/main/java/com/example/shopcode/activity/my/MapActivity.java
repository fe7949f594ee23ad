package com.example.shopcode.activity.my;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blankj.utilcode.util.ToastUtils;
import com.example.shopcode.R;
import com.example.shopcode.event.AddressEvent;
import com.littlespider.junelibrary.BaseActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

public class MapActivity extends BaseActivity {

    WebView mWebView;
    private RxPermissions rxPermissions;
    private boolean hasPermissions = false;

    @Override
    protected int getResLayout() {
        return R.layout.activity_map;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        mWebView=findViewById(R.id.web_view);
        // From Android 6 the map page is loaded only from the permission-granted callback in
        // checkVersion; before it, at once.
        checkVersion();
    }

    private void setMap() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin without asking. Passing false for
                // retain means the grant is not remembered beyond this session.
                callback.invoke(origin, true, false);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below covers both branches: the WebView never handles a
                // navigation itself, and ordinary links are reloaded here explicitly.
                if (!url.startsWith("http://callback")) {
                    view.loadUrl(url);
                } else {
                    try {
                        // The whole URL is percent-decoded before parsing, so getQueryParameter
                        // reads values from the already-decoded text.
                        Uri uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
                        String cityName = uri.getQueryParameter("city");
                        String addr = uri.getQueryParameter("addr");
                        // The address reaches callers in two ways: EventBus subscribers receive
                        // the event, and a caller that started this screen for a result receives
                        // the intent.
                        EventBus.getDefault().post(new AddressEvent(addr));
                        // The launching intent is reused as the result carrier, so any extras it
                        // already held are returned alongside "detail".
                        Intent intent= getIntent();
                        intent.putExtra("detail",addr);
                        setResult(RESULT_OK,intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        mWebView.loadUrl("https://mapapi.qq.com/web/mapComponents/locationPicker/v/index.html?search=1&type=0&backurl=http://callback&key=YOUR_MAP_KEY&referer=com.example.shopcode");
    }

    private void checkVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//运行时权限的处理
             rxPermissions = new RxPermissions(this);
            // granted is true only when both location permissions are granted.
            rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(granted -> {
                        if (granted) {    // All permissions are granted !
                            setMap();
                            hasPermissions = true;
                        } else {        // At least one permission is denied
                            // When permission is denied, setMap never runs and the WebView stays
                            // blank; nothing here asks again.
                            ToastUtils.showShort("权限未开启");
                            hasPermissions = false;
                        }
                    });
        } else {
            setMap();
        }
    }
}
