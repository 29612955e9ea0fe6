package com.jalnelin.plugin;

/**
 * Minimal R class
 */
public final class R {
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02002d;
        public static final int ic_notification = 0x7f02002e;
    }
    public static final class raw {
        public static final int sound_notification = 0x7f050001;
    }
}
