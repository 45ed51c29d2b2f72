/*
 * Binds viewing-appointment records, each a map with "date", "time" and "agentName" text, to rows
 * of take_look_order_item, reusing row views through a ViewHolder kept in each row's tag. A tap on
 * a row only shows a toast with its position.
 */
package com.calmero.howonder_app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;

import java.util.List;
import java.util.Map;

/**
 * 
 * @描述:自定义看房预约列表适配器
 * @类名: TakeLookOrderAdapter
 */
public class TakeLookOrderAdapter extends BaseAdapter {
	LayoutInflater layoutInflator;
	Context context;
	/**
	 * Held by reference, not copied, so getCount and getView read the caller's list as it is at
	 * each call.
	 */
	List<Map<String, Object>> orderData;

	public TakeLookOrderAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		layoutInflator = LayoutInflater.from(context);
		this.orderData = data;
	}

	@Override
	public int getCount() {
		return orderData.size();
	}

	@Override
	public Object getItem(int position) {
		return orderData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		// Lookups run only when a row is inflated; a recycled row takes its holder back from its
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflator.inflate(R.layout.take_look_order_item,
					null);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.order_date_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.order_time_content);
			viewHolder.agentName = (TextView) convertView
					.findViewById(R.id.order_agentName_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Logs the date TextView object itself, not its text, on every bind.
		Log.v("LOGCAT", viewHolder.date + "");

		// Values are cast to CharSequence, so each key must hold text or null, or the cast throws
		// ClassCastException.
		viewHolder.date.setText((CharSequence) orderData.get(position).get("date"));
		viewHolder.time.setText((CharSequence) orderData.get(position).get("time"));
		viewHolder.agentName.setText((CharSequence) orderData.get(position).get(
				"agentName"));

		// Replaced on every bind, so the toast shows the row's current position, for example "3"
		// for the fourth row.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(context, position + "", Toast.LENGTH_SHORT)
						.show();
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView time;
		TextView agentName;
		TextView operate;
	}
}
