/*
 * Confirms a submitted rental listing using the success_tip extra. Back just finishes. The observe
 * link also finishes RentMyHouseActivity if Stack still holds it, broadcasts a 房源 update, then
 * finishes.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmero.howonder_app.R;

public class SuccessSubmitRentActivity extends BaseActivity {

	ImageView header_back;
	TextView success_tip_tv, success_observe_clickable;
	String success_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_submit_rent);

		success_tip_tv = (TextView) findViewById(R.id.success_tip);
		success_tip = getIntent().getStringExtra("success_tip");
		// A missing extra yields null, shown as empty text.
		success_tip_tv.setText(success_tip);

		// 标题栏返回
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setClickable(true);
		header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 关闭出租页面并通知房源更新
		success_observe_clickable = (TextView) findViewById(R.id.success_observe_clickable);
		success_observe_clickable.setClickable(true);
		success_observe_clickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The rent form is finished first and the update is broadcast before this screen
				// closes, so neither screen remains to return to.
				if(Stack.getActivityByClassName("RentMyHouseActivity") != null){
					Stack.getActivityByClassName("RentMyHouseActivity").finish();
				}
				
				Intent intent = new Intent("com.example.jpushdemo.PERSONAL_RECEIVED_ACTION");
				intent.putExtra("type", "房源");
				sendBroadcast(intent);
				
				finish();
				
			}
		});

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

}
