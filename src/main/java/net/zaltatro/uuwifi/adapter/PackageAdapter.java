package net.zaltatro.uuwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.util.AppUtils;

/**
 * 在售流量套餐的网格；点击的一项记为选中项，可选时高亮
 */
public class PackageAdapter extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<DataPackageBean.DpBean> packages;
    private PackageClickListener listener;
    private boolean selectable = true;
    private int selectedIndex = -1;

    public PackageAdapter(Context context, int layoutId, List<DataPackageBean.DpBean> packages) {
        this.context = context;
        this.layoutId = layoutId;
        this.packages = packages;
    }

    public void setOnPackageClickListener(PackageClickListener listener) {
        this.listener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public DataPackageBean.DpBean getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        final DataPackageBean.DpBean item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_item_package_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.tv_item_package_flow)).setText(AppUtils.formatBytes(item.flow));
        ((TextView) view.findViewById(R.id.tv_item_package_price)).setText(AppUtils.formatCurrency(item.price));
        view.setSelected(selectable && position == selectedIndex);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onPackageClick(item);
                }
            }
        });
        return view;
    }

    public interface PackageClickListener {
        void onPackageClick(DataPackageBean.DpBean dataPackage);
    }
}
