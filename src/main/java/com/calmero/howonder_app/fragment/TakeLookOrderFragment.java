/*
 * Lists the viewing appointments booked for one listing: date, time and broker. The listing id
 * travels in the fragment's arguments so it survives recreation; onCreateView reads it back, binds
 * the shared take_look_order_list to the adapter and loads. getListData requests the reservations
 * for the current user and that listing and replaces the list with the parsed rows.
 */
package com.calmero.howonder_app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.adapter.TakeLookOrderAdapter;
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

/**
 * @description 带看订单：一套房源的看房预约（日期、时间、经纪人）
 */
public class TakeLookOrderFragment extends Fragment {

	List<Map<String, Object>> take_look_order_list = new ArrayList<Map<String, Object>>();
	TakeLookOrderAdapter takeLookOrderAdapter;
	ApiClient2 client = new ApiClient2();
	/**
	 * Overwritten from the arguments in onCreateView, so the arguments, not this field, decide
	 * which listing loads.
	 */
	String houseid;// 房源编号
	AppConfig appConfig;

	public TakeLookOrderFragment() {
	}

	/**
	 * The fragment must be created through this constructor or be given arguments with "houseid";
	 * with no arguments getArguments() returns null and onCreateView throws.
	 */
	public TakeLookOrderFragment(String houseid) {
		this.houseid = houseid;
		// 界面重建时系统用空构造方法重新创建，房源编号从参数中取回
		Bundle args = new Bundle();
		args.putString("houseid", houseid);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appConfig = AppConfig.getAppConfig(getActivity());
		// Read every time the view is created, so a fragment the system recreated with the empty
		// constructor still gets the same listing.
		houseid = getArguments().getString("houseid");
		View view = inflater.inflate(R.layout.take_look_order_fragment, container, false);
		ListView take_look_order_listView = (ListView) view.findViewById(R.id.take_look_order_listView);
		takeLookOrderAdapter = new TakeLookOrderAdapter(getActivity(), take_look_order_list);
		take_look_order_listView.setAdapter(takeLookOrderAdapter);
		getListData();
		return view;
	}

	public void getListData() {
		// client keeps only the last URL built, so the send must follow directly.
		client.get_user_house_reserve(appConfig.get("userid"), houseid);
		new HttpUtils().send(HttpRequest.HttpMethod.GET, client.url_t, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// {"result":[{"id","broker","date","time"},..]}
					JSONObject json = new JSONObject(responseInfo.result);
					// Here "result" is an array; an object or a missing key throws JSONException
					// before the list is cleared, leaving the old rows.
					JSONArray jsonArray = json.getJSONArray("result");
					// Each reload replaces all rows; the order "id" is not copied, only date, time
					// and broker (stored as agentName).
					take_look_order_list.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject order = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("date", order.getString("date"));
						map.put("time", order.getString("time"));
						map.put("agentName", order.getString("broker"));
						take_look_order_list.add(map);
					}
					takeLookOrderAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
