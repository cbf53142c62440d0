package com.zentetix.miauploader;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0b000b;
        public static final int AppTheme=0x7f0b0093;
    }
    public static final class string {
        public static final int app_name=0x7f0802c0;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020747;
    }
}
