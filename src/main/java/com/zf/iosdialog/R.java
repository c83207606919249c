package com.zf.iosdialog;

public final class R {
	public static final class anim {
		public static final int actionsheet_dialog_in = 0x7f040000;
		public static final int actionsheet_dialog_out = 0x7f040001;
	}
	public static final class color {
		public static final int actionsheet_blue = 0x7f060003;
		public static final int actionsheet_gray = 0x7f060005;
		public static final int actionsheet_red = 0x7f060004;
		public static final int alertdialog_line = 0x7f060002;
		public static final int black = 0x7f060001;
		public static final int trans = 0x7f060000;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f070000;
		public static final int activity_vertical_margin = 0x7f070001;
	}
	public static final class drawable {
		public static final int actionsheet_bottom_selector = 0x7f020001;
		public static final int actionsheet_middle_selector = 0x7f020002;
		public static final int actionsheet_single_selector = 0x7f020003;
		public static final int actionsheet_top_selector = 0x7f020004;
		public static final int alertdialog_left_selector = 0x7f02000d;
		public static final int alertdialog_right_selector = 0x7f02000e;
		public static final int alertdialog_single_selector = 0x7f02000f;
		public static final int app_icon = 0x7f020011;
		public static final int toast_actionsheet_bottom_normal = 0x7f020184;
		public static final int toast_actionsheet_bottom_pressed = 0x7f020185;
		public static final int toast_actionsheet_middle_normal = 0x7f020186;
		public static final int toast_actionsheet_middle_pressed = 0x7f020187;
		public static final int toast_actionsheet_single_normal = 0x7f020188;
		public static final int toast_actionsheet_single_pressed = 0x7f020189;
		public static final int toast_actionsheet_top_normal = 0x7f02018a;
		public static final int toast_actionsheet_top_pressed = 0x7f02018b;
		public static final int toast_alert_bg = 0x7f02018c;
		public static final int toast_alert_btn_left_pressed = 0x7f02018d;
		public static final int toast_alert_btn_right_pressed = 0x7f02018e;
		public static final int toast_alert_btn_single_pressed = 0x7f02018f;
		public static final int toast_trans_bg = 0x7f020190;
		public static final int wheel_bg = 0x7f0201a9;
		public static final int wheel_val = 0x7f0201aa;
	}
	public static final class id {
		public static final int btn_neg = 0x7f0502cf;
		public static final int btn_pos = 0x7f0502d1;
		public static final int dialog_Group = 0x7f0502cd;
		public static final int dialog_marBottom = 0x7f0502ce;
		public static final int edittxt_result = 0x7f0502cc;
		public static final int img_line = 0x7f0502d0;
		public static final int lLayout_bg = 0x7f0502ca;
		public static final int lLayout_content = 0x7f0502c8;
		public static final int sLayout_content = 0x7f0502c7;
		public static final int txt_cancel = 0x7f0502c9;
		public static final int txt_msg = 0x7f0502cb;
		public static final int txt_title = 0x7f0502c6;
		public static final int btn1 = 0x7f0500ea;
		public static final int btn2 = 0x7f0500eb;
		public static final int btn3 = 0x7f0500ec;
		public static final int btn4 = 0x7f0500ed;
		public static final int btn5 = 0x7f0500ee;
		public static final int txttime = 0x7f0500e9;
		public static final int year = 0x7f05018f;
		public static final int month = 0x7f050190;
		public static final int day = 0x7f050191;
		public static final int hour = 0x7f050192;
		public static final int min = 0x7f050193;
		public static final int timePicker1 = 0x7f05018e;
		public static final int wheelcity_country = 0x7f0502d3;
		public static final int wheelcity_city = 0x7f0502d4;
		public static final int wheelcity_ccity = 0x7f0502d5;
		public static final int wheelcity_country_name = 0x7f0502d6;
	}
	public static final class layout {
		public static final int activity_main = 0x7f03002b;
		public static final int toast_view_actionsheet = 0x7f030094;
		public static final int toast_view_alertdialog = 0x7f030095;
		public static final int timepicker = 0x7f030093;
		public static final int wheelcity_cities_layout = 0x7f030097;
		public static final int wheelcity_country_layout = 0x7f030098;
	}
	public static final class string {
		public static final int app_name = 0x7f080000;
	}
	public static final class style {
		public static final int ActionSheetDialogAnimation = 0x7f090004;
		public static final int ActionSheetDialogStyle = 0x7f090003;
		public static final int AlertDialogStyle = 0x7f090002;
		public static final int AppBaseTheme = 0x7f090000;
		public static final int AppTheme = 0x7f090001;
	}
}
