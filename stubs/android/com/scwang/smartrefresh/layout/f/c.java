// Stand-in for SmartRefreshLayout's obfuscated refresh listener (f.c): c(h) runs on a pull down.
package com.scwang.smartrefresh.layout.f;

import com.scwang.smartrefresh.layout.a.h;

public interface c {
    void c(h refreshLayout);
}
