/*
 * Shows the tip from the success_tip extra and finishes on back. It offers two links: one opens
 * BrowserActivity on the second-hand housing page, and the text with two red phrases opens
 * BrokerListActivity.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmero.howonder_app.R;

public class SuccessSubmitBrokerActivity extends BaseActivity {

	ImageView header_back;
	TextView success_tip_tv, success_observe_clickable,
			success_observe_clickable_2;
	String success_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_submit_broker);
		success_tip_tv = (TextView) findViewById(R.id.success_tip);
		// A missing extra yields null, which the TextView shows as empty text.
		success_tip = getIntent().getStringExtra("success_tip");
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
		// 二手房页面
		success_observe_clickable = (TextView) findViewById(R.id.success_observe_clickable);
		success_observe_clickable.setClickable(true);
		success_observe_clickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SuccessSubmitBrokerActivity.this,
						BrowserActivity.class);
				intent.putExtra("url", "http://house-site.example/ershou");
				intent.putExtra("title", "二手房");
				// type is put as an int, here 1 and 2 for the broker list below, so the receiving
				// screens must read it with an int getter.
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});

		SpannableStringBuilder style = new SpannableStringBuilder(
				"您可以在\"个人中心\"-\"收藏经纪人\"中查看您的专属经纪人");
		// Span offsets are character positions in the literal above; 5 to 9 covers 个人中心 and
		// 12 to 17 covers 收藏经纪人. Editing the text means moving the offsets too.
		style.setSpan(new ForegroundColorSpan(Color.RED), 5, 9,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.RED), 12, 17,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		success_observe_clickable_2 = (TextView) findViewById(R.id.success_observe_clickable_2);
		success_observe_clickable_2.setText(style);
		// 跳入专属经纪人页面
		success_observe_clickable_2.setClickable(true);
		success_observe_clickable_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SuccessSubmitBrokerActivity.this,
						BrokerListActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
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
