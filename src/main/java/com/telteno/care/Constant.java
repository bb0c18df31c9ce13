/*
 * Holds the device's stream addresses and host, some display strings, and layout sizes with
 * defaults drawn for a 980 by 752 screen. UICalculate rescales them to the real screen: it derives
 * width, height and density scales and takes the smaller screen scale as one uniform factor. It
 * writes most sizes back into the same public static fields. It also post-multiplies
 * CommonMethod's two bitmap matrices, so until it runs, layouts read the defaults and bitmaps come
 * out unscaled. Text sizes and one padding are also divided by the density scale, while the
 * remaining sizes use the screen scale alone.
 */
package com.telteno.care;

import android.util.DisplayMetrics;
import android.util.Log;

public class Constant {

	// h264实时码流
	public static final String h264_720p = "rtsp://192.168.1.1:554/stream1";
	public static final String h264_360p = "rtsp://192.168.1.1:554/stream2";

	/**
	 * Changing ip leaves the stream URLs above and CommonMethod's request URLs as they are, since
	 * those spell the host out in full.
	 */
	public static String ip = "192.168.1.1";

	/** 默认view显示区域宽度 */
	public static int VIEW_DW = 980;
	/** 默认view显示区域高度 */
	public static int VIEW_DH = 752;
	/** 默认控制按钮区域宽度 */
	public static int CONTROL_DW = 300;
	/** 默认WIFI logo图标左填充 */
	public static int WIFI_LOGO_LEFT_PADDING = 25;
	/** 整个UI界面宽度缩放比例值 */
	public static float WIDTH_SCALE_VALUE = 1;
	/** 整个UI界面高度缩放比例值 */
	public static float HIGH_SCALE_VALUE = 1;
	/** 宽高中最小缩放比例值 */
	public static float SCALE_VALUE = 1;
	/** 图片缩放比例值 */
	public static float IMAGE_SCALE_VALUE = 1;
	/** 图片图标缩放比例值 */
	public static float DPI_SCALE_VALUE = 1;

	/** 默认按钮字体大小 */
	public static int BUTTON_WORD_SIZE = 32;
	/** 默认对话框按钮字体大小 */
	public static int DIALOG_WORD_SIZE = 22;
	/** 默认主界面功能菜单栏字体大小 */
	public static int FUNCTION_WORD_SIZE = 32;
	/** 默认主界面功能菜单栏字体底填充 */
	public static int HOME_FUNCTION_WORD_DOWN_PADDING = 42;
	/** 默认功能菜单栏字体左填充 */
	public static int FUNCTION_WORD_LEFT_PADDING = 30;
	/** 默认视频设置功能菜单栏字体左填充 */
	public static int VIDEO_SETTING_FUNCTION_WORD_LEFT_PADDING = 20;
	/** 默认存储路径功能菜单栏字体左填充 */
	public static int STORAGE_PATH_FUNCTION_WORD_LEFT_PADDING = 20;
	/** 默认wifi设置功能菜单栏字体左填充 */
	public static int WIFI_SETTING_FUNCTION_WORD_LEFT_PADDING = 25;
	/** 默认恢复出厂设置功能菜单栏字体左填充 */
	public static int RESET_TO_DEFAULT_FUNCTION_WORD_LEFT_PADDING = 25;
	/** 默认功能菜单栏字体顶填充 */
	public static int FUNCTION_WORD_TOP_PADDING = 30;
	/** 默认功能菜单栏字体高度 */
	public static int FUNCTION_WORD_HEIGHT = 100;
	/** 默认时间字体大小 */
	public static int TIME_WORD_SIZE = 20;
	/** 默认时间字体主界面左填充 */
	public static int HOME_TIME_LEFT_PADDING = 25;
	/** 默认时间字体左填充 */
	public static int TIME_LEFT_PADDING = 15;
	/** 默认时间字体底填充 */
	public static int TIME_DOWN_PADDING = 30;
	/** 默认表格1左填充 */
	public static int HOME_TABLE1_LEFT_PADDING = 20;
	/** 默认主界面功能、照相、录像、连拍等控制按钮左边距 */
	public static int HOME_ZOOM_LEFT_MARGINS = 30;
	/** 默认主界面功能、照相、录像、连拍等控制按钮底边距 */
	public static int HOME_ZOOM_BOTTOM_MARGINS = 30;
	/** 默认主界面功能、照相、录像、连拍等控制按钮右边距 */
	public static int HOME_ZOOM_RIGHT_MARGINS = 435;
	/** 默认主界面功能、照相、录像、连拍等控制按钮屏幕填充左填充 */
	public static int HOME_ZOOM_SURFACE_FILL_LEFT_PADDING = 150;

