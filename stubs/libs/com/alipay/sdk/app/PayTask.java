// Billing stand-in for com.alipay.sdk.app.PayTask (Alipay): no payment is made; payV2 answers
// "6001" (user cancelled) unless a test has called setResultStatusForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus later payV2 calls answer ("9000" = paid). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    /**
     * The real payV2 runs a payment for orderInfo; this stub ignores both arguments and makes no
     * payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "payment not made");
        return result;
    }
}
