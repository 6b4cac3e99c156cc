/*
 * Reply with the account's day packages. RentInfosBean implements Serializable, and FlowPresenter
 * stores the copied list with CacheUtils.
 */
package net.zaltatro.uuwifi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 账户的日包
 */
public class DayPackageBean {
    public int code;
    public List<RentInfosBean> rentInfos;

    public static class RentInfosBean implements Serializable {
        public String pkgDesc;
        public long startDate;
        public long endDate;
        public long flow;
    }
}
