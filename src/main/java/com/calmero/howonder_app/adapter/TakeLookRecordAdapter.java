/*
 * Binds viewing-history records, each a map with "date", "time" and "agentName" text, to rows of
 * take_look_record_item. Rows are recycled through a ViewHolder kept in each row's tag and have no
 * click handling.
 */
package com.calmero.howonder_app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmero.howonder_app.R;

import java.util.List;
import java.util.Map;

/**
 * 
 * @描述:自定义看房记录列表适配器
 * @类名: TakeLookRecordAdapter
 */
public class TakeLookRecordAdapter extends BaseAdapter {
	LayoutInflater layoutInflator;
	Context context;
	/**
	 * Held by reference, not copied; getCount and getView read the list as it stands at each call.
	 */
	List<Map<String, Object>> take_look_Data;

	public TakeLookRecordAdapter(Context context,
			List<Map<String, Object>> data) {
		this.context = context;
		layoutInflator = LayoutInflater.from(context);
		this.take_look_Data = data;
	}

	@Override
	public int getCount() {
		return take_look_Data.size();
	}

	@Override
	public Object getItem(int position) {
		return take_look_Data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// A null convertView means a fresh row must be inflated and its three text views looked
		// up; otherwise the cached holder is taken back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflator.inflate(R.layout.take_look_record_item,
					null);
			
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.record_date_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.record_time_content);
			viewHolder.agentName = (TextView) convertView
					.findViewById(R.id.record_agent_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Logs the date TextView object, not its text, on every bind.
		Log.v("LOGCAT", viewHolder.date + "");

		// Each value is cast to CharSequence, so a non-text value under "date", "time" or
		// "agentName" throws ClassCastException, while a missing key passes null.
		viewHolder.date.setText((CharSequence) take_look_Data.get(position)
				.get("date"));
		viewHolder.time.setText((CharSequence) take_look_Data.get(position)
				.get("time"));
		viewHolder.agentName.setText((CharSequence) take_look_Data.get(position).get(
				"agentName"));

		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView time;
		TextView agentName;
		TextView operate;
	}
}
