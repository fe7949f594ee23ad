/*
 * Shows one order's picture, status text and order number, and offers two after-sales entry rows
 * that open the refund form. onCreate reads order_id from the launching intent, requests the order
 * detail and wires the clicks. The reply comes back through onSuccess, which fills the views and
 * replaces orderid with the id the server returns. Both entry rows pass that orderid plus a preset
 * receipt status to ApplirefundActivity, and onRestart closes this screen whenever the user comes
 * back to it.
 */
package com.example.shopcode.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.example.shopcode.R;
import com.example.shopcode.beans.OrderdetailsInfoBean;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseJsonBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 售后服务
 */
public class AftersalesActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback {
    /**
     * Back row; its click only finishes this screen.
     */
    RelativeLayout conleftarrow;
    /**
     * Request helper with this activity as its callback; every reply, whatever its tag, arrives in
     * onSuccess.
     */
    RequestUtilByOk request = new RequestUtilByOk(this);
    /**
     * Starts as the intent extra and is overwritten by the id in the detail reply; both refund
     * rows send whatever value it holds when tapped.
     */
    String orderid;
    ImageFilterView iv_icon;
    TextView orstatus;
    TextView orstatus1;
    TextView oddnum;
    /**
     * The two rows open the same refund form and differ only in the receipt status they preset:
     * "1" here and "2" for rl_nogoods, the same codes the form's receipt dialog uses.
     */
    RelativeLayout rl_havegoods;
    RelativeLayout rl_nogoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersales);
        iv_icon = findViewById(R.id.iv_icon);
        orstatus = findViewById(R.id.orstatus);
        orstatus1 = findViewById(R.id.orstatus1);
        oddnum = findViewById(R.id.oddnum);
        rl_nogoods = findViewById(R.id.rl_nogoods);
        rl_havegoods = findViewById(R.id.rl_havegoods);
        conleftarrow = findViewById(R.id.conleftarrow);
        // Null if the launcher gave no order_id; it is still passed on as the query value.
        orderid = getIntent().getStringExtra("order_id");
        orderDetail(orderid);//订单详情
        jump();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Any return to this screen, such as pressing back from the refund form, closes it too, so
        // the user lands on the screen before it.
        finish();
    }

    private void jump() {
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_nogoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "2" marks the goods as not received, so the form needs no receipt choice before
                // submit.
                Intent intent=new Intent(AftersalesActivity.this,ApplirefundActivity.class);
                intent.putExtra("order_id",orderid);
                intent.putExtra("status","2");
                startActivity(intent);
            }
        });
        rl_havegoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "1" marks the goods as received.
                Intent intent=new Intent(AftersalesActivity.this,ApplirefundActivity.class);
                intent.putExtra("order_id",orderid);
                intent.putExtra("status","1");
                startActivity(intent);
            }
        });
    }

    /**
     * Sends order_id as a query parameter; the reply is routed back under tag "order_detail".
     */
    private void orderDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", id);
        request.get("https://api.store.example/index.php/" + "/order/orderDetail",
                params, "order_detail");
    }

    @Override
    public void onSuccess(String result, String tag) {
        //判断是否请求成功
        BaseJsonBean<String> resultbean = GsonUtils.fromJson(result, BaseJsonBean.class);
        // The raw parse is used only to read code; only 1 counts as success, and any other code is
        // dropped without a message.
        if (resultbean.getCode() == 1) {
            if ("order_detail".equals(tag)) {//订单详情
                // Parsed a second time with a TypeToken so getData returns a typed OrderDetail,
                // which the untyped parse above cannot give.
                BaseJsonBean<OrderdetailsInfoBean.OrderDetail> bean = GsonUtils.fromJson(result,
                        new TypeToken<BaseJsonBean<OrderdetailsInfoBean.OrderDetail>>() {
                        }.getType());
                // From here on, refund clicks carry the server's id rather than the intent extra.
                orderid=bean.getData().getId();
                String avatar = bean.getData().getPhoto_x();
                Glide.with(this).load(avatar).into(iv_icon);
                String orderStatus = bean.getData().getOrder_status();
                // An order_status outside 0–7 matches no branch, so both texts stay empty.
                String status = "";
                String status1 = "";
                //(0=交易取消、1=待发货、2=待付款、3=卖家已发出、4=已收货、5退款申请中、6已退款、7拒绝退款)
                if ("0".equals(orderStatus)) {
                    status1 = "";
                    status = "交易取消";
                } else if ("1".equals(orderStatus)) {
                    status = "待发货";
                    status1 = "暂无物流信息";
                } else if ("2".equals(orderStatus)) {
                    status1 = "";
                    status = "待付款";
                } else if ("3".equals(orderStatus)) {
                    // Only shipped (3) and received (4) show the logistics text from wu_liu;
                    // status 1 shows a fixed "no logistics" line instead.
                    status1 = bean.getData().getWu_liu();
                    status = "卖家已发出";
                } else if ("4".equals(orderStatus)) {
                    status1 = bean.getData().getWu_liu();
                    status = "已收货";
                } else if ("5".equals(orderStatus)) {
                    status1 = "";
                    status = "退款申请中";
                } else if ("6".equals(orderStatus)) {
                    status1 = "";
                    status = "已退款";
                } else if ("7".equals(orderStatus)) {
                    status1 = "";
                    status = "拒绝退款";
                }
                orstatus.setText(status);
                orstatus1.setText(status1);
                oddnum.setText(bean.getData().getOrder_number());
            }
        }
    }

    @Override
    public void onFailed() {

    }
}
