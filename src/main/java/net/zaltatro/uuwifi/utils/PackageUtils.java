/*
 * Picks the package whose validity window contains the current time, either from a list of month
 * packages or from a list of day rentals.
 */
package net.zaltatro.uuwifi.utils;

import java.util.List;

import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;

/**
 * 从设备的套餐中找出当前生效的一个
 */
public class PackageUtils {

    public static DeviceFlowInfoBean.PkgInfosBean.DBean getMonthPackage(List<DeviceFlowInfoBean.PkgInfosBean.DBean> packages) {
        long now = System.currentTimeMillis();
        if (packages != null) {
            for (DeviceFlowInfoBean.PkgInfosBean.DBean pkg : packages) {
                // The window includes its start and excludes its end, and the first match in list
                // order wins; a window from one second ago to one day ahead matches, and no match
                // or a null list gives null.
                if (pkg.getEffectDate() <= now && now < pkg.getInvalidDate()) {
                    return pkg;
                }
            }
        }
        return null;
    }

    public static DeviceFlowInfoBean.RentListBean getDayPackage(List<DeviceFlowInfoBean.RentListBean> packages) {
        long now = System.currentTimeMillis();
        if (packages != null) {
            for (DeviceFlowInfoBean.RentListBean pkg : packages) {
                if (pkg.getStartDate() <= now && now < pkg.getEndDate()) {
                    return pkg;
                }
            }
        }
        return null;
    }
}
