/*
 * Loads and displays the refund details of one order. onCreate binds the views and the back
 * button, reads the order_id extra from the launching Intent and posts it to the refund endpoint.
 * onSuccess checks the response code and parses the data as a typed BaseJsonBean. It then maps the
 * numeric order status to a headline and a secondary line and fills the product, price, reason,
 * time and order-number fields. The specs extra of the same Intent is read only when the response
 * arrives.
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
import com.example.shopcode.beans.BaseBean;
import com.example.shopcode.beans.RefunddetailsBean;
import com.example.shopcode.utils.RequestUtilByOk;
import com.google.gson.reflect.TypeToken;
import com.littlespider.junelibrary.BaseJsonBean;

import java.util.HashMap;

public class RefunddetailsActivity extends AppCompatActivity implements RequestUtilByOk.RequestCallback{

    TextView refundstate;
    ImageFilterView iv_icon;
    TextView commodityname;
    TextView shopmoney;
    TextView tv2;
    TextView num;
    TextView refundreason;
    TextView refundmoney;
    TextView money;
    TextView refundnum;
    TextView applicationtime;
    TextView refundtime;
    TextView specifi;
    /**
     * Taken from the order_id Intent extra; a HashMap accepts null, so a missing extra still
     * reaches the request map as a null value.
     */
    String orderId;
    RelativeLayout conleftarrow;
    RequestUtilByOk request = new RequestUtilByOk(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refunddetails);
        refundstate = findViewById(R.id.refundstate);
        iv_icon = findViewById(R.id.iv_icon);
        commodityname = findViewById(R.id.commodityname);
        shopmoney = findViewById(R.id.shopmoney);
        num = findViewById(R.id.num);
        refundreason = findViewById(R.id.refundreason);
        refundmoney = findViewById(R.id.refundmoney);
        money = findViewById(R.id.money);
        applicationtime = findViewById(R.id.applicationtime);
        refundtime = findViewById(R.id.refundtime);
        specifi = findViewById(R.id.specifi);
        refundnum = findViewById(R.id.refundnum);
        tv2 = findViewById(R.id.tv2);

        conleftarrow = findViewById(R.id.conleftarrow);
        conleftarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        orderId = intent.getStringExtra("order_id");

        refundShow(orderId);


    }

    private void refundShow(String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // onSuccess recognizes this response by the tag refund_show.
        request.post("https://api.shopserver.example/index.php//order/refundShow", map, "refund_show");
    }

    @Override
    public void onSuccess(final String result, String tag) {
        // The response is parsed twice. First it is read as BaseBean only for the code. Then, for
        // the matching tag, it is read as BaseJsonBean through a TypeToken, so Gson knows the
        // generic data type and getData returns an Ordermessage.
        BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
        int code = baseBean.getCode();

        if (code == 1) {
            if ("refund_show".equals(tag)) {
                BaseJsonBean<RefunddetailsBean.Ordermessage> baseJsonBean = GsonUtils.fromJson(result, new TypeToken<BaseJsonBean<RefunddetailsBean.Ordermessage>>() {
                }.getType());

                // Hidden by default and shown again only for status 6; this runs on every
                // response, so any other status hides the refund time row.
                refundtime.setVisibility(View.GONE);
                String order_status = baseJsonBean.getData().getOrder_status();
                // Unknown or null statuses match no branch and leave both texts empty. For
                // example, 5 yields a headline plus a second line, while 7 sets a headline with an
                // empty second line.
                String statusText = "";
                String secondaryText = "";
                if ("0".equals(order_status)) {
                    statusText = "交易取消";

                } else if ("1".equals(order_status)) {
                    statusText = "待发货";

                } else if ("2".equals(order_status)) {
                    statusText = "待付款";

                } else if ("3".equals(order_status)) {
                    statusText = "卖家已发出";

                } else if ("4".equals(order_status)) {
                    statusText = "已收货";

                } else if ("5".equals(order_status)) {
                    statusText = "退款申请中";
                    secondaryText = "等待商家处理";

                } else if ("6".equals(order_status)) {
                    refundtime.setVisibility(View.VISIBLE);
                    statusText = "退款成功";
                    secondaryText = "经商家处理，交易支持退款";

                } else if ("7".equals(order_status)) {
                    statusText = "拒绝退款";
                }

                refundstate.setText(statusText);
                tv2.setText(secondaryText);

                commodityname.setText(baseJsonBean.getData().getPro_name());
                String photo_x = baseJsonBean.getData().getPhoto_x();
                Glide.with(this).load(photo_x).into(iv_icon);
                num.setText("x" + baseJsonBean.getData().getBuy_num());
                refundreason.setText(baseJsonBean.getData().getRefund_whys());
                // The same pay_money value fills all three price fields, each prefixed with the
                // yuan sign and a space.
                refundmoney.setText("¥ " + baseJsonBean.getData().getPay_money());
                shopmoney.setText("¥ " + baseJsonBean.getData().getPay_money());
                money.setText("¥ " + baseJsonBean.getData().getPay_money());

                // One refund_time value serves both the application-time and the refund-time rows.
                applicationtime.setText(baseJsonBean.getData().getRefund_time());
                refundtime.setText(baseJsonBean.getData().getRefund_time());
                Intent intent = getIntent();
                // Read here rather than in onCreate; if the extra is absent the value is null,
                // which TextView shows as empty text.
                String specs = intent.getStringExtra("specs");

                specifi.setText(specs);

                refundnum.setText(baseJsonBean.getData().getOrder_number());

            }
        }
    }

    @Override
    public void onFailed() {

    }
}
