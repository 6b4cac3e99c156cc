package net.zaltatro.app.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 在 DialogManager 持有的界面上显示加载框
 */
public class LoadingManager {
    private static final LoadingManager INSTANCE = new LoadingManager();
    private ProgressDialog dialog;

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    public void show() {
        Activity activity = DialogManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        dialog = ProgressDialog.show(activity, null, null, true);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
