package com.drarania.usertag;

public final class R {
	private R(){}
	public static final class id {
		private id(){}
		public static int back_tv = 2131361949;
		public static int edit_userId = 2131362246;
		public static int btn_change_userId = 2131362072;
		public static int edit_fill_advalue = 2131362241;
		public static int btn_fill_ecpm = 2131362077;
		public static int edit_impression_advalue = 2131362242;
		public static int btn_facebook_impression_ecpm = 2131362076;
		public static int btn_impression_ecpm = 2131362080;
		public static int tv_installTime = 2131363346;
		public static int btn_change_installtime = 2131362071;
		public static int tv_userId = 2131363350;
		public static int btn_recover_installtime = 2131362081;
		public static int btn_recover_userId = 2131362082;
	}
	public static final class layout {
		private layout(){}
		public static int activity_user_tag_debug = 2131558435;
	}
	public static final class xml {
		private xml(){}
		public static int luid_backup_rule = 2132148230;
	}
}
