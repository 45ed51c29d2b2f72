/*
 * Shows one row per map, with platform, action and operator texts taken from the keys from_where,
 * fresh_count and operate_name. Views are looked up once per inflated row and kept in a ViewHolder
 * on the view tag for recycled rows. Each bind attaches a new click listener that shows the row
 * position in a toast.
 */
package com.calmero.howonder_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;

import java.util.List;
import java.util.Map;

public class BrokerSpreadDetailAdapter extends BaseAdapter {

	List<Map<String, Object>> spread_detail_list;
	LayoutInflater layoutInflator;
	Context context;

	public BrokerSpreadDetailAdapter(Context context,
			List<Map<String, Object>> spread_detail_list) {

		super();
		this.context = context;
		layoutInflator = LayoutInflater.from(context);
		this.spread_detail_list = spread_detail_list;

	}

	public int getCount() {
		return spread_detail_list.size();
	}

	public Object getItem(int position) {
		return spread_detail_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflator.inflate(R.layout.agent_spread_detail_item, null);
			// The field names differ from the view ids: from_where fills plateform_content, and
			// fresh_count fills action_content.
			viewHolder.from_where = (TextView) convertView.findViewById(R.id.plateform_content);
			viewHolder.fresh_count = (TextView) convertView.findViewById(R.id.action_content);
			viewHolder.operate_name = (TextView) convertView.findViewById(R.id.detail_operate_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Values must be CharSequence instances, or the casts throw ClassCastException.
		viewHolder.from_where.setText((CharSequence) spread_detail_list.get(position).get("from_where"));
		viewHolder.fresh_count.setText((CharSequence) spread_detail_list.get(position).get("fresh_count"));
		viewHolder.operate_name.setText((CharSequence) spread_detail_list.get(position).get("operate_name"));
		// Set on every bind, replacing the listener for the row's earlier position, so the
		// captured final position is the one shown now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "" + position, Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView from_where;
		TextView fresh_count;
		TextView operate_name;
	}
}
