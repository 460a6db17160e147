package com.app.skzq.util;

/**
 * 代码中设置的颜色, 与 res/values/colors.xml 一致
 */
public class ColorUtils {
	/** 主色 main_color */
	public static final int MAIN_COLOR = 0xFF94C11E;
	/** white */
	public static final int WHITE = 0xFFFFFFFF;
	/** 未选中标签的文字 text_dark_grey */
	public static final int BG_GRAY = 0xFF646464;
	/** 发现页面的标题栏 main_color */
	public static final int BG_FOUNDTITLE = 0xFF94C11E;
}
