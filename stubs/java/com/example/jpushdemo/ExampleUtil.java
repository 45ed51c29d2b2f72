// 替身：JPush 示例工程里的 com.example.jpushdemo.ExampleUtil，只留 getAppKey。
package com.example.jpushdemo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ExampleUtil {

	/** 应用清单里 meta-data JPUSH_APPKEY 的值；没有时返回 null。 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("JPUSH_APPKEY") != null) {
				return info.metaData.get("JPUSH_APPKEY").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
