/*
 * Lists a user's visit records for one house and opens CommentActivity for the tapped record.
 * onCreateView restores houseid from the arguments, builds the adapter over take_look_record_list
 * and starts getListData. The callback of getListData refills that same list and refreshes the
 * adapter. Each click passes the user id, the house id, the record's id and type 9.
 */
package com.calmero.howonder_app.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.activity.CommentActivity;
import com.calmero.howonder_app.adapter.TakeLookRecordAdapter;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeLookRecordFragment extends Fragment{

	/**
	 * The adapter is given this same list object, so the list is changed in place and never
	 * replaced.
	 */
	List<Map<String, Object>> take_look_record_list = new ArrayList<Map<String, Object>>();
	TakeLookRecordAdapter takeLookRecordAdapter;
	ApiClient2 client = new ApiClient2();
	String houseid;//房源编号
	AppConfig appConfig;
	TextView jdText;
	/**
	 * 界面重建时系统用这个空构造方法重新创建，房源编号从参数中取回。
	 */
	public TakeLookRecordFragment() {
	}

	/**
	 * houseid is used both for the request and for the extras passed to CommentActivity. It is
	 * also kept in the arguments, which survive the fragment being re-created.
	 */
	public TakeLookRecordFragment(String houseid) {
		this.houseid = houseid;
		Bundle args = new Bundle();
		args.putString("houseid", houseid);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appConfig = AppConfig.getAppConfig(getActivity());
		// Reads houseid from the arguments, so a fragment re-created through the empty constructor
		// gets it back as well.
		houseid = getArguments().getString("houseid");
		View view = inflater.inflate(R.layout.take_look_record_fragment, container,false);	
		ListView take_look_record_listView = (ListView) view.findViewById(R.id.take_look_record_list);
		takeLookRecordAdapter = new TakeLookRecordAdapter(getActivity(), take_look_record_list);
		// The request is asynchronous, so starting it before setAdapter is fine: rows arrive later
		// and notifyDataSetChanged refreshes the attached list.
		getListData();
		Log.w("LOGCAT", "adapter:" + takeLookRecordAdapter + "listview:" + take_look_record_listView);
		take_look_record_listView.setAdapter(takeLookRecordAdapter);
		take_look_record_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), CommentActivity.class);
				intent.putExtra("userid", appConfig.get("userid"));
				intent.putExtra("houseid", houseid);
				// The concatenation sends the record's id as a string extra.
				intent.putExtra("visitid", "" + take_look_record_list.get(position).get("id"));
				intent.putExtra("type", 9);
				startActivity(intent);
			}
		});
		return view;
	}
	

	
	
	public void getListData() {
		HttpUtils httpUtils = new HttpUtils();
		// String.valueOf turns a null houseid into "null". This call must precede send, which
		// reads client.url_t.
		client.get_user_house_visit(appConfig.get("userid"), String.valueOf(houseid));
		

		httpUtils.send(HttpRequest.HttpMethod.GET, client.url_t,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					System.out.println(responseInfo.result) ;
					JSONObject json = new JSONObject(responseInfo.result);
					JSONArray jsonArray = json.getJSONArray("result");
					// An empty result keeps the current rows, and a non-empty one replaces them
					// all. If a record lacks id, broker, date or time, getString throws; the rows
					// added so far stay in the list, but the adapter is not notified.
					if (jsonArray.length()!=0) {
						take_look_record_list.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject record = jsonArray.getJSONObject(i);
							String id = record.getString("id");
							String broker = record.getString("broker");
							String date = record.getString("date");
							String time = record.getString("time");
							
								Map<String, Object> take_look_record_map = new HashMap<String, Object>();
								take_look_record_map.put("id", id);
								// Every row uses the same placeholder portrait drawable.
								take_look_record_map.put("agent_portrait", R.drawable.agent_portait_bg);
								take_look_record_map.put("agentName", broker);
								take_look_record_map.put("date", date);
								take_look_record_map.put("time",time);
								// Appends to the list given to the adapter, cleared above, so a
								// second call does not repeat the records.
								take_look_record_list.add(take_look_record_map);
						}
						takeLookRecordAdapter.notifyDataSetChanged();
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
	}
	
}
