/*
 * Shows the full detail of one order. `onCreate` posts an `OrderInfoBean` event, binds the views,
 * reads the "order_id" extra and requests that order's detail. `onSuccess` first fills the goods,
 * price, time, payment and address fields from the response. It then overrides several of them
 * according to `order_status`, setting the status icon, the status text and whether the
 * after-sales button stays visible. The `orderid` and `productid` taken from the response feed the
 * buttons for goods detail, after-sales and logistics, and the copy button puts the shown order
 * number on the clipboard. Font scaling is held at 1.0, and the screen closes itself on any
 * restart.
 */
package com.example.shopcode.activity.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.example.shopcode.LogisticsActivity;
import com.example.shopcode.R;
import com.example.shopcode.activities.DetailsActivity;
import com.example.shopcode.beans.AddressBean;
import com.example.shopcode.beans.OrderInfoBean;
import com.example.shopcode.beans.OrderdetailsInfoBean;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseJsonBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OrderdetailsActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback, View.OnClickListener {

    Button checkLogistics;
    TextView shipstate;
    TextView address;
    TextView name;
    TextView phone;
    TextView commodityname;
    TextView commoditymoney;
    TextView specifi;
    TextView num;
    TextView total;
    TextView comnum;
    TextView placetime;
    TextView shiptime;
    TextView paymode;
    TextView orderstatus;
    TextView paytime;
    TextView expressmode;
    ImageFilterView iv_icon;
    TextView goods_allmoney;
    TextView freight;
    TextView order_allmoney;
    Button afterbtn;
    /**
     * Starts as the intent extra and is replaced by the id in the response, which the after-sales
     * and logistics buttons then send on.
     */
    String orderid;
    /**
     * Parsed from the response: 1 shows WeChat Pay and any other value shows Alipay.
     */
    int pay_type;
    /**
     * Stays null until the detail response arrives; tapping the goods row before that sends a null
     * "goodsId".
     */
    String productid;
    RelativeLayout conleftarrow;
    RelativeLayout rl_commess;
    ImageView satus_icon;
    private ClipboardManager mClipboardManager;
    private ClipData mClipData;
    Button btn_copy;
    String addressid;

    List<OrderdetailsInfoBean.OrderDetail> data = new ArrayList<>();
    RequestUtilByOk request = new RequestUtilByOk(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        // A new, empty `OrderInfoBean` is posted to EventBus each time the screen is created,
        // before any order data is loaded.
        EventBus.getDefault().post(new OrderInfoBean());
        checkLogistics = findViewById(R.id.checkLogistics);
        shipstate = findViewById(R.id.shipstate);
        address = findViewById(R.id.address);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        commodityname = findViewById(R.id.commodityname);
        commoditymoney = findViewById(R.id.commoditymoney);
        specifi = findViewById(R.id.specifi);
        num = findViewById(R.id.num);
        total = findViewById(R.id.total);
        comnum = findViewById(R.id.comnum);
        placetime = findViewById(R.id.placetime);
        shiptime = findViewById(R.id.shiptime);
        paymode = findViewById(R.id.paymode);
        orderstatus = findViewById(R.id.orderstatus);
        paytime = findViewById(R.id.paytime);
        expressmode = findViewById(R.id.expressmode);
        iv_icon = findViewById(R.id.iv_icon);
        afterbtn = findViewById(R.id.afterbtn);
        goods_allmoney = findViewById(R.id.goods_allmoney);
        freight = findViewById(R.id.freight);
        order_allmoney = findViewById(R.id.order_allmoney);
        satus_icon = findViewById(R.id.satus_icon);
        rl_commess = findViewById(R.id.rl_commess);

        rl_commess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OrderdetailsActivity.this, DetailsActivity.class);
                // `productid` is read when the row is clicked, not when the listener is set, so it
                // uses the value from the latest response.
                intent.putExtra("goodsId",productid);
                startActivity(intent);
            }
        });

        afterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderdetailsActivity.this, AftersalesActivity.class);
                intent.putExtra("order_id", orderid);
                startActivity(intent);
            }
        });

        checkLogistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderdetailsActivity.this, LogisticsActivity.class);
                intent.putExtra("order_id", orderid);
                startActivity(intent);
            }
        });

        btn_copy = findViewById(R.id.btn_copy);
        btn_copy.setOnClickListener(this);

        conleftarrow = findViewById(R.id.conleftarrow);
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listeners above read `orderid` only on click, so setting it after they are
        // registered still works.
        orderid = getIntent().getStringExtra("order_id");
        orderDetail(orderid);
        // Obtained once here and used by the copy button in `onClick`.
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    private void orderDetail(String order_id) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id",order_id);
        request.get("https://api.mallapp.example/index.php//order/orderDetail", params, "order_detail");
    }

    @Override
    public void onSuccess(String data, String tag) {
        // A raw parse first, only to read `code`; the typed parse below runs only when `code`
        // equals 1.
        BaseJsonBean baseJsonBean = GsonUtils.fromJson(data, BaseJsonBean.class);
        Integer code = baseJsonBean.getCode();
        if (code == 1) {
            if ("order_detail".equals(tag)) {
                BaseJsonBean<OrderdetailsInfoBean.OrderDetail> orderDetailBaseJsonBean = GsonUtils.fromJson(data, new TypeToken<BaseJsonBean<OrderdetailsInfoBean.OrderDetail>>() {
                }.getType());
                // Replaces the intent's order id with the one the server returned.
                orderid = orderDetailBaseJsonBean.getData().getId();
                productid = orderDetailBaseJsonBean.getData().getProduct_id();
                commodityname.setText(orderDetailBaseJsonBean.getData().getPro_name());
                String photo_x = orderDetailBaseJsonBean.getData().getPhoto_x();
                Glide.with(this).load(photo_x).into(iv_icon);
                num.setText("x" + orderDetailBaseJsonBean.getData().getBuy_num());
                comnum.setText(orderDetailBaseJsonBean.getData().getOrder_number());
                placetime.setText(orderDetailBaseJsonBean.getData().getAddtime());
                shiptime.setText(orderDetailBaseJsonBean.getData().getSend_time());
                // The pay type arrives as a string; a non-numeric value makes `parseInt` throw a
                // NumberFormatException.
                pay_type = Integer.parseInt(orderDetailBaseJsonBean.getData().getPay_type());
                // For example, `pay_type` 2 shows Alipay here. For statuses "0" and "2", this
                // label is overwritten further down.
                if (pay_type == 1) {
                    paymode.setText("微信支付");
                } else {
                    paymode.setText("支付宝支付");
                }
                // The logistics name is shown as received, but statuses "0", "1" and "2" replace
                // it with the "none yet" text below.
                expressmode.setText(orderDetailBaseJsonBean.getData().getWu_liu());
                // Goods total is `price` times `buy_num`, freight shows `shipping_price` and order
                // total `shi_price`.
                goods_allmoney.setText("¥ " + new BigDecimal(orderDetailBaseJsonBean.getData().getPrice()).multiply(new BigDecimal(orderDetailBaseJsonBean.getData().getBuy_num())));
                // Freight and order total are printed as the raw strings, unlike the goods total
                // above. That total is computed in BigDecimal, so `price` "59.00" and `buy_num`
                // "2" give "¥ 118.00".
                freight.setText("¥ " + orderDetailBaseJsonBean.getData().getShipping_price());
                order_allmoney.setText("¥ " + orderDetailBaseJsonBean.getData().getShi_price());
                // Example: `buy_num` 2, `shi_price` 118.00, `shipping_price` 10 gives "共2件商品：合计
                // ¥118.00(含运费： ¥10)".
                total.setText("共" + orderDetailBaseJsonBean.getData().getBuy_num() + "件商品：合计 ¥" + orderDetailBaseJsonBean.getData().getShi_price() + "(含运费： ¥" + orderDetailBaseJsonBean.getData().getShipping_price() + ")");
                // The specs string is shown unchanged.
                String specs = orderDetailBaseJsonBean.getData().getSpecs();
                specifi.setText(specs);
                commoditymoney.setText("¥ " + orderDetailBaseJsonBean.getData().getPrice());
                paytime.setText(orderDetailBaseJsonBean.getData().getPay_time());
                // The response's address object is dereferenced straight away for the id, location
                // parts, name and phone.
                AddressBean addressbean = orderDetailBaseJsonBean.getData().getAddress();
                addressid = addressbean.getId();
                // Province, address and door number are joined with no separator between them.
                address.setText(addressbean.getSheng() + addressbean.getAddress() + addressbean.getDoorplate());
                name.setText(addressbean.getName());
                phone.setText(addressbean.getTel());
                // The checks below run after all the fields are filled, so they override the pay
                // mode, pay time and logistics text for unpaid or unshipped orders.
                String order_status = orderDetailBaseJsonBean.getData().getOrder_status();
                // Stays empty for any status other than "0" to "7", which leaves both status
                // labels blank and the icon and button as the layout set them.
                String message = "";
                // "0" is cancelled: the order is shown unpaid in red with no pay time or
                // logistics, and after-sales is hidden.
                if ("0".equals(order_status)) {
                    paymode.setText("未支付");
                    paymode.setTextColor(Color.parseColor("#E02E24"));
                    paytime.setText("暂无");
                    expressmode.setText("暂无");
                    satus_icon.setImageResource(R.mipmap.cancel_icon);
                    afterbtn.setVisibility(View.GONE);
                    message = "交易取消";
                } else if ("2".equals(order_status)) {
                    paymode.setText("未支付");
                    paymode.setTextColor(Color.parseColor("#E02E24"));
                    paytime.setText("暂无");
                    expressmode.setText("暂无");
                    afterbtn.setVisibility(View.GONE);
                    satus_icon.setImageResource(R.mipmap.pendpay_icon);
                    message = "待付款";
                } else if ("1".equals(order_status)) {
                    expressmode.setText("暂无");
                    satus_icon.setImageResource(R.mipmap.momentum_icon);
                    message = "待发货";
                } else if ("3".equals(order_status)) {
                    satus_icon.setImageResource(R.mipmap.sent_icon);
                    message = "卖家已发出";
                } else if ("4".equals(order_status)) {
                    satus_icon.setImageResource(R.mipmap.received_icon);
                    message = "交易完成";
                } else if ("5".equals(order_status)) {
                    satus_icon.setImageResource(R.mipmap.refund_icon);
                    afterbtn.setVisibility(View.GONE);
                    message = "退款申请中";
                } else if ("6".equals(order_status)) {
                    satus_icon.setImageResource(R.mipmap.refund_icon);
                    afterbtn.setVisibility(View.GONE);
                    message = "已退款";
                } else if ("7".equals(order_status)) {
                    satus_icon.setImageResource(R.mipmap.refund_icon);
                    afterbtn.setVisibility(View.GONE);
                    message = "拒绝退款";
                }
                // The same status text goes into both the header label and the order-status row.
                shipstate.setText(message);
                orderstatus.setText(message);
            }
        }
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onClick(View v) {
        // Only the copy button registers this activity as its click listener, so it is the only
        // case.
        switch (v.getId()) {
            case R.id.btn_copy://当点击了复制按钮
                // Copies whatever the order-number label shows at that moment, which is the layout
                // default if the response has not arrived yet.
                mClipData = ClipData.newPlainText("Simple text", comnum.getText().toString());
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(getApplicationContext(), "复制成功！", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
