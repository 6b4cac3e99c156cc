// Stand-in for SmartRefreshLayout's obfuscated refresh-layout type (a.h).
package com.scwang.smartrefresh.layout.a;

public interface h {
}
