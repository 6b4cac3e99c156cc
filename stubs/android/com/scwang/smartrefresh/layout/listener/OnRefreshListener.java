// Stand-in for SmartRefreshLayout's refresh listener: onRefresh(RefreshLayout) runs on a pull down.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
