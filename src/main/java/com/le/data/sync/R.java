package com.le.data.sync;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080229;
        public static final int activity_vertical_margin=0x7f08022a;
    }
    public static final class string {
        public static final int app_name=0x7f0a011c;
    }
}
