// 替身：SwipeMenuListView 库（com.baoyz.swipemenulistview）的 SwipeMenu：一行的滑动菜单，按加入顺序排列菜单项。
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
