/*
 * Stateless static helpers for turning values into display text, comparing version strings and
 * reading or writing whole text files in the app's private storage. The file helpers and the
 * device-name helper reach the app through AppEnv's context, and the file helpers print I/O errors
 * instead of throwing them.
 */
package net.zaltatro.uuwifi.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppEnv;
import net.zaltatro.app.util.NumberUtils;
import net.zaltatro.suixingmao.R;

public class AppUtils {

    /**
     * Trimmed text equal to "" or to "null" in any letter case counts as blank, so " NULL " gives
     * true, as does a null reference.
     */
    public static boolean isBlank(String str) {
        if (str == null || "".equalsIgnoreCase(str.trim()) || "null".equalsIgnoreCase(str.trim())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 1000 units make ￥1: 2500 gives "￥2" since integer division drops the 500, while 500 gives
     * "￥0.50" from 0.5 with two decimals.
     */
    public static String formatCurrency(int digits) {
        if (digits >= 1000) {
            return "￥" + digits / 1000;
        } else {
            return "￥" + NumberUtils.format("0.00", digits / 1000.0);
        }
    }

    /**
     * 货币金额不足1元时，以小数形式显示
     * @param digits
     * @return
     */
    public static String formatCurrencyAlt(int digits) {
        // Same arithmetic as formatCurrency: whole yuan from 1000 up, two decimals below.
        if (digits >= 1000) {
            return "￥" + digits / 1000;
        } else {
            return "￥" + NumberUtils.format("0.00", digits / 1000.0);
        }
    }

    /**
     * 货币金额格式化
     * @param value
     * @return
     */
    public static String formatTwoDecimals(float value) {
        DecimalFormat format = new DecimalFormat("0.00");
        // HALF_UP turns 0.125 into "0.13", where DecimalFormat's default HALF_EVEN would give
        // "0.12".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    public static String formatBytes(long bytes) {
        // Steps are powers of 1000 and the input is counted as KB: 999 gives "999KB", 1500 gives
        // "1M", 2500000 gives "2G"; remainders are truncated.
        if (bytes >= 1000 * 1000) {
            return bytes / 1000 / 1000 + "G";
        } else if (bytes >= 1000) {
            return bytes / 1000 + "M";
        } else {
            return bytes + "KB";
        }
    }

    public static boolean isVersionOlder(String currentVersion, String serverVersion) {
        boolean isOlder = false;
        // The dot is escaped because split takes a regex. Only the last part is compared, and only
        // when both strings have the same number of parts and both last parts are integers:
        // "1.2.3" against "1.2.10" is older (3 < 10), while "1.2.3" against "1.3.0" and "1.2"
        // against "1.2.1" both give false.
        String[] currentMeta = currentVersion.split("\\.");
        String[] serverMeta = serverVersion.split("\\.");
        if (currentMeta.length == serverMeta.length) {
            String localLastPart = currentMeta[currentMeta.length - 1];
            String serverLastPart = serverMeta[serverMeta.length - 1];
            if (NumberUtils.isInteger(localLastPart) && NumberUtils.isInteger(serverLastPart)) {
                int localValue = Integer.parseInt(localLastPart);
                int serverValue = Integer.parseInt(serverLastPart);
                if (localValue < serverValue) {
                    isOlder = true;
                }
            }
        }
        return isOlder;
    }

    /**
     * OEM名称加设备sn末八位
     *
     *
     * @param sn
     */
    public static String getDeviceNameSuffix(String sn) {
        String suffix = "";
        // The sn must be longer than 8 characters, so exactly 8 yields ""; for "AB12345678" the
        // result is the oemname string followed by "12345678".
        if (!TextUtils.isEmpty(sn) && sn.length() > 8) {
            String symbolPart = AppEnv.getContext().getString(R.string.oemname);
            String hexCode = sn.substring(sn.length() - 8, sn.length());
            suffix = symbolPart + hexCode;
        }
        return suffix;
    }

    /**
     * 向内部存储器opFileOutput()中存入文件
     *
     * @param fileName
     * @param content
     */
    public static void saveStringToFile(String fileName, String content) {
        // 输出流
        try (FileOutputStream out = AppEnv.getContext().openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // MODE_PRIVATE overwrites any earlier content of the file; try-with-resources closes
            // the stream even when the write fails.
            out.write(content.getBytes("UTF-8"));
            AppLogger.getInstance().info("saveStringToFile:   -> ");
            out.flush();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 从内部存储器opFileInput()中读取文件
     *
     * @param fileName
     * @return
     */
    public static String readStringFromFile(String fileName) {
        // A missing file or a read error yields the text read so far, which is "" when nothing was
        // read, never null.
        // The bytes are decoded once at the end, so a character split across reads stays whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // 输入流
        try (FileInputStream in = AppEnv.getContext().openFileInput(fileName)) {
            byte[] b = new byte[1024];
            int len = 0;
            // Stops when read returns -1 at end of file; each pass appends only the len bytes
            // actually read.
            while ((len = in.read(b)) > 0) {
                bytes.write(b, 0, len);
            }
            AppLogger.getInstance().info("getStringFromFile:   -> \n" + bytes.toString("UTF-8"));
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 以指定字符组合字符串数组, 如 username-pid-sn
     *
     * @param conjoin
     * @param arr
     * @return
     */
    public static String join(String conjoin, String[] arr) {
        String result = "";
        // Fewer than two elements yields "", even for a one-element array; {"u", "p", "s"} joined
        // by "-" gives "u-p-s".
        if (arr != null && arr.length >= 2) {
            StringBuilder builder = new StringBuilder(arr[0]);
            for (int i = 1; i < arr.length; i++) {
                builder.append(conjoin).append(arr[i]);
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * 格式化时间单位为天、小时、分钟和秒
     *
     * @param seconds
     * @return
     */
    public static SpannableStringBuilder formatDuration(int seconds) {
        // Shows the two largest units, each unit suffix enlarged with a 36-pixel AbsoluteSizeSpan.
        // Limits are strict, so 3600 falls to minutes as "60分0秒"; 90061 gives "1天1小时", and 45
        // gives "45秒".
        SpannableStringBuilder spanText;
        if (seconds > 24 * 60 * 60) {
            String day = seconds / 24 / 3600 + "天";
            String hour = seconds % (24 * 3600) / 3600 + "小时";
            spanText = new SpannableStringBuilder(day);
            spanText.setSpan(new AbsoluteSizeSpan(36), day.length() - 1, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.append(hour);
            // The hour part ends in two characters, so its span starts two before the end of the
            // combined text.
            spanText.setSpan(new AbsoluteSizeSpan(36), day.length() + hour.length() - 2, day.length() + hour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (seconds > 60 * 60) {
            // 剩余小时
            String hour = seconds / 3600 + "小时";
            // 剩余分钟
            String minute = seconds % 3600 / 60 + "分";
            spanText = new SpannableStringBuilder(hour);
            spanText.setSpan(new AbsoluteSizeSpan(36), hour.length() - 2, hour.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.append(minute);
            spanText.setSpan(new AbsoluteSizeSpan(36), hour.length() + minute.length() - 1, hour.length() + minute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (seconds > 60) {
            // 剩余分钟
            String minute = seconds / 60 + "分";
            // 剩余秒
            String second = seconds % 60 + "秒";
            spanText = new SpannableStringBuilder(minute);
            spanText.setSpan(new AbsoluteSizeSpan(36), minute.length() - 1, minute.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.append(second);
            spanText.setSpan(new AbsoluteSizeSpan(36), minute.length() + second.length() - 1, minute.length() + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // 剩余秒
            String second = seconds + "秒";
            spanText = new SpannableStringBuilder(second);
            spanText.setSpan(new AbsoluteSizeSpan(36), second.length() - 1, second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanText;
    }

}
