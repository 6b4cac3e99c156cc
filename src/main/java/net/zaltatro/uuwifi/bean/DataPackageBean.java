/*
 * Reply listing the packages on sale, where code 0 with a non-null dpList is what FlowPresenter
 * treats as success. Each DpBean is Parcelable through JsonBean, so the list can travel in an
 * Intent to PackageListActivity. A price of 2500 stands for 2.5 yuan.
 */
package net.zaltatro.uuwifi.bean;

import java.util.List;

/**
 * 在售的流量套餐
 */
public class DataPackageBean {
    public int code;
    public List<DpBean> dpList;

    public List<DpBean> getDpList() {
        return dpList;
    }

    public static class DpBean extends JsonBean {
        public static final Creator<DpBean> CREATOR = creator(DpBean.class);
        public String pkgId;
        public String name;
        /**
         * 价格，1000 为一元
         */
        public int price;
        /**
         * 流量，KB
         */
        public long flow;
        public int days;
        /**
         * ORDER_PKG（月包）或 ORDER_RENT（日包）
         */
        public String orderType;
    }
}
