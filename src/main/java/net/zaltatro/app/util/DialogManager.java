package net.zaltatro.app.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 持有当前界面，在其上弹出消息对话框
 */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    private Activity activity;

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        this.activity = activity;
    }

    public void unregister() {
        activity = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showMessage(String msg, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
