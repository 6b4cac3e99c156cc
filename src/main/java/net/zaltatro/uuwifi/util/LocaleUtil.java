/*
 * Joins the default locale's language and country with an underscore; an empty country leaves a
 * trailing underscore.
 */
package net.zaltatro.uuwifi.util;

import java.util.Locale;

public class LocaleUtil {

    /**
     * 当前语言，形如 "zh_CN"
     */
    public static String currentLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
