/*
 * Hosts the app's four bottom tabs, each a fragment in fram_layout. The home fragment is added at
 * start and the others are created the first time their tab is selected. Every tab change hides
 * all existing fragments, then shows or adds the chosen one, and the fragment fields keep each
 * instance between switches. The activity also listens on EventBus for one-click login data and
 * posts it to the server. When the reply code is 0, it stores the token in ConfigValue, the
 * "user_table" preferences and RequestUtilByOk, then returns to the home tab.
 */
package com.example.shopcode;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.shopcode.Fragments.personal.HomeFragment;
import com.example.shopcode.Fragments.personal.MyFragment;
import com.example.shopcode.Fragments.personal.ShopCartFragment;
import com.example.shopcode.Fragments.personal.SortFragment;
import com.example.shopcode.beans.ConfigValue;
import com.example.shopcode.beans.LoginBean;
import com.example.shopcode.event.OneClickLoginEvent;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, RequestUtilByOk.RequestCallback {

    private HomeFragment frHome;
    private SortFragment frSort;
    private ShopCartFragment frShopCart;
    private MyFragment frMy;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    public RadioGroup tabBar;
    RequestUtilByOk request = new RequestUtilByOk(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so getAddress can receive events; onDestroy unregisters
        // to match.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);
        FrameLayout framLayout = findViewById(R.id.fram_layout);
        tabBar = findViewById(R.id.tab_bar);
        RadioButton tabHome = findViewById(R.id.tab_home);
        RadioButton tabSort = findViewById(R.id.tab_sort);
        RadioButton tabShopCart = findViewById(R.id.tab_shoppingcart);
        RadioButton tabMy = findViewById(R.id.tab_my);
        ((RadioButton) tabBar.getChildAt(0)).setChecked(true);
        // The first tab is checked before this listener is set, so no callback fires for it;
        // initFragment adds the home fragment instead.
        tabBar.setOnCheckedChangeListener(this);
        // The saved token is put in place before any fragment exists.
        RequestUtilByOk.token = SPUtils.getInstance("user_table").getString("token");
        initFragment();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1) {
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Goes through the same checked-change listener as a tap, which ends in showHome.
        tabBar.check(R.id.tab_home);// 切换到首页
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        manager = getSupportFragmentManager();//实例化
        transaction = manager.beginTransaction();  //开始事务
        // Fragments restored after a recreation go, since no field tracks them to hide or show.
        for (Fragment restored : manager.getFragments()) transaction.remove(restored);
        // Only the home fragment is made up front; the other three fields stay null until their
        // tab is first chosen.
        frHome = new HomeFragment();
        transaction.add(R.id.fram_layout, frHome);//添加
        transaction.commit();   //提交，否则不可见
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int selectId) {

        switch (selectId) {
            case R.id.tab_home:
                showHome();
                break;
            case R.id.tab_sort:
                transaction = manager.beginTransaction();//开始执行事务
                hideAll(transaction);
                if (frSort != null) {
                    transaction.show(frSort);
                } else {
                    frSort = new SortFragment();
                    transaction.add(R.id.fram_layout, frSort);
                }
                transaction.commit();
                break;
            case R.id.tab_shoppingcart:
                transaction = manager.beginTransaction();//开始执行事务
                hideAll(transaction);
                if (frShopCart != null) {
                    transaction.show(frShopCart);
                } else {
                    frShopCart = new ShopCartFragment();
                    transaction.add(R.id.fram_layout, frShopCart);
                }
                // Runs on every selection of this tab, before the commit that shows it.
                frShopCart.refreshData();
                transaction.commit();
                break;
            case R.id.tab_my:
                transaction = manager.beginTransaction();//开始执行事务
                hideAll(transaction);
                if (frMy != null) {
                    transaction.show(frMy);
                } else {
                    frMy = new MyFragment();
                    transaction.add(R.id.fram_layout, frMy);
                }
                transaction.commit();
                break;
        }

    }

    private void showHome() {
        transaction = manager.beginTransaction();//开始执行事务
        hideAll(transaction);
        if (frHome != null) {
            transaction.show(frHome);
        } else {
            frHome = new HomeFragment();
            transaction.add(R.id.fram_layout, frHome);
        }
        transaction.commit();
    }


    private void hideAll(FragmentTransaction transaction) {
        // The transaction passed in is replaced here, so the hides are committed in their own
        // transaction ahead of the caller's show or add commit.
        transaction = manager.beginTransaction();//开始执行事务
        if (frHome != null) {
            transaction.hide(frHome);
        }
        if (frSort != null) {
            transaction.hide(frSort);
        }
        if (frShopCart != null) {
            transaction.hide(frShopCart);
        }
        if (frMy != null) {
            transaction.hide(frMy);
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onFailed() {

    }

    @Override
    public void onSuccess(String json, String tag) {
        if ("oneClickLogin".equals(tag)) {
            Log.d("mz--", "onSuccess");
            LoginBean bean = GsonUtils.fromJson(json, new TypeToken<LoginBean>() {
            }.getType());
            // Only a reply code of 0 counts as success here; a null bean or any other code leaves
            // the token and the tabs unchanged.
            if (bean != null && bean.getCode() == 0) {
                ToastUtils.showShort("登录成功!");
                ConfigValue.token = bean.getToken();
                SPUtils.getInstance("user_table").put("token", ConfigValue.token);
                RequestUtilByOk.token = ConfigValue.token;
                showHome();
            }

        }
    }

    /**
     * Called on the main thread for each OneClickLoginEvent. The event's data goes to the
     * one-click login endpoint, and the reply comes back to onSuccess under the tag
     * "oneClickLogin".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAddress(OneClickLoginEvent event) {
        HashMap<String, String> map = new HashMap<>();
        map.put("data", event.getData());
        request.post("https://api.shop.example/index.php//Login/phoneOneClickLogin", map, "oneClickLogin");
    }
}
