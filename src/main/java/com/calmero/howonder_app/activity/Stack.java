/*
 * Keeps a static list of open activities in creation order, filled and emptied by BaseActivity,
 * and finds the newest one whose simple class name starts with a prefix.
 */
package com.calmero.howonder_app.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 打开着的页面栈（BaseActivity 创建时入栈，销毁时出栈）。
 */
public class Stack {

	private static final List<Activity> activities = new ArrayList<Activity>();

	static void add(Activity activity) {
		activities.add(activity);
	}

	static void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 按类名查找打开着的页面：简单类名以 name 开头即可（如 "RecommandAgentActivity" 对应
	 * RecommandAgentActivity2），从最近打开的找起；没有时返回 null。
	 */
	public static Activity getActivityByClassName(String name) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			// A prefix can match several classes; scanning from the end returns the most recently
			// opened one.
			if (activity.getClass().getSimpleName().startsWith(name)) {
				return activity;
			}
		}
		return null;
	}
}
