/*
 * Hosts three bottom tabs, keeping one lazily created fragment per tab in R.id.content and
 * switching between them by hide and show rather than replace. onCreate binds the footer views,
 * gets the fragment manager, registers a broadcast receiver and then selects tab 0. Each tab
 * switch resets every footer icon and colour, hides all created fragments, and then shows or adds
 * the chosen one in a single transaction. A broadcast whose type is "房源" jumps to the personal tab
 * and calls requestTab(1) on it. The nested HomeFragment starts the four entry screens.
 */
package com.calmero.howonder_app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.fragment.MessageFragment;
import com.calmero.howonder_app.fragment.PersonalFragment;

/**
 * @description 主界面：底部三个标签（首页、消息、我的），内容放在 R.id.content
 */
public class MainActivity extends FragmentActivity implements OnClickListener {

	/** 房源提交成功后两个成功页面发出的广播 */
	public static final String PERSONAL_RECEIVED_ACTION = "com.example.jpushdemo.PERSONAL_RECEIVED_ACTION";

	RelativeLayout home_layout, message_layout, personal_layout;
	ImageView home_image, message_image, personal_image;
	TextView home_text, message_text, personal_text;

	/**
	 * Each stays null until its tab is first selected; hideFragments and setTabSelection treat
	 * null as not yet added.
	 */
	HomeFragment homeFragment;
	MessageFragment messageFragment;
	PersonalFragment personalFragment;
	FragmentManager fragmentManager;
	/**
	 * Kept so that onDestroy unregisters the same instance that was registered.
	 */
	PersonalReceivedReceiver personalReceivedReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViews();
		// Must be set before setTabSelection below, and before the receiver is registered, because
		// both begin transactions from it.
		fragmentManager = getSupportFragmentManager();
		registerMessageReceiver();
		// 默认显示首页
		setTabSelection(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从消息列表、详情返回时未读数可能已变：消息页显示着且已登录就重新取
		if (messageFragment != null && messageFragment.isVisible()
				&& !TextUtils.isEmpty(AppConfig.getAppConfig(this).get("userid"))) {
			messageFragment.dodata();
		}
	}

	protected void findViews() {
		home_layout = (RelativeLayout) findViewById(R.id.home_layout);
		message_layout = (RelativeLayout) findViewById(R.id.message_layout);
		personal_layout = (RelativeLayout) findViewById(R.id.personal_layout);
		home_image = (ImageView) findViewById(R.id.home_image);
		message_image = (ImageView) findViewById(R.id.message_image);
		personal_image = (ImageView) findViewById(R.id.personal_image);
		home_text = (TextView) findViewById(R.id.home_text);
		message_text = (TextView) findViewById(R.id.message_text);
		personal_text = (TextView) findViewById(R.id.personal_text);
		home_layout.setOnClickListener(this);
		message_layout.setOnClickListener(this);
		personal_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_layout) {
			setTabSelection(0);
		} else if (v.getId() == R.id.message_layout) {
			setTabSelection(1);
		} else if (v.getId() == R.id.personal_layout) {
			setTabSelection(2);
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            0表示首页，1表示消息，2表示我的。
	 */
	public void setTabSelection(int index) {
		// Footer state is reset first so that only the chosen tab ends up highlighted.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏所有Fragment，再显示选中的那个
		hideFragments(transaction);
		switch (index) {
		case 0:
			home_image.setImageResource(R.drawable.footer_howonder_current);
			home_text.setTextColor(getResources().getColor(R.color.footer_select_red));
			// Fragments are created at most once and then kept, so their views and state survive
			// tab switches.
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.content, homeFragment);
			} else {
				transaction.show(homeFragment);
			}
			break;
		case 1:
			message_image.setImageResource(R.drawable.footer_news_current);
			message_text.setTextColor(getResources().getColor(R.color.footer_select_red));
			if (messageFragment == null) {
				// 第一次创建时 onCreateView 自己会取数据
				messageFragment = new MessageFragment();
				transaction.add(R.id.content, messageFragment);
			} else {
				transaction.show(messageFragment);
				// Refetch each time the existing message tab is shown again, so its data reflects
				// changes made elsewhere.
				messageFragment.dodata();
			}
			break;
		case 2:
			personal_image.setImageResource(R.drawable.footer_personal_current);
			personal_text.setTextColor(getResources().getColor(R.color.footer_select_red));
			if (personalFragment == null) {
				personalFragment = new PersonalFragment();
				transaction.add(R.id.content, personalFragment);
			} else {
				transaction.show(personalFragment);
			}
			break;
		// Any other index leaves every footer grey and every fragment hidden, giving an empty
		// content area.
		default:
			break;
		}
		// 广播可能在后台（onStop 之后）收到，这时 commit() 会抛异常
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 清除选中状态：图标换回普通的，文字变灰。
	 */
	private void clearSelection() {
		home_image.setImageResource(R.drawable.footer_howonder);
		home_text.setTextColor(getResources().getColor(R.color.footer_gray));
		message_image.setImageResource(R.drawable.footer_news);
		message_text.setTextColor(getResources().getColor(R.color.footer_gray));
		personal_image.setImageResource(R.drawable.footer_personal);
		personal_text.setTextColor(getResources().getColor(R.color.footer_gray));
	}

