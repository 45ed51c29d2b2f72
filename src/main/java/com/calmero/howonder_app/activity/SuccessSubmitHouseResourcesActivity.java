/*
 * Confirms a submitted house listing. It shows the success_tip extra when present, lists
 * recommended brokers from getListData through BrokerAdapter, and keeps houseid for the agreement
 * screens. The observe link closes the sell flow by looking up earlier activities by class name in
 * Stack and finishing them, then broadcasts a 房源 update; back closes the sell screens as well.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.adapter.BrokerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuccessSubmitHouseResourcesActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView header_back;
	ListView agentRecommandListView; // 经纪人
	BrokerAdapter agentAdapter;
	List<Map<String, Object>> agentList;
	TextView success_tip, header_text_more, success_observe_clickable;
	String success_tip_str, houseid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_house_resource_success);
		houseid = getIntent().getStringExtra("houseid");
		success_tip_str = getIntent().getStringExtra("success_tip");
		// Must run before the lines below, which use success_tip and the list view it looks up.
		findViews();
		success_observe_clickable = (TextView) findViewById(R.id.success_observe_clickable);
		success_observe_clickable.setClickable(true);
		success_observe_clickable.setOnClickListener(this);
		// An empty or absent tip leaves the layout's own text.
		if (!TextUtils.isEmpty(success_tip_str)) {
			success_tip.setText(success_tip_str);
		}
		agentList = getListData();
		agentAdapter = new BrokerAdapter(this, agentList);
		agentRecommandListView.setAdapter(agentAdapter);

	}

	/**
	 * Always returns three identical entries; agent_portrait holds a drawable resource id as an
	 * Integer, and the other keys hold strings.
	 */
	public List<Map<String, Object>> getListData() {
		List<Map<String, Object>> myList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 3; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("agent_portrait", R.drawable.agent_portait_bg);
			map.put("agent_name", "李明");
			map.put("already_sell_content", "187");
			map.put("label1", "拥有非常知识，服务态度非常好!");
			myList.add(map);
		}
		return myList;
	}

	@Override
	protected void findViews() {
		success_tip = (TextView) findViewById(R.id.success_tip);
		agentRecommandListView = (ListView) findViewById(R.id.recommand_agent_listView);
		header_text_more = (TextView) findViewById(R.id.header_text_more);
		header_text_more.setOnClickListener(this);
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setOnClickListener(this);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.success_observe_clickable) {	

			// Each lookup is null-checked before finish, so screens not on the stack are skipped.
			// Names are matched as plain strings, so renaming a class means changing the string
			// here.
			if(Stack.getActivityByClassName("SellMyHouseActivity") != null){
				Stack.getActivityByClassName("SellMyHouseActivity").finish();
			}
			
			if(Stack.getActivityByClassName("SellMyHouseActivity") != null){
				Stack.getActivityByClassName("SellMyHouseActivity").finish();
			}
			
			if(Stack.getActivityByClassName("SellMyHouse2Activity") != null){
				Stack.getActivityByClassName("SellMyHouse2Activity").finish();
			}
			
			if(Stack.getActivityByClassName("RecommandAgentActivity") != null){
				Stack.getActivityByClassName("RecommandAgentActivity").finish();
			}
			
			if(Stack.getActivityByClassName("SearchAgentActivity") != null){
				Stack.getActivityByClassName("SearchAgentActivity").finish();
			}
			
			if(Stack.getActivityByClassName("SuccessSubmitHouseResources") != null){
				Stack.getActivityByClassName("SuccessSubmitHouseResources").finish();
			}
			
			// 发送广播，类型为房源
			Intent intent = new Intent("com.example.jpushdemo.PERSONAL_RECEIVED_ACTION");
			// The type extra 房源 tells receivers of this action that a house listing changed.
			intent.putExtra("type", "房源");
			sendBroadcast(intent);
			
		} else if (v.getId() == R.id.header_back) {
			// 标题栏返回,销毁所有页面（没打开的跳过）
			Stack.getActivityByClassName("SuccessSubmitHouseResources")
					.finish();
			// This branch closes only the two sell screens, not the broker-search screens closed
			// above.
			if (Stack.getActivityByClassName("SellMyHouseActivity") != null) {
				Stack.getActivityByClassName("SellMyHouseActivity").finish();
			}
			if (Stack.getActivityByClassName("SellMyHouse2Activity") != null) {
				Stack.getActivityByClassName("SellMyHouse2Activity").finish();
			}
		} else if (v.getId() == R.id.enter_jishou) {
			// 跳入协议框
			Intent intent = new Intent();
			intent.setClass(this, AgreementActivity.class);
			// The two agreement branches differ only in type, 3 here and 4 below; both pass
			// houseid.
			intent.putExtra("type", 3);
			intent.putExtra("houseid", houseid);
			startActivity(intent);
		} else if (v.getId() == R.id.enter_xianshi) {
			Intent intent = new Intent();
			intent.setClass(this, AgreementActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("houseid", houseid);
			startActivity(intent);
		}
	}

}
