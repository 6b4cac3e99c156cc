package net.zaltatro.uuwifi;

public class ActivityConstants {

    public static class PathConfig {
        public static final String crashFilePrefix = "crash";
        /**
         * 与 AppEnv.getCrashDir() 同一目录，应用启动时设置
         */
        public static String crashDir;
    }

    public static class PreferenceKeys {
        public static final String usernameKey = "username";
        public static final String passwordKey = "password";
        public static final String accountIdKey = "account_country_code";
    }

    public static class IntentExtras {
        public static final int RESULT_CODE_COUNTRY = 201;
        public static final String EXTRA_COUNTRY = "extra_country";
    }
}
