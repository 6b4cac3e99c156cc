/*
 * Reply describing a device's packages, with month packages under pkgInfos.d and day packages
 * under rentList. DevicePresenter sends each list separately, and only when it is present.
 * DevicePackActivity reads both lists back and turns each entry into one line of text.
 */
package net.zaltatro.uuwifi.bean;

import java.util.List;

/**
 * 设备的套餐：月包与日包
 */
public class DeviceFlowInfoBean {
    public int code;
    public PkgInfosBean pkgInfos;
    public List<RentListBean> rentList;

    public static class PkgInfosBean {
        /**
         * May be null even when pkgInfos is present, so DevicePresenter checks both before copying
         * it into an extra.
         */
        public List<DBean> d;

        /**
         * Parcelable through JsonBean, so a list of these can go through an Intent and keep the
         * same field values.
         */
        public static class DBean extends JsonBean {
            public static final Creator<DBean> CREATOR = creator(DBean.class);
            public String desc;
            public long effectDate;
            /**
             * DevicePackActivity passes this to new Date(long), which reads it as epoch
             * milliseconds, and shows it as the expiry date.
             */
            public long invalidDate;
            /**
             * 剩余流量，KB
             */
            public long rest;

            public String getDesc() {
                return desc;
            }

            public long getEffectDate() {
                return effectDate;
            }

            public long getInvalidDate() {
                return invalidDate;
            }

            public long getRest() {
                return rest;
            }
        }
    }

    /**
     * Parcelable through JsonBean. DevicePackActivity shows pkgDesc, todayUsage and endDate for
     * each entry.
     */
    public static class RentListBean extends JsonBean {
        public static final Creator<RentListBean> CREATOR = creator(RentListBean.class);
        public String pkgDesc;
        public long crtTm;
        public long startDate;
        /**
         * Read as epoch milliseconds by DevicePackActivity when it formats the expiry date.
         */
        public long endDate;
        /**
         * 今日已用流量，KB
         */
        public long todayUsage;

        public String getPkgDesc() {
            return pkgDesc;
        }

        public long getCrtTm() {
            return crtTm;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public long getTodayUsage() {
            return todayUsage;
        }
    }
}
