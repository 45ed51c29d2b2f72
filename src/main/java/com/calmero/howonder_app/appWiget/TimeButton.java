/*
 * A button that, on each click, runs the caller's listener and then counts down on a main-thread
 * Handler. During the countdown it disables itself and updates its text once per second until
 * lenght runs out. It registers itself as its own click listener and overrides setOnClickListener
 * to store the caller's listener instead, so the countdown always runs after the caller's code.
 */
package com.calmero.howonder_app.appWiget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 获取验证码按钮：点击后先执行调用者的监听，再倒计时（每秒显示 "N"+textAfter，期间不可用），
 * 结束后恢复为 textBefore。
 */
public class TimeButton extends Button implements View.OnClickListener {

	private long lenght = 60 * 1000;// 倒计时长度（毫秒）
	private String textAfter = "秒后重新获取";
	private String textBefore = "获取验证码";
	private OnClickListener mOnclickListener;
	private long time;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// E.g. with the default 60000 ms the label shows 60, 59 down to 1, and at 1000 - 1000
			// = 0 the button re-enables; a length under 1000 ends on the first tick.
			time -= 1000;
			if (time > 0) {
				setText(time / 1000 + textAfter);
				handler.postDelayed(this, 1000);
			} else {
				setEnabled(true);
				setText(textBefore);
			}
		}
	};

	public TimeButton(Context context) {
		super(context);
		super.setOnClickListener(this);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnClickListener(this);
	}

	/** 记下调用者的监听，点击时由 onClick 先调用它 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnclickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mOnclickListener != null) {
			mOnclickListener.onClick(v);
		}
		// Drops any pending tick so that a repeated click restarts the countdown instead of
		// running two at once.
		handler.removeCallbacks(tick);
		time = lenght;
		setText(time / 1000 + textAfter);
		setEnabled(false);
		handler.postDelayed(tick, 1000);
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	/** 页面销毁时停止倒计时 */
	public void onDestroy() {
		// The pending tick keeps this view referenced by the main-thread Handler; calling this
		// from the screen's onDestroy stops ticks after the screen is gone.
		handler.removeCallbacks(tick);
	}
}
