/*
 * Pulls resultStatus out of a raw payment result string. Every other part is ignored.
 */
package net.zaltatro.uuwifi.bean;

import android.text.TextUtils;

/**
 * 支付宝的支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        // With empty or null input, resultStatus stays null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // Each ";"-separated part is checked, so "memo={};resultStatus={42}" gives "42". If
            // the key appears twice, the last match wins, and if it is missing the value stays
            // null.
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
