/*
 * Reply with a device's per-day usage, filled by DevicePresenter.requestDayUsage. A null usageList
 * there counts as a failed request.
 */
package net.zaltatro.uuwifi.bean;

import java.util.List;

/**
 * 设备每日用量
 */
public class DayUsageBean {
    public int code;
    public List<UsageBean> usageList;

    /**
     * Parcelable through JsonBean, so DevicePresenter can send the usage list as a parcelable
     * ArrayList extra.
     */
    public static class UsageBean extends JsonBean {
        public static final Creator<UsageBean> CREATOR = creator(UsageBean.class);
        public long date;
        /**
         * 当日用量，KB
         */
        public int dataTT;

        public long getDate() {
            return date;
        }

        public int getDataTT() {
            return dataTT;
        }
    }
}
