/*
 * Backs a list with one row per map in data, filling a portrait, name, sold text and one label
 * button from fixed map keys. Rows reuse recycled views through a ViewHolder kept in the view tag,
 * so findViewById runs only when a row is first inflated. Tapping a row shows its position in a
 * short toast.
 */
package com.calmero.howonder_app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;

import java.util.List;
import java.util.Map;

public class BrokerAdapter extends BaseAdapter{
LayoutInflater layoutInflater;
Context context;
	/**
	 * Held by reference, so the adapter reads the caller's list directly and later changes show
	 * after notifyDataSetChanged.
	 */
	List<Map<String,Object>> data;
	public BrokerAdapter(Context context, List<Map<String, Object>> data) {
		
		super();
		this.context=context;
		layoutInflater=LayoutInflater.from(context);
		this.data=data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
	
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.recommand_agent_item, null);
			viewHolder.agent_portrait=(ImageView)convertView.findViewById(R.id.agent_portrait);
			viewHolder.agent_name=(TextView)convertView.findViewById(R.id.agent_name);
			viewHolder.already_sell_content=(TextView)convertView.findViewById(R.id.already_sell_content);
			viewHolder.label1=(Button)convertView.findViewById(R.id.label1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder =(ViewHolder) convertView.getTag();
		}

	
			
			// "agent_portrait" must hold an Integer drawable id, and a missing key fails when the
			// null is unboxed. The text keys must hold CharSequence values, otherwise the casts
			// throw ClassCastException.
			viewHolder.agent_portrait.setImageResource((Integer) data.get(position).get("agent_portrait"));
			viewHolder.agent_name.setText((CharSequence) data.get(position).get("agent_name"));
			viewHolder.already_sell_content.setText((CharSequence) data.get(position).get("already_sell_content"));
			viewHolder.label1.setText((CharSequence) data.get(position).get("label1"));
		
	
		// Each bind replaces the listener from the view's previous use, so the toast shows the
		// position currently bound.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				Toast.makeText(context,""+position, Toast.LENGTH_SHORT).show();
				
			}
		});
		return convertView;
	}
	class ViewHolder{
		
		ImageView agent_portrait;
		TextView agent_name;
		TextView already_sell_content;
		
		Button label1;
	
	}
	

}
