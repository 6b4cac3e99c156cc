package net.zaltatro.app.util;

import java.text.DecimalFormat;

public class NumberUtils {

    public static String format(String pattern, double value) {
        return new DecimalFormat(pattern).format(value);
    }

    public static boolean isInteger(String str) {
        return str != null && str.matches("-?\\d+");
    }
}
