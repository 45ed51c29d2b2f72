// 替身：SwipeMenuListView 库（com.baoyz.swipemenulistview）的 SwipeMenuCreator：为每一行填菜单项。
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
