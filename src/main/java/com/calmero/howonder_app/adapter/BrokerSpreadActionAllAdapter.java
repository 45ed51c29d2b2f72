/*
 * Shows one row per map, with three counts read from the keys count_58, count_anjuke and
 * count_else. Each inflated row keeps its TextViews in a ViewHolder stored as the view tag, and
 * recycled rows reuse it, so findViewById runs only on first inflation. No click handling is
 * attached here.
 */
package com.calmero.howonder_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmero.howonder_app.R;

import java.util.List;
import java.util.Map;

public class BrokerSpreadActionAllAdapter extends BaseAdapter {

	List<Map<String, Object>> spread_all_list;
	LayoutInflater layoutInflator;
	Context context;

	public BrokerSpreadActionAllAdapter(Context context,
			List<Map<String, Object>> spread_all_list) {

		super();
		this.context = context;
		layoutInflator = LayoutInflater.from(context);
		this.spread_all_list = spread_all_list;

	}

	public int getCount() {
		return spread_all_list.size();
	}

	public Object getItem(int position) {
		return spread_all_list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id, so ids shift when items are inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflator.inflate(R.layout.agent_spread_all_item, null);
			viewHolder.count_58 = (TextView) convertView.findViewById(R.id.port_58_content);
			viewHolder.count_anjuke = (TextView) convertView.findViewById(R.id.port_anjuke_content);
			viewHolder.count_else = (TextView) convertView.findViewById(R.id.port_else_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each value must be a CharSequence such as a String; a number stored under these keys
		// fails the cast with ClassCastException.
		viewHolder.count_58.setText((CharSequence) spread_all_list.get(position).get("count_58"));
		viewHolder.count_anjuke.setText((CharSequence) spread_all_list.get(position).get("count_anjuke"));
		viewHolder.count_else.setText((CharSequence) spread_all_list.get(position).get("count_else"));
		return convertView;
	}

	class ViewHolder {
		TextView count_58;
		TextView count_anjuke;
		TextView count_else;
	}
}
