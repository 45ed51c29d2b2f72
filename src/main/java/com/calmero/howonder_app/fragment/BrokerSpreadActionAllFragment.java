/*
 * Shows one row of totals for how often brokers promoted the user's listings on three portals,
 * filtered by a period and by which brokers. onCreateView wires both spinners to this fragment and
 * loads once with the default filters; each later change of a spinner updates date_index or
 * agent_index and reloads. getListData builds the request URL in apiClient2, sends it, and on
 * success replaces the single entry of spread_all_list, which the adapter shares, then refreshes
 * the list.
 */
package com.calmero.howonder_app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.adapter.BrokerSpreadActionAllAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 全部行动：经纪人在各平台（58同城、安居客、其他）推广屋主房源的次数合计，可按时间、经纪人筛选
 */
public class BrokerSpreadActionAllFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	/** 时间选项对应的天数：全部、最近一周、最近一月 */
	static final String[] DAYS = { "", "7", "30" };

	/**
	 * Shared with spreadAllAdapter by reference, so it is changed in place; it holds at most one
	 * map after a successful load.
	 */
	List<Map<String, Object>> spread_all_list = new ArrayList<Map<String, Object>>();
	BrokerSpreadActionAllAdapter spreadAllAdapter;
	ApiClient2 apiClient2 = new ApiClient2();
	AppConfig appConfig;
	Spinner select_date_spinner, select_agent_spinner;
	/**
	 * date_index indexes DAYS and agent_index is sent as the agent code; both start at 0, so the
	 * first load asks for all time and all brokers.
	 */
	int date_index, agent_index;// 当前的选择

	public BrokerSpreadActionAllFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appConfig = AppConfig.getAppConfig(getActivity());
		View view = inflater.inflate(R.layout.agent_spread_all_fragment, container, false);
		select_date_spinner = (Spinner) view.findViewById(R.id.select_date_spinner);
		select_agent_spinner = (Spinner) view.findViewById(R.id.select_agent_spinner);
		select_date_spinner.setOnItemSelectedListener(this);
		select_agent_spinner.setOnItemSelectedListener(this);
		ListView spread_listView = (ListView) view.findViewById(R.id.spread_listView);
		spreadAllAdapter = new BrokerSpreadActionAllAdapter(getActivity(), spread_all_list);
		spread_listView.setAdapter(spreadAllAdapter);
		getListData();
		return view;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// 选择没变（包括第一次显示时的回调）就不再请求
		if (parent == select_date_spinner && position != date_index) {
			// Stored before the request because getListData reads the index fields, not the
			// position passed here.
			date_index = position;
			getListData();
		} else if (parent == select_agent_spinner && position != agent_index) {
			agent_index = position;
			getListData();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Example: the date spinner on its second entry and the agent spinner on its third give days
	 * "7" and agent "2"; the first date entry sends an empty days value, which the URL still
	 * carries as "days=".
	 */
	public void getListData() {
		// agent："0" 全部，"1" 房源的专属经纪人，"2" 其他经纪人
		apiClient2.get_user_broker_action(appConfig.get("userid"), DAYS[date_index], agent_index + "");
		// url_t is read right after the builder call because apiClient2 overwrites it on every
		// call; each request uses a new HttpUtils instance.
		new HttpUtils().send(HttpRequest.HttpMethod.GET, apiClient2.url_t, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Expects {"result":{"count_58":..,"count_anjuke":..,"count_else":..}}; a
					// missing key throws before the list is touched, so the previous totals stay
					// on screen.
					JSONObject result = new JSONObject(responseInfo.result).getJSONObject("result");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("count_58", result.getString("count_58"));
					map.put("count_anjuke", result.getString("count_anjuke"));
					map.put("count_else", result.getString("count_else"));
					// Clearing first keeps the list at one row however many times the filters
					// change.
					spread_all_list.clear();
					spread_all_list.add(map);
					spreadAllAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