	/**
	 * 将已创建的Fragment都置为隐藏状态。
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (personalFragment != null) {
			transaction.hide(personalFragment);
		}
	}

	/**
	 * 在后台也要收到，所以在 onCreate 注册，onDestroy 注销。
	 */
	public void registerMessageReceiver() {
		personalReceivedReceiver = new PersonalReceivedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PERSONAL_RECEIVED_ACTION);
		registerReceiver(personalReceivedReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay matched.
		unregisterReceiver(personalReceivedReceiver);
		super.onDestroy();
	}

	/**
	 * 新房源提交成功：切到"我的"，下次显示时打开我的房源列表。
	 */
	public class PersonalReceivedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Calling equals on the literal means a missing extra (null) simply fails the check;
			// any other type is ignored.
			if ("房源".equals(intent.getStringExtra("type"))) {
				setTabSelection(2);
				// personalFragment is non-null here because setTabSelection(2) creates it
				// synchronously if it does not exist yet.
				personalFragment.requestTab(1);
			}
		}
	}

	/**
	 * 首页：我要卖房、我要出租、找经纪人、二手房四个入口。
	 */
	public static class HomeFragment extends Fragment implements OnClickListener {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.home_layout, container, false);
			view.findViewById(R.id.host_sell_layout_2).setOnClickListener(this);
			view.findViewById(R.id.zulin_item).setOnClickListener(this);
			view.findViewById(R.id.content_findagent).setOnClickListener(this);
			view.findViewById(R.id.ershoufang_item).setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// The intent starts with no target; each of the four listened views sets a class, and
			// only the second-hand entry adds url, title and type extras for BrowserActivity.
			Intent intent = new Intent();
			if (v.getId() == R.id.host_sell_layout_2) {
				// 我要卖房
				intent.setClass(getActivity(), SellMyHouseActivity.class);
			} else if (v.getId() == R.id.zulin_item) {
				// 我要出租
				intent.setClass(getActivity(), RentMyHouseActivity.class);
			} else if (v.getId() == R.id.content_findagent) {
				// 找经纪人
				intent.setClass(getActivity(), FilterAgentActivity.class);
			} else if (v.getId() == R.id.ershoufang_item) {
				// 二手房列表页，可以搜索
				intent.setClass(getActivity(), BrowserActivity.class);
				intent.putExtra("url", "http://house-site.example/ershou");
				intent.putExtra("title", "二手房");
				intent.putExtra("type", 1);
			}
			startActivity(intent);
		}
	}
}
