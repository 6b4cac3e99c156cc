/*
 * Shows toasts. Every overload except the one taking a Context uses AppEnv's context, and every
 * overload without a duration shows LENGTH_SHORT. The resource-id overloads resolve the string
 * first.
 */
package net.zaltatro.uuwifi.util;

import android.content.Context;
import android.widget.Toast;

import net.zaltatro.app.util.AppEnv;

public class ToastUtil {

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context.getApplicationContext(), resId, duration).show();
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(String text, int duration) {
        Toast.makeText(AppEnv.getContext(), text, duration).show();
    }

    public static void show(int resId) {
        show(AppEnv.getContext().getString(resId));
    }

    public static void showMessage(int resId) {
        show(resId);
    }
}
