/*
 * Abstract base for the app's screens. It records each live instance in Stack from onCreate to
 * onDestroy, so other code can look up an open screen by class name.
 */
package com.calmero.howonder_app.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有页面的基类：创建时登记到 Stack，销毁时移除。
 * findViews 等由子类在 setContentView 之后自己调用，这里不调用。
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Stack.add(this);
	}

	@Override
	protected void onDestroy() {
		Stack.remove(this);
		super.onDestroy();
	}

	/** 查找控件 */
	protected abstract void findViews();

	/** 初始化控件 */
	protected abstract void initViews();

	/** 设置监听 */
	protected abstract void setListeners();
}
