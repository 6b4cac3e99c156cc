package net.zaltatro.app.util;

public class DensityUtil {

    public static int dpToPx(int dp) {
        float density = AppEnv.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
