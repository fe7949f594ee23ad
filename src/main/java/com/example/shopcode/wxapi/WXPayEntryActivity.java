/*
 * Activity that WeChat starts to deliver the pay result. onCreate passes the launching intent to
 * the shared IWXAPI, which calls back onReq or onResp on this activity. onResp picks the next
 * screen from the result code and the static orderid and singleGoods. The activity finishes itself
 * on every path.
 */
package com.example.shopcode.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.shopcode.MyApplication;
import com.example.shopcode.activity.my.MyorderActivity;
import com.example.shopcode.activity.my.OrderdetailsActivity;
import com.example.shopcode.activity.my.PayActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat pay result. Paid opens PayActivity; otherwise the order details for one product or the
 * order list, as ConfirmorderActivity does for Alipay. orderid and singleGoods are set before
 * paying.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static so the screen that starts payment can leave the values here for this separately
     * created activity. They hold whatever was set last.
     */
    public static String orderid;
    public static boolean singleGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent is not a WeChat callback. Without api the
        // result cannot be read. In both cases the activity just closes.
        if (MyApplication.api == null || !MyApplication.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled here. The activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types skip navigation and only finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent;
            // Only ERR_OK counts as paid. A user cancel and an error both lead to the unpaid
            // screens.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent = new Intent(this, PayActivity.class);
                intent.putExtra("singleGoods", singleGoods);
            } else if (singleGoods) {
                intent = new Intent(this, OrderdetailsActivity.class);
            } else {
                intent = new Intent(this, MyorderActivity.class);
            }
            // Every target gets the same order_id extra, the last value set before paying.
            intent.putExtra("order_id", orderid);
            startActivity(intent);
        }
        finish();
    }
}
