/*
 * Lists each promotion action on the user's listings without filters, in the order the server
 * returns them. onCreateView hands the adapter the shared spread_detail_list and loads once;
 * getListData requests all time and all brokers, then rebuilds the list from the response's "list"
 * array and refreshes the adapter.
 */
package com.calmero.howonder_app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.adapter.BrokerSpreadDetailAdapter;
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
 * @description 行动明细：每一次推广（平台、刷新次数、经纪人），最近的在前
 */
public class BrokerSpreadActionDetailFragment extends Fragment {

	/**
	 * Filled in place so the adapter, which holds the same list, sees each reload.
	 */
	List<Map<String, Object>> spread_detail_list = new ArrayList<Map<String, Object>>();
	BrokerSpreadDetailAdapter spreadDetailAdapter;
	ApiClient2 apiClient2 = new ApiClient2();
	AppConfig appConfig;

	public BrokerSpreadActionDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appConfig = AppConfig.getAppConfig(getActivity());
		View view = inflater.inflate(R.layout.agent_spread_detail_fragment, container, false);
		ListView spread_detail_listView = (ListView) view.findViewById(R.id.spread_detail_listView);
		spreadDetailAdapter = new BrokerSpreadDetailAdapter(getActivity(), spread_detail_list);
		spread_detail_listView.setAdapter(spreadDetailAdapter);
		getListData();
		return view;
	}

	/**
	 * Uses the same endpoint as the totals view with days "" and agent "0", so url_t ends with
	 * "days=&agent=0".
	 */
	public void getListData() {
		// 不筛选：全部时间、全部经纪人
		apiClient2.get_user_broker_action(appConfig.get("userid"), "", "0");
		new HttpUtils().send(HttpRequest.HttpMethod.GET, apiClient2.url_t, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Expects {"result":{"list":[{"portal","count","broker"},..]}}; a missing
					// "result" or "list" throws before the list is cleared.
					JSONArray jsonArray = new JSONObject(responseInfo.result).getJSONObject("result").getJSONArray("list");
					// Cleared before parsing: if an item lacks a key, the exception leaves the
					// list cleared and partly refilled, and notifyDataSetChanged is not reached.
					spread_detail_list.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject action = jsonArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Map keys differ from the JSON names (portal, count, broker); the adapter
						// is given these map keys.
						map.put("from_where", action.getString("portal"));
						map.put("fresh_count", action.getString("count"));
						map.put("operate_name", action.getString("broker"));
						spread_detail_list.add(map);
					}
					// Called once after the whole array is parsed, so the list redraws a single
					// time per load.
					spreadDetailAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
