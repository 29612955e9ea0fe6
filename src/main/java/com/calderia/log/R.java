package com.calderia.log;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f02002d;
		public static final int ic_notification=0x7f02002e;
	}
	public static final class raw {
		public static final int sound_notification=0x7f050001;
	}
	public static final class string {
		public static final int app_name=0x7f060000;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f07001a;
		public static final int AppTheme=0x7f07001b;
	}
}
