/*
 * Lists the three ITEMS entries in a ListView and opens the matching screen when one is tapped;
 * the back icon just finishes. Rows 1 and 2 both open ModifyNameActivity and are told apart by the
 * type extra.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.config.AppConfig;

/**
 * @description 设置：个人资料、修改密码、修改手机号
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * onItemClick maps positions 0, 1 and 2 to these labels in this order, so adding or reordering
	 * items means changing its switch too.
	 */
	static final String[] ITEMS = { "个人资料", "修改密码", "修改手机号" };

	ImageView header_back;
	ListView setting_list;
	AppConfig appConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		findViews();
	}

	@Override
	protected void findViews() {
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setOnClickListener(this);
		setting_list = (ListView) findViewById(R.id.setting_list);
		setting_list.setAdapter(new ArrayAdapter<String>(this, R.layout.setting_item, R.id.setting_item_name, ITEMS));
		setting_list.setOnItemClickListener(this);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:
			intent.setClass(this, PersonalMaterialActivity.class);
			break;
		case 1:
			// 还没有密码时是创建密码
			intent.setClass(this, ModifyNameActivity.class);
			// A stored hasPwd of "0" gives type 6; any other value, including an unset null, gives
			// type 5.
			intent.putExtra("type", "0".equals(appConfig.get("hasPwd")) ? 6 : 5);
			break;
		case 2:
			intent.setClass(this, ModifyNameActivity.class);
			intent.putExtra("type", 4);
			break;
		default:
			// Unknown positions return without starting anything, since the intent would have no
			// target.
			return;
		}
		startActivity(intent);
	}
}
