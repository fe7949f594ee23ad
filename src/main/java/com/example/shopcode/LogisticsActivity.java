/*
 * Shows shipment tracking for one order. onCreate reads the "order_id" extra, posts it to the
 * logistics endpoint and sets up a WebView. onSuccess then fills in the carrier, the tracking
 * number, two copies of the delivery address and the tracking-event list from the reply. The event
 * list lives in the data field, which the adapter is built over and onSuccess refills. The copy
 * button puts whatever tracking number is on screen onto the clipboard.
 */
package com.example.shopcode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.example.shopcode.adapter.LogisticsRecyclerViewAdapter;
import com.example.shopcode.beans.AddressBean;
import com.example.shopcode.beans.BaseBean;
import com.example.shopcode.beans.LogisticsBean;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseJsonBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogisticsActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback, View.OnClickListener {
    WebView iv_logistics;
    TextView tv_expressmode;//物流
    TextView expressmode;//物流公司
    TextView expressmode_num;//物流单号
    TextView tv_address;
    TextView tv_name;
    TextView tv_phone;
    TextView tv_address1;
    TextView tv_name1;
    TextView tv_phone1;
    Button btn_copy;//复制
    RecyclerView logisticsRecycler;
    LogisticsRecyclerViewAdapter adapter;
    /**
     * Filled only by onSuccess, which clears and refills this same list instead of replacing it,
     * so the adapter built over it in onCreate can be told to redraw.
     */
    List<LogisticsBean.LogisticsMessageData> data = new ArrayList<>();
    ImageView conleftarrow;
    private ClipboardManager mClipboardManager;
    private ClipData mClipData;
    String orderid;//订单id
    String addressid;
    RequestUtilByOk request = new RequestUtilByOk(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);

        iv_logistics = findViewById(R.id.iv_logistics);
        tv_expressmode = findViewById(R.id.tv_expressmode);
        expressmode = findViewById(R.id.expressmode);
        expressmode_num = findViewById(R.id.expressmode_num);
        tv_address = findViewById(R.id.tv_address);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address1 = findViewById(R.id.tv_address1);
        tv_name1 = findViewById(R.id.tv_name1);
        tv_phone1 = findViewById(R.id.tv_phone1);
        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);
        logisticsRecycler = findViewById(R.id.logisticsRecycler);

        conleftarrow = findViewById(R.id.conleftarrow);
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new LogisticsRecyclerViewAdapter(data);
        logisticsRecycler.setAdapter(adapter);
        logisticsRecycler.setLayoutManager(new LinearLayoutManager(LogisticsActivity.this));

        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, and orderWuLiu puts that value into
        // the request map unchanged.
        orderid = intent.getStringExtra("order_id");   //得到传过来的订单id

        // The request is sent before the WebView is configured; the map page is only loaded later,
        // from onSuccess.
        orderWuLiu(orderid);

        webview();

    }


    /**
     * Allows JavaScript, DOM and database storage and file access, prefers cached content over the
     * network, and fits wide pages to the screen with zoom turned off.
     */
    private void webview() {
        // Transparent, so the layout behind shows through while the page loads.
        iv_logistics.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = iv_logistics.getSettings();//启用webview中的js功能
        settings.setJavaScriptEnabled(true);
        iv_logistics.getSettings().setDomStorageEnabled(true);//设置Webview存储
        iv_logistics.getSettings().setDatabaseEnabled(true);//开启数据库存储
        settings.setPluginState(WebSettings.PluginState.ON);//开启插件（视频等嵌入式，但是有安全隐患）
        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
        settings.setLoadWithOverviewMode(true);//缩放比例适配
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(false); // 不使用内置缩放机制
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true); //支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        iv_logistics.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded into this same view and reported as handled, so links
                // stay inside this screen.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The start and finish of each page load are only logged with the page's URL.
                Log.e("加载中", url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("加载完成", url);

            }
        });
        iv_logistics.requestFocus();


    }

    //获取物流信息
    private void orderWuLiu(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", id);
        request.post("https://api.shop.example/index.php//order/orderWuLiu", map, "order_wuliu");
    }

    @Override
    public void onSuccess(String json, String tag) {
        // Read once as BaseBean only to check that the code is 1, then read again with the full
        // generic type to get the logistics payload.
        BaseBean baseBean = GsonUtils.fromJson(json, BaseBean.class);
        if (baseBean.getCode() == 1) {
            if ("order_wuliu".equals(tag)) {

                BaseJsonBean<LogisticsBean.LogisticsData> bean = GsonUtils.fromJson(json, new TypeToken<BaseJsonBean<LogisticsBean.LogisticsData>>() {
                }.getType());

                // The page URL is a constant string, not built from the reply, so every order
                // shows the same map page.
                iv_logistics.loadUrl("https://api.kuaidi100.com/tools/map/YOUR_KUAIDI100_KEY_120.245433,30.409974_11");
                tv_expressmode.setText(bean.getData().getWu_liu());
                expressmode.setText(bean.getData().getWu_liu() + "：");
                expressmode_num.setText(bean.getData().getNum());
                AddressBean addressBean = bean.getData().getAddressBean();
                addressid = addressBean.getId();
                // Province, address and doorplate are joined with no separator, e.g. "Zhejiang",
                // "Hangzhou Road 1" and "Room 2" give "ZhejiangHangzhou Road 1Room 2"; the same
                // line is also shown in the second set of views.
                tv_address.setText(addressBean.getSheng() + addressBean.getAddress() + addressBean.getDoorplate());
                tv_name.setText(addressBean.getName());
                tv_phone.setText(addressBean.getTel());

                tv_address1.setText(addressBean.getSheng() + addressBean.getAddress() + addressBean.getDoorplate());
                tv_name1.setText(addressBean.getName());
                tv_phone1.setText(addressBean.getTel());

                List<LogisticsBean.LogisticsMessageData> datas = bean.getData().getData();
                data.clear();
                data.addAll(datas);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * A failed request leaves every field as laid out in activity_logistics.
     */
    @Override
    public void onFailed() {

    }

    @Override
    public void onClick(View view) {
        //复制
        if (view.getId() == R.id.btn_copy) {
            // Copies the tracking number text shown right now, which is still the layout's text
            // until onSuccess has run; the clip label "Simple text" is only a description.
            mClipData = ClipData.newPlainText("Simple text", expressmode_num.getText().toString());
            mClipboardManager.setPrimaryClip(mClipData);
            Toast.makeText(getApplicationContext(), "复制成功！", Toast.LENGTH_SHORT).show();
        }
    }
}
