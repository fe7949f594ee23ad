/*
 * Keeps a static reference to the application and defines the start-up work as a callback held by
 * CreateInitHelper: WeChat registration, a reset of the resource configuration and Bugly setup.
 * onCreate runs that callback at once only when "first_open" in "app_table" is stored as false. On
 * a fresh install the default of true means it is skipped here.
 */
package com.example.shopcode;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.example.shopcode.utils.CreateInitHelper;
import com.tencent.bugly.Bugly;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    private static MyApplication application;

    public static MyApplication getApplication() {
        return application;
    }

    /**
     * Null until regToWx runs through the init callback.
     */
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        CreateInitHelper.getInstance().setCallback(new CreateInitHelper.HelperCallback() {
            @Override
            public void init() {
                //初始化操作
                Log.i("prince", "初始化");
                regToWx();
                setSize();
                initBugly(); //初始化Bugly插件；
            }
        });

        // 非首次打开时直接执行初始化
        boolean isFirstOpen = SPUtils.getInstance("app_table").getBoolean("first_open", true);
        if (!isFirstOpen) {
            CreateInitHelper.getInstance().getCallback().init();
        }
    }

    private void initBugly() {
        // 调用初始化方法
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);

    }

    private void setSize() {
        Resources res = super.getResources();
        // setToDefaults gives a configuration with default values, font scale among them, which
        // then replaces the resources' current configuration.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Registers the app again each time this broadcast arrives.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }


}
