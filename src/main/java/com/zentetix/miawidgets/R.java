package com.zentetix.miawidgets;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0b000b;
        public static final int AppTheme=0x7f0b0093;
    }
    public static final class string {
        public static final int app_name=0x7f0802c0;
        public static final int hello_world=0x7f08021c;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001e;
        public static final int picker_item=0x7f0400ed;
        public static final int picker_layout=0x7f0400ee;
    }
    public static final class id {
        public static final int item=0x7f0e03db;
        public static final int list=0x7f0e01e2;
        public static final int picker=0x7f0e00e1;
        public static final int selector=0x7f0e03dc;
        public static final int selectorBottom=0x7f0e03de;
        public static final int selectorTop=0x7f0e03dd;
    }
    public static final class drawable {
        public static final int background_bottom=0x7f02006a;
        public static final int background_top=0x7f02006b;
        public static final int ic_launcher=0x7f020747;
        public static final int selector_background=0x7f0207ac;
    }
}
