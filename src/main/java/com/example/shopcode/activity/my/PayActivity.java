/*
 * Runs the screen shown after an order is placed. It reads the "order_id" and "singleGoods"
 * extras, requests that order's detail from the same endpoint as the order detail screen, and
 * shows the order number, creation time and payment method. The check button opens either the
 * single-order detail or the order list, depending on `singleGoods`, passes the order id on and
 * closes this screen. The continue button opens the main screen and leaves this one open.
 */
package com.example.shopcode.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.example.shopcode.MainActivity;
import com.example.shopcode.R;
import com.example.shopcode.beans.OrderInfoBean;
import com.example.shopcode.beans.OrderdetailsInfoBean;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseJsonBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback, View.OnClickListener {

    TextView comnum;
    RelativeLayout conleftarrow;
    TextView placetime;
    TextView orderstatus;
    TextView paymode;
    String orderid;
    int pay_type;
    Button btn_check;
    Button btn_continue;
    /**
     * Decides whether the check button opens the single-order detail (true) or the order list
     * (false).
     */
    boolean singleGoods;
    List<OrderInfoBean.OrderInfo> data = new ArrayList<>();
    RequestUtilByOk request = new RequestUtilByOk(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        conleftarrow = findViewById(R.id.conleftarrow);
        comnum = findViewById(R.id.comnum);
        placetime = findViewById(R.id.placetime);
        paymode = findViewById(R.id.paymode);
        orderstatus = findViewById(R.id.orderstatus);
        btn_check = findViewById(R.id.btn_check);
        btn_continue = findViewById(R.id.btn_continue);
        btn_check.setOnClickListener(this);
        btn_continue.setOnClickListener(this);

        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        orderid = getIntent().getStringExtra("order_id");
        // When the extra is missing, it defaults to true, so the check button goes to the
        // single-order detail.
        singleGoods = getIntent().getBooleanExtra("singleGoods", true);
        orderDetail(orderid);
    }

    private void orderDetail(String order_id) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id",order_id);
        request.get("https://api.mallapp.example/index.php//order/orderDetail", params, "order_detail");
    }

    @Override
    public void onSuccess(String data, String tag) {
        // The raw parse only reads `code`; the fields are filled only when it equals 1.
        BaseJsonBean baseJsonBean = GsonUtils.fromJson(data, BaseJsonBean.class);
        Integer code = baseJsonBean.getCode();
        if (code == 1) {
            if ("order_detail".equals(tag)) {
                BaseJsonBean<OrderdetailsInfoBean.OrderDetail> orderDetailBaseJsonBean = GsonUtils.fromJson(data, new TypeToken<BaseJsonBean<OrderdetailsInfoBean.OrderDetail>>() {
                }.getType());
                // The server's order id replaces the intent's, and the check button forwards it.
                orderid = orderDetailBaseJsonBean.getData().getId();
                comnum.setText(orderDetailBaseJsonBean.getData().getOrder_number());
                placetime.setText(orderDetailBaseJsonBean.getData().getAddtime());
                // 1 shows WeChat Pay and anything else shows Alipay; a non-numeric value throws in
                // `parseInt`.
                pay_type = Integer.parseInt(orderDetailBaseJsonBean.getData().getPay_type());
                if (pay_type == 1) {
                    paymode.setText("微信支付");
                } else {
                    paymode.setText("支付宝支付");
                }
            }
        }
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:
                Intent intent = null;
                if (singleGoods) {//判断单商品订单跳转详情还是总订单
                    intent = new Intent(PayActivity.this,OrderdetailsActivity.class);
                } else {
                    intent = new Intent(PayActivity.this, MyorderActivity.class);
                }
                // The order id is attached in both cases, including when the target is the order
                // list.
                intent.putExtra("order_id", orderid);
                startActivity(intent);
                // Finishing here means pressing back from the opened screen does not return to
                // this page.
                finish();
                break;
            case R.id.btn_continue:
                // No `finish` call here, so this page stays on the back stack beneath the main
                // screen.
                startActivity(new Intent(this,MainActivity.class));
                break;
        }
    }
}
