// Stand-in for SmartRefreshLayout's refresh-layout type (RefreshLayout).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