	/** 默认第一个按钮顶填充 */
	public static int SETTING_BTN_FIRST_TOP_PADDING = 50;
	/** 默认其他按钮顶填充 */
	public static int SETTING_BTN_TOP_PADDING = 35;
	/** 默认按钮宽度 */
	public static int SETTING_BTN_WIDTH = 700;
	/** 默认按钮高度 */
	public static int SETTING_BTN_HEIGHT = 60;
	/** 默认表格2左填充 */
	public static int TABLE2_LEFT_PADDING = 17;

	/** WIFI设置字体宽度 */
	public static int WIFI_SETTING_TEXT_WIDTH = 500;
	/** WIFI设置字体右填充 */
	public static int WIFI_SETTING_TEXT_RIGHT_PADDING = 10;
	/** WIFI设置字体值宽度 */
	public static int WIFI_SETTING_TEXT_VALUE_WIDTH = 500;
	/** WIFI设置字体值高度 */
	public static int WIFI_SETTING_TEXT_VALUE_HEIGHT = 60;
	/** WIFI设置位置第一行表格行顶间距 */
	public static int WIFI_SETTING_TABLEROW_TOP_PADDING = 40;
	/** WIFI设置位置第二行表格行底填充 */
	public static int WIFI_SETTING_TABLEROW_BOTTOM_PADDING = 80;
	/** WIFI设置位置保存按钮底填充 */
	public static int WIFI_SETTING_BTN_BOTTOM_PADDING = 30;

	/** 视频设置选择图标左外边距 */
	public static int VIDEO_SETTING_SELECT_ICON_LEFT_MARGINS = 430;
	/** 视频设置选择图标顶外边距 */
	public static int VIDEO_SETTING_SELECT_ICON_TOP_MARGINS = 17;
	/** 视频设置位置第二行表格行底填充 */
	public static int VIDEO_SETTING_TABLEROW_BOTTOM_PADDING = 80;

	/** 恢复出厂设置警告内容顶填充 */
	public static int RESET_TO_DEFAULT_WARNING_CONTENT_TOP_PADDING = 15;
	/** 恢复出厂设置警告内容底填充 */
	public static int RESET_TO_DEFAULT_WARNING_CONTENT_BOTTOM_PADDING = 30;
	/** 恢复出厂设置警告按钮字体大小 */
	public static int RESET_TO_DEFAULT_WARNING_WORD_SIZE = 44;
	/** 恢复出厂设置警告内容字体大小 */
	public static int RESET_TO_DEFAULT_WARNING_CONTENT_WORD_SIZE = 38;
	/** 恢复出厂设置警告按钮右边距 */
	public static int RESET_TO_DEFAULT_BTN_RIGHT_MARGINS = 40;
	/** 恢复出厂设置警告按钮高度 */
	public static int RESET_TO_DEFAULT_BTN_HIGHT = 70;
	/** 恢复出厂设置警告按钮宽度 */
	public static int RESET_TO_DEFAULT_BTN_WIDTH = 200;
	/** 恢复出厂设置位置第二行表格行底填充 */
	public static int RESET_TO_DEFAULT_TABLEROW_BOTTOM_MARGINS = 100;
	/** 关于内容顶填充 */
	public static int ABOUT_CONTENT_TOP_PADDING = 20;
	/** 关于内容底填充 */
	public static int ABOUT_CONTENT_BOTTOM_PADDING = 100;
	
	/** 回放按钮顶填充 */
	public static int PLAYBACK_BUTTON_TOP_PADDING = 60;
	/** 抬头左右填充 */
	public static int CONTRACT_BTN_LEFT_RIGHT_PADDING = 586;
	/** 提示框底填充 */
	public static int CONTRACT_VALUE_BOTTOM_PADDING = 33;

