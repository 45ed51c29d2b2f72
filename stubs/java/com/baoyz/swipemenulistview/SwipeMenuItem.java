// 替身：SwipeMenuListView 库（com.baoyz.swipemenulistview）的 SwipeMenuItem：一个菜单项（背景、宽度、图标）。
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	/** 宽度，单位像素。 */
	public void setWidth(int width) {
		this.width = width;
	}

	int getWidth() {
		return width;
	}

	public void setIcon(int resId) {
		this.icon = resId;
	}

	/** 行里显示这一项的视图：图标居中。 */
	View makeView(Context c) {
		LinearLayout view = new LinearLayout(c);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		view.setBackground(background);
		if (icon != 0) {
			ImageView image = new ImageView(c);
			image.setImageResource(icon);
			view.addView(image);
		}
		return view;
	}
}
