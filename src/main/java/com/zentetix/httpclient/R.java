package com.zentetix.httpclient;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130839367;
    }
    public static final class string {
        public static final int app_name = 2131231424;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427339;
        public static final int AppTheme = 2131427475;
    }
}
