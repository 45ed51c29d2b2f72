/*
 * Process-wide singleton that reads and writes string settings in one private SharedPreferences
 * file. Every getAppConfig call resets its context to the application context, and each write
 * commits synchronously.
 */
package com.calmero.howonder_app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（登录用户的资料等），保存在 SharedPreferences 中。
 */
public class AppConfig {

	private static final String PREFS_NAME = "app_config";
	private static AppConfig appConfig;
	private Context mContext;

	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		// Storing the application context rather than the caller's context keeps the singleton
		// from holding on to an activity.
		appConfig.mContext = context.getApplicationContext();
		return appConfig;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 取值，未设置时返回 null */
	public String get(String key) {
		return prefs().getString(key, null);
	}

	public void set(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public void remove(String... keys) {
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		// One commit covers all the removed keys; passing no keys still commits an empty edit.
		editor.commit();
	}
}
