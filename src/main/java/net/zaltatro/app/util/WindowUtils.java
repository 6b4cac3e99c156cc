package net.zaltatro.app.util;

import android.app.Activity;

public class WindowUtils {

    public static void setStatusBarFlags(Activity activity, int flags) {
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
