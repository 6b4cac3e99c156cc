// Billing stand-in for the Alipay SDK's PayTask. No payment service is reached: pay() answers
// unpaid (6001, cancelled by the user). Only a test's own call to setResultStatus may make it
// answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that later pay() calls answer with. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
    }
}
