/*
 * Returns the network operator name that the system TelephonyManager reports for the given
 * context.
 */
package net.zaltatro.uuwifi.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * 运营商名称
     */
    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }
}
