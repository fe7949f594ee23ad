/*
 * Copies the server-issued pay parameters field by field into a WeChat PayReq and sends it through
 * the app's shared IWXAPI.
 */
package com.example.shopcode.utils;

import com.example.shopcode.MyApplication;
import com.example.shopcode.beans.WXPayParamsBean;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Sends the server's pay parameters to WeChat; the result reaches wxapi.WXPayEntryActivity.
 */
public class WXPayUtil {

    public static void goPay(WXPayParamsBean params) {
        // api is only registered once the SDK init ran (privacy agreed).
        if (MyApplication.api == null) return;
        // When api is null the method has already returned without any feedback to the caller.
        // From here on, every value passes through unchanged, sign included, and nothing here
        // checks them.
        PayReq req = new PayReq();
        req.appId = params.getAppid();
        req.partnerId = params.getPartnerid();
        req.prepayId = params.getPrepayid();
        req.packageValue = params.getPackageValue();
        req.nonceStr = params.getNoncestr();
        req.timeStamp = params.getTimestamp();
        req.sign = params.getSign();
        MyApplication.api.sendReq(req);
    }
}
