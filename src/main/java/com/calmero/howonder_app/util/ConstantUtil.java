/*
 * Holds shared constants; both folder paths are built once, when the class loads, from the
 * external storage root and end in a slash so a file name can be appended.
 */
package com.calmero.howonder_app.util;

import android.os.Environment;

public class ConstantUtil {
	/** 存储图片的文件夹路径 */
	public static final String APP_PIC_STORAGE_PATH =Environment.getExternalStorageDirectory().getAbsolutePath() + "/wxy/pic/";
	/** 存储文件的文件夹路径 */
	public static final String APP_FILE_STORAGE_PATH =Environment.getExternalStorageDirectory().getAbsolutePath() + "/wxy/file/";
	public static final String RESULT_SUCCESS = "1";// 成功
	public static final String RESULT_FAIL = "-1";// 失败
}
