/*
 * Renders a list of maps by each row's "name" value, reusing row views and recolouring every row
 * on each bind. The caller picks the highlighted row with setSelectItem, which only stores the
 * index, so the caller must refresh the list for the change to appear.
 */
package com.calmero.howonder_app.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmero.howonder_app.R;

/**
 * 筛选下拉列表：每行显示一项的 "name"，选中的一行标红。getItem 返回该行的 name。
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public MyAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	/** 标记选中的行 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position).get("name");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.list_item_textview);
		textView.setText(list.get(position).get("name"));
		// Both branches set the text and background colours, so a reused view that was highlighted
		// before is reset to normal.
		if (position == selectItem) {
			textView.setTextColor(context.getResources().getColor(R.color.footer_select_red));
			convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_Gray_light));
		} else {
			textView.setTextColor(context.getResources().getColor(R.color.pesonal_text_black));
			convertView.setBackgroundColor(context.getResources().getColor(R.color.item_background_white));
		}
		return convertView;
	}
}
