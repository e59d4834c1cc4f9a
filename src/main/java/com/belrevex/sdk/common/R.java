package com.belrevex.sdk.common;

public final class R
{
	public static final class layout {
		public static final int activity_cfg = 2130903065;
	}

	public static final class id {
		public static final int webview = 2131492945;
	}

	public static final class drawable {
		public static final int hl_toast_shape_corner_rectangle = 2130837659;
	}

	public static final class color {
		public static final int TextColorBlack = 2131427329;
		public static final int TextColorBlack2 = 2131427330;
		public static final int TextColorBlue = 2131427331;
		public static final int TextColorBlue_pressed = 2131427332;
		public static final int TextColorGray = 2131427333;
		public static final int TextColorGray2 = 2131427334;
		public static final int TextColorGray3 = 2131427335;
		public static final int TextColorNone = 2131427336;
		public static final int TextColorRed = 2131427337;
		public static final int TextColorWhite = 2131427338;
		public static final int chengse = 2131427358;
	}
}
