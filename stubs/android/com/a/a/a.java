// Stand-in for the obfuscated status-bar tint manager (com.a.a.a) that the screens call; it hands
// on to the served systembartint library.
package com.a.a;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class a {
    private final SystemBarTintManager manager;

    public a(Activity activity) {
        manager = new SystemBarTintManager(activity);
    }

    /** Sets the status bar tint colour. */
    public void ds(int color) {
        manager.setStatusBarTintColor(color);
    }

    /** Turns the status bar tint on or off. */
    public void aq(boolean enabled) {
        manager.setStatusBarTintEnabled(enabled);
    }
}
