/*
 * Reply with the account's month packages. PkgInfosBean implements Serializable, and FlowPresenter
 * stores the copied list with CacheUtils.
 */
package net.zaltatro.uuwifi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 账户的月包
 */
public class MonthPackageBean {
    public int code;
    public List<PkgInfosBean> pkgInfos;

    public static class PkgInfosBean implements Serializable {
        public String desc;
        public long effectDate;
        public long invalidDate;
        public long flow;
    }
}
