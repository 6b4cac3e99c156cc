package net.zaltatro.uuwifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.bean.DayPackageBean;
import net.zaltatro.uuwifi.bean.MonthPackageBean;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifi.util.DateUtils;

/**
 * 账户套餐列表：type 0 显示月包，1 显示日包
 */
public class PackageListAdapter extends BaseAdapter {
    private final List<MonthPackageBean.PkgInfosBean> monthPackages;
    private final List<DayPackageBean.RentInfosBean> dayPackages;
    private OnPackageItemClickListener listener;
    private int type = 0;

    public PackageListAdapter(List<MonthPackageBean.PkgInfosBean> monthPackages,
                              List<DayPackageBean.RentInfosBean> dayPackages) {
        this.monthPackages = monthPackages;
        this.dayPackages = dayPackages;
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnPackageItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return type == 0 ? monthPackages.size() : dayPackages.size();
    }

    @Override
    public Object getItem(int position) {
        return type == 0 ? monthPackages.get(position) : dayPackages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_list, parent, false);
        final Object item = getItem(position);
        String desc;
        long start;
        long end;
        long flow;
        if (item instanceof MonthPackageBean.PkgInfosBean) {
            MonthPackageBean.PkgInfosBean month = (MonthPackageBean.PkgInfosBean) item;
            desc = month.desc;
            start = month.effectDate;
            end = month.invalidDate;
            flow = month.flow;
        } else {
            DayPackageBean.RentInfosBean day = (DayPackageBean.RentInfosBean) item;
            desc = day.pkgDesc;
            start = day.startDate;
            end = day.endDate;
            flow = day.flow;
        }
        ((TextView) view.findViewById(R.id.tv_item_desc)).setText(desc + " " + AppUtils.formatBytes(flow));
        ((TextView) view.findViewById(R.id.tv_item_date)).setText(DateUtils.formatDate(new Date(start), "yyyy-MM-dd")
                + " ~ " + DateUtils.formatDate(new Date(end), "yyyy-MM-dd"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (item instanceof MonthPackageBean.PkgInfosBean) {
                    listener.onMonthItemClick((MonthPackageBean.PkgInfosBean) item);
                } else {
                    listener.onDayItemClick((DayPackageBean.RentInfosBean) item);
                }
            }
        });
        return view;
    }

    public interface OnPackageItemClickListener {
        void onMonthItemClick(MonthPackageBean.PkgInfosBean item);

        void onDayItemClick(DayPackageBean.RentInfosBean item);
    }
}
