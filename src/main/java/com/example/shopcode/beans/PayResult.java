/*
 * The constructor copies the resultStatus, result and memo keys out of the raw map once; only
 * resultStatus has a getter.
 */
package com.example.shopcode.beans;

import java.util.Map;

/** Alipay PayTask.payV2 result; resultStatus "9000" means paid. */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so getResultStatus returns null and a check
        // against "9000" must allow for that.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