	/** WiFi连接错误提示 */
	public final static String WIFI_ERROR_MSG = "WiFi Connection error, please check the connection.";
	/** 屏幕锁字样 */
	public final static String SCREEN_LOCK = "Screen Lock";
	/** 文件保存字样 */
	public final static String FILE_SAVE = "File Save";
	/** 对话框按钮字样 */
	public final static String DIALOG_BUTTON_TEXT = "OK";

	/**
	 * 界面UI屏幕适配，各尺寸均按默认值重新计算
	 * 
	 * @param width
	 * @param hight
	 * @param densityDpi 屏幕dpi
	 */
	public static void UICalculate(int width, int hight, int densityDpi) {
		// Example: 1280 by 800 at 240 dpi gives a width scale of 1.306, a height scale of 1.064
		// and a density scale of 1.5. densityDpi must not be 0. That makes the density scale 0, and
		// every size divided by it becomes Infinity, which casts to Integer.MAX_VALUE.
		Constant.WIDTH_SCALE_VALUE = width / 980f;
		Constant.HIGH_SCALE_VALUE = hight / 752f;
		Constant.DPI_SCALE_VALUE = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;

		Log.d("HIGH_SCALE_VALUE:", Constant.HIGH_SCALE_VALUE + "");
		Log.d("WIDTH_SCALE_VALUE:", Constant.WIDTH_SCALE_VALUE + "");

		// Taking the smaller ratio keeps a uniformly scaled layout inside both dimensions; for
		// 1280 by 800 it is the height scale, 1.064.
		if (Constant.WIDTH_SCALE_VALUE < Constant.HIGH_SCALE_VALUE) {
			Constant.SCALE_VALUE = Constant.WIDTH_SCALE_VALUE;
		} else {
			Constant.SCALE_VALUE = Constant.HIGH_SCALE_VALUE;
		}

		// With 1.064 and 1.5 this is about 0.709, so bitmaps scaled through CommonMethod.matrix
		// come out at roughly 71 percent of their decoded size.
		IMAGE_SCALE_VALUE = Constant.SCALE_VALUE / DPI_SCALE_VALUE;

		Log.e("==SCALE_VALUE==:" + Constant.SCALE_VALUE,
				"==IMAGE_SCALE_VALUE==:" + IMAGE_SCALE_VALUE);

		// postScale multiplies onto the matrix's current scale, so a second UICalculate call
		// compounds with the first rather than replacing it.
		CommonMethod.matrix.postScale(IMAGE_SCALE_VALUE, IMAGE_SCALE_VALUE);

		// 300 times 1.064 is 319.2 and the cast truncates to 319, so the view area gets 1280 minus
		// 319, or 961 pixels of width, plus the full 800 pixels of height unscaled.
		Constant.CONTROL_DW = (int) (300f * Constant.SCALE_VALUE);
		Log.d("CONTROL_DW:", Constant.CONTROL_DW + "");
		Constant.VIEW_DW = width - Constant.CONTROL_DW;
		Log.d("VIEW_DW:", Constant.VIEW_DW + "");
		Constant.VIEW_DH = hight;
		Log.d("VIEW_DH:", Constant.VIEW_DH + "");

		// Like every size below, the product is truncated toward zero: 25 times 1.064 gives 26.6
		// and stores 26.
		Constant.WIFI_LOGO_LEFT_PADDING = (int) (25f * Constant.SCALE_VALUE);
		Log.d("WIFI_LOGO_LEFT_PADDING:", Constant.WIFI_LOGO_LEFT_PADDING + "");

		Constant.IMAGE_SCALE_VALUE = Constant.SCALE_VALUE / DPI_SCALE_VALUE;
		Log.d("IMAGE_SCALE_VALUE:", Constant.IMAGE_SCALE_VALUE + "");

		// Font sizes also divide by the density scale: 32 times 1.064 over 1.5 is about 22.7,
		// stored as 22.
		Constant.BUTTON_WORD_SIZE = (int) (32f
				* Constant.SCALE_VALUE / DPI_SCALE_VALUE);
		Log.d("BUTTON_WORD_SIZE:", Constant.BUTTON_WORD_SIZE + "");

		Constant.FUNCTION_WORD_SIZE = (int) (32f
				* Constant.SCALE_VALUE / DPI_SCALE_VALUE);
		Constant.HOME_FUNCTION_WORD_DOWN_PADDING = (int) (42f * Constant.SCALE_VALUE);
		Constant.FUNCTION_WORD_LEFT_PADDING = (int) (30f * Constant.SCALE_VALUE);
		Constant.VIDEO_SETTING_FUNCTION_WORD_LEFT_PADDING = (int) (20f * Constant.SCALE_VALUE);
		Constant.STORAGE_PATH_FUNCTION_WORD_LEFT_PADDING = (int) (20f * Constant.SCALE_VALUE);
		Constant.WIFI_SETTING_FUNCTION_WORD_LEFT_PADDING = (int) (25f * Constant.SCALE_VALUE);
		Constant.RESET_TO_DEFAULT_FUNCTION_WORD_LEFT_PADDING = (int) (25f * Constant.SCALE_VALUE);
		Constant.FUNCTION_WORD_TOP_PADDING = (int) (30f * Constant.SCALE_VALUE);
		Constant.FUNCTION_WORD_HEIGHT = (int) (100f * Constant.SCALE_VALUE);

		// 20 times 1.064 over 1.5 is about 14.2, stored as 14.
		Constant.TIME_WORD_SIZE = (int) (20f
				* Constant.SCALE_VALUE / DPI_SCALE_VALUE);
		Log.d("TIME_WORD_SIZE:", Constant.TIME_WORD_SIZE + "");
		// HOME_TIME_LEFT_PADDING has no assignment in this method and keeps its default of 25,
		// just as DIALOG_WORD_SIZE keeps 22.
		Constant.TIME_LEFT_PADDING = (int) (15f * Constant.SCALE_VALUE);
		Constant.TIME_DOWN_PADDING = (int) (30f * Constant.SCALE_VALUE);
		Constant.HOME_TABLE1_LEFT_PADDING = (int) (20f * Constant.SCALE_VALUE);
		Constant.HOME_ZOOM_LEFT_MARGINS = (int) (30f * Constant.SCALE_VALUE);
		Constant.HOME_ZOOM_BOTTOM_MARGINS = (int) (30f * Constant.SCALE_VALUE);
		Constant.HOME_ZOOM_RIGHT_MARGINS = (int) (435f * Constant.SCALE_VALUE);
		Constant.HOME_ZOOM_SURFACE_FILL_LEFT_PADDING = (int) (150f * Constant.SCALE_VALUE);

		Constant.SETTING_BTN_FIRST_TOP_PADDING = (int) (50f * Constant.SCALE_VALUE);
		Constant.SETTING_BTN_TOP_PADDING = (int) (35f * Constant.SCALE_VALUE);
		// 700 times 1.064 is about 744.7, stored as 744.
		Constant.SETTING_BTN_WIDTH = (int) (700f * Constant.SCALE_VALUE);
		Log.d("SETTING_BTN_WIDTH:", Constant.SETTING_BTN_WIDTH + "");
		// 按钮高度取宽高缩放比例中较大的值
		if (Constant.WIDTH_SCALE_VALUE < Constant.HIGH_SCALE_VALUE) {
			// For 1280 by 800 the width scale is larger, so the height becomes 60 times 1.306, or
			// 78, while the width above used the smaller scale.
			Constant.SETTING_BTN_HEIGHT = (int) (60f * Constant.HIGH_SCALE_VALUE);
		} else {
			Constant.SETTING_BTN_HEIGHT = (int) (60f * Constant.WIDTH_SCALE_VALUE);
		}
		Log.d("SETTING_BTN_HEIGHT:", Constant.SETTING_BTN_HEIGHT + "");
		Constant.TABLE2_LEFT_PADDING = (int) (17f * Constant.SCALE_VALUE);

		// 500 times 1.064 is about 531.9, stored as 531.
		Constant.WIFI_SETTING_TEXT_WIDTH = (int) (500f * Constant.SCALE_VALUE);
		Constant.WIFI_SETTING_TEXT_RIGHT_PADDING = (int) (10f * Constant.SCALE_VALUE);
		Constant.WIFI_SETTING_TEXT_VALUE_WIDTH = (int) (500f * Constant.SCALE_VALUE);
		Log.d("WIFI_SETTING_TEXT_VALUE_WIDTH:",
				Constant.WIFI_SETTING_TEXT_VALUE_WIDTH + "");
		// Unlike the setting buttons, this height uses the smaller scale, so 60 becomes 63 rather
		// than 78.
		Constant.WIFI_SETTING_TEXT_VALUE_HEIGHT = (int) (60f * Constant.SCALE_VALUE);
		Log.d("WIFI_SETTING_TEXT_VALUE_HEIGHT:",
				Constant.WIFI_SETTING_TEXT_VALUE_HEIGHT + "");
		Constant.WIFI_SETTING_TABLEROW_TOP_PADDING = (int) (40f * Constant.SCALE_VALUE);
		Constant.WIFI_SETTING_TABLEROW_BOTTOM_PADDING = (int) (80f * Constant.SCALE_VALUE);
		Constant.WIFI_SETTING_BTN_BOTTOM_PADDING = (int) (30f * Constant.SCALE_VALUE);

		Constant.VIDEO_SETTING_SELECT_ICON_LEFT_MARGINS = (int) (430f * Constant.SCALE_VALUE);
		Log.d("VIDEO_SETTING_SELECT_ICON_LEFT_MARGINS:",
				Constant.VIDEO_SETTING_SELECT_ICON_LEFT_MARGINS + "");
		Constant.VIDEO_SETTING_SELECT_ICON_TOP_MARGINS = (int) (17f * Constant.SCALE_VALUE);
		Constant.VIDEO_SETTING_TABLEROW_BOTTOM_PADDING = (int) (80f * Constant.SCALE_VALUE);

		Constant.RESET_TO_DEFAULT_WARNING_CONTENT_TOP_PADDING = (int) (15f * Constant.SCALE_VALUE);
		Constant.RESET_TO_DEFAULT_WARNING_CONTENT_BOTTOM_PADDING = (int) (30f * Constant.SCALE_VALUE);
		// The two warning font sizes also divide by density: 44 gives about 31.2, stored as 31,
		// and 38 gives about 27.0, truncated to 26.
		Constant.RESET_TO_DEFAULT_WARNING_WORD_SIZE = (int) (44f
				* Constant.SCALE_VALUE / DPI_SCALE_VALUE);
		Constant.RESET_TO_DEFAULT_WARNING_CONTENT_WORD_SIZE = (int) (38f
				* Constant.SCALE_VALUE / DPI_SCALE_VALUE);
		Constant.RESET_TO_DEFAULT_BTN_RIGHT_MARGINS = (int) (40f * Constant.SCALE_VALUE);
		// 70 times 1.064 gives 74, and the width of 200 below gives 212.
		Constant.RESET_TO_DEFAULT_BTN_HIGHT = (int) (70f * Constant.SCALE_VALUE);
		Log.d("RESET_TO_DEFAULT_BTN_HIGHT:",
				Constant.RESET_TO_DEFAULT_BTN_HIGHT + "");
		Constant.RESET_TO_DEFAULT_BTN_WIDTH = (int) (200f * Constant.SCALE_VALUE);
		Log.d("RESET_TO_DEFAULT_BTN_WIDTH:",
				Constant.RESET_TO_DEFAULT_BTN_WIDTH + "");
		Constant.RESET_TO_DEFAULT_TABLEROW_BOTTOM_MARGINS = (int) (100f * Constant.SCALE_VALUE);

		Constant.ABOUT_CONTENT_TOP_PADDING = (int) (20f * Constant.SCALE_VALUE);
		Constant.ABOUT_CONTENT_BOTTOM_PADDING = (int) (100f * Constant.SCALE_VALUE);

		// Unlike the other paddings, this one is divided by the density scale: 60 gives about
		// 42.6, stored as 42.
		Constant.PLAYBACK_BUTTON_TOP_PADDING = (int) (60f
				* Constant.SCALE_VALUE / DPI_SCALE_VALUE);
		// 586 times 1.064 is about 623.4, stored as 623.
		Constant.CONTRACT_BTN_LEFT_RIGHT_PADDING = (int) (586f * Constant.SCALE_VALUE);
		Log.d("CONTRACT_BTN_LEFT_RIGHT_PADDING:",
				Constant.CONTRACT_BTN_LEFT_RIGHT_PADDING + "");
		Constant.CONTRACT_VALUE_BOTTOM_PADDING = (int) (33f * Constant.SCALE_VALUE);

		// This matrix receives the screen scale alone, 1.064 here, for getBitmapLayoutScale; like
		// the other matrix, a repeated call compounds.
		CommonMethod.matrixLayoutScale.postScale(SCALE_VALUE, SCALE_VALUE);
	}
}
