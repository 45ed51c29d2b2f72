/*
 * Shows the user's profile header and, for house owners, a list of their listed houses with a
 * per-second removal countdown. Login state comes from AppConfig: onResume and the
 * PersonalReceiver broadcast both fill the header and choose between the house list and the menu
 * panel. getdata fills the shared maps list that MyHouseResourceAdapter renders. A TimerTask on
 * App.timer posts a message every second to handler, which lowers each row's time and repaints
 * only the visible rows. Row controls post status changes to the server or open agreement, comment
 * and report screens, and results come back through onActivityResult keyed by row position.
 */
package com.calmero.howonder_app.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.activity.AgreementActivity;
import com.calmero.howonder_app.activity.BrokerListActivity;
import com.calmero.howonder_app.activity.BrokerSpreadActionMainActivity;
import com.calmero.howonder_app.activity.CheckReportActivity;
import com.calmero.howonder_app.activity.HouseCollectionActivty;
import com.calmero.howonder_app.activity.HouseOwnerSayActivity;
import com.calmero.howonder_app.activity.LoginActivity;
import com.calmero.howonder_app.activity.MyHouseResourceActivity;
import com.calmero.howonder_app.activity.PersonalMaterialActivity;
import com.calmero.howonder_app.activity.SaveSelectConditionActivity;
import com.calmero.howonder_app.activity.SettingActivity;
import com.calmero.howonder_app.activity.TakeLookRecordMainActivity;
import com.calmero.howonder_app.appWiget.App;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.AsyncImageLoader;
import com.calmero.howonder_app.util.ImageCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header and menu views all share this onClick, which first redirects to login when no user id is
 * stored.
 */
public class PersonalFragment extends Fragment implements OnClickListener {

	/**
	 * Rows of the house list, one map per house with string fields plus the Integer keys "time"
	 * and "type". The adapter, the one-second handler tick and onActivityResult all read and
	 * change these maps in place by list position, so a position held by a dialog or a result
	 * refers to whatever row sits there at that moment.
	 */
	ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
	MyHouseResourceAdapter adapter;
	ImageView personal_header_setting;
	TextView user_phoneNumber, head_login_tip;
	ImageView image_jifen, image_dingyue, image_pingjia;
	TextView text_jifen, text_dingyue, text_pingjia;
	RelativeLayout my_house_resource, collect_house_resource_layout, mask_layout, house_looked_rl, house_order_rl;
	RelativeLayout agent_colloct, agent_close, agent_contact;
	
	RelativeLayout user_portrait_rl;
	/**
	 * Action that PersonalReceiver listens for; an intent carrying it makes the fragment reread
	 * AppConfig and refresh the header and list.
	 */
	public static final String PERSONAL_ACTION = "com.calmero.howonder_app.PERSONAL_ACTION";
	LocalBroadcastManager broadcastManager;
	PersonalReceiver personalReceiver;
	
	ImageView user_portrait;
	String IMAGE_FILE_NAME = "header_img.jpg";
	AppConfig appConfig;

	BroadcastReceiver mItemViewListClickReceiver;
	
	/**
	 * Registers a fresh PersonalReceiver with the host activity for PERSONAL_ACTION; called once
	 * from each onCreateView, and onDestroyView unregisters the receiver it stored.
	 */
	public void registerMessageReceiver() {
		personalReceiver = new PersonalReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PERSONAL_ACTION);
		getActivity().registerReceiver(personalReceiver, filter);
	}
	/**
	 * Unregisters the receiver registered in onCreateView, keeping registration paired with the
	 * view's lifetime so a recreated view does not leave an earlier receiver behind.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(personalReceiver);
	}
	
	AsyncImageLoader asyncImageLoader;
	ScrollView mine_foot;
	RelativeLayout take_look_layout,take_look_order_layout;
	TextView take_look_text,take_look_order_text;
	View take_look_line,take_look_order_line;
	
	/**
	 * Merges results from screens started by row controls. Request and result code 3 carry the
	 * edited "comment" with the row position under "id"; code 1 carries the agreement "method"
	 * with "position". Both write into the existing row map and refresh the adapter; null data or
	 * a missing position (-1) leaves the list untouched.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 && resultCode == 3) {
			if (data != null) {
				String comment = data.getStringExtra("comment");
				int position = data.getIntExtra("id", -1);
				if (position != -1) {
					HashMap<String, Object> map = maps.get(position);
					map.put("comment", comment);
					maps.set(position, map);
					adapter.notifyDataSetChanged();
				}
			}
		}
		if (requestCode == 1 && resultCode == 1) {
			if (data != null) {
				int method = data.getIntExtra("method", -1);
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					HashMap<String, Object> map = maps.get(position);
					// Stored as a string because the row controls compare method with equals("4")
					// and equals("16"); a returned method of 16 becomes "16", and a missing one
					// becomes "-1".
					map.put("method", method+"");
					maps.set(position, map);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Builds the view in a fixed order: the receiver is registered and appConfig loaded before
	 * initView, the stored avatar URL is loaded into the portrait asynchronously, and the adapter
	 * is attached to the still-empty maps list that getdata fills later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		asyncImageLoader = new AsyncImageLoader(getActivity());
		registerMessageReceiver();
		appConfig = AppConfig.getAppConfig(getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.personal_layout, container, false);
		initView(view);
		// The avatar is fetched only when a URL is stored; otherwise the layout's default portrait
		// stays.
		if (!TextUtils.isEmpty(appConfig.get("avatar"))) {
			asyncImageLoader.loadDrawable(appConfig.get("avatar"), new ImageCallback() {
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					user_portrait.setImageBitmap(bitmap);
				}
			});
		}
		// The portrait row is wired here rather than in initView; its clicks go to the shared
		// onClick, which opens the profile screen.
		user_portrait_rl = (RelativeLayout) view.findViewById(R.id.user_portrait_rl);
		user_portrait_rl.setOnClickListener(this);
		
		
		personal_tab = (LinearLayout) view.findViewById(R.id.personal_tab);
		
		
		house_collection_listview = (ListView) view.findViewById(R.id.house_collection_listview);
		
		adapter = new MyHouseResourceAdapter(getActivity());
		house_collection_listview.setAdapter(adapter);
		
		mine_foot = (ScrollView) view.findViewById(R.id.mine_foot);
		
		take_look_layout = (RelativeLayout) view.findViewById(R.id.take_look_layout);
		take_look_order_layout = (RelativeLayout) view.findViewById(R.id.take_look_order_layout);
		// Both tab listeners use take_look_text and the line views that are looked up further
		// down; this works because clicks can only arrive after onCreateView has returned and
		// those fields are set. This tab shows the house list and reloads it on every selection.
		take_look_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				take_look_text.setTextColor(getResources().getColor(R.color.footer_select_red));
				take_look_line.setBackgroundColor(getResources().getColor(R.color.footer_select_red));
				take_look_line.setVisibility(View.VISIBLE);
				take_look_order_text.setTextColor(getResources().getColor(R.color.footer_gray));
				take_look_order_line.setBackgroundColor(getResources().getColor(R.color.footer_gray));
				take_look_order_line.setVisibility(View.INVISIBLE);
				
				mine_foot.setVisibility(View.GONE);
				house_collection_listview.setVisibility(View.VISIBLE);
				getdata();
			}
		});
		// Switches to the mine_foot panel without touching the list data or the timer, so the
		// countdown in maps keeps running while the list is hidden.
		take_look_order_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				take_look_text.setTextColor(getResources().getColor(R.color.footer_gray));
				take_look_line.setBackgroundColor(getResources().getColor(R.color.footer_gray));
				take_look_line.setVisibility(View.INVISIBLE);
				take_look_order_text.setTextColor(getResources().getColor(R.color.footer_select_red));
				take_look_order_line.setBackgroundColor(getResources().getColor(R.color.footer_select_red));
				take_look_order_line.setVisibility(View.VISIBLE);
				
				mine_foot.setVisibility(View.VISIBLE);
				house_collection_listview.setVisibility(View.GONE);
			}
		});
		
		take_look_text = (TextView) view.findViewById(R.id.take_look_text);
		take_look_order_text = (TextView) view.findViewById(R.id.take_look_order_text);
		take_look_line = view.findViewById(R.id.take_look_line);
		take_look_order_line = view.findViewById(R.id.take_look_order_line);
		return view;
	}

	/**
	 * Tab request set through requestTab before the fragment resumes. A value of 1 forces the
	 * house-list tab on the next onResume, after which it is cleared to 0.
	 */
	int tab_t;
	public void requestTab(int tab){
		tab_t = tab;
	}
	
	
	/**
	 * Refreshes the header from AppConfig on every resume. A stored user id counts as logged in:
	 * the mobile number fills the first line, and the name, or a prompt to complete the profile
	 * when it is empty, fills the second. Without a user id the header becomes a login prompt and
	 * the menu panel replaces the list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(appConfig.get("userid"))) {
			user_phoneNumber.setTextColor(Color.BLACK);
			System.out.println("aaa"+appConfig.get("mobile"));
			user_phoneNumber.setText(appConfig.get("mobile"));
			head_login_tip.setText(TextUtils.isEmpty(appConfig.get("name")) ? "完善个人信息" : appConfig.get("name"));
			
			if (tab_t == 1) {
				take_look_text.setTextColor(getResources().getColor(R.color.footer_select_red));
				take_look_line.setBackgroundColor(getResources().getColor(R.color.footer_select_red));
				take_look_line.setVisibility(View.VISIBLE);
				take_look_order_text.setTextColor(getResources().getColor(R.color.footer_gray));
				take_look_order_line.setBackgroundColor(getResources().getColor(R.color.footer_gray));
				take_look_order_line.setVisibility(View.INVISIBLE);
				
				mine_foot.setVisibility(View.GONE);
				house_collection_listview.setVisibility(View.VISIBLE);
			}
			
			
			
			// Data and timer start only when the list is really on screen or a tab request forced
			// it; isShown also checks the ancestors, so a list inside a hidden parent does not
			// trigger a reload. tab_t is cleared only here, so a request made while logged out
			// stays pending until a later resume with a user id.
			if (house_collection_listview.isShown() || tab_t == 1) {
				getdata();
				// The task and the timer reference are created at most once per fragment instance;
				// because timer_t stays set after the first schedule, later resumes and broadcasts
				// never schedule the task a second time.
				if (timerTask==null) {
					// The task runs on the timer's background thread, so it only posts message 1;
					// the list and row views are changed in handler.handleMessage instead.
					timerTask = new TimerTask() {
						@Override
						public void run() {
							// 需要做的事:发送消息
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					};
				}
				
				if(timer_t==null) {
					// App.timer is shared, which is why onDestroy cancels only this task and not
					// the timer. The first run comes after 1000 ms and then every 1000 ms,
					// matching the one-second decrement in handler.
					timer_t = App.timer;
					timer_t.schedule(timerTask, 1000, 1000);
				}
				tab_t = 0;
			}
		} else {
			// Colors characters 3 to 5 (end exclusive) red: in this five-character text, indices 3
			// and 4 are the two characters after the slash, so only the register part is
			// highlighted.
			SpannableString spannableString = new SpannableString("登录/注册");
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			user_phoneNumber.setText(spannableString);
			head_login_tip.setText(TextUtils.isEmpty(appConfig.get("name")) ? "未登录" : appConfig.get("name"));
			
			personal_tab.setVisibility(View.GONE);
			mine_foot.setVisibility(View.VISIBLE);
			house_collection_listview.setVisibility(View.GONE);
		}
	}
	
	Timer timer_t;
    TimerTask timerTask;
    
    /**
     * Handles message 1, one countdown tick. For every row it lowers "time" by one second without
     * going below zero, and a row in status "1" whose time reaches zero becomes status "0". It
     * then repaints that row's removal area directly on its visible view instead of calling
     * notifyDataSetChanged, so the whole list is not rebound every second.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1: //更新时间

                	for(int i=0;i<maps.size();i++){
                		int time=(Integer)maps.get(i).get("time");
                		if (time>0) time -= 1;
                		maps.get(i).put("time", time);
                		
                		String status = (String)maps.get(i).get("status");
                		if (time==0 && status.equals("1")) {
                			maps.get(i).put("status", "0");
						}
                		
                		// Only rows with a view on screen are repainted. With first visible
                		// position 3, row 5 maps to child 2, row 1 gives a negative child and is
                		// skipped, and rows past the last visible one get a null child. Offscreen
                		// rows pick up the new time when getView binds them.
                		int first = house_collection_listview.getFirstVisiblePosition();
                		int child = i-first;
                		if (child >= 0) {
                			View view =house_collection_listview.getChildAt(child);
                			if (view != null) {
                				ViewHolder holder = (ViewHolder) view.getTag();
                				
                				String s = (String) maps.get(i).get("status");
                				
                				// Status "1" or a running countdown shows the countdown block. For
                				// example, time 3725 gives 1 h, 2 min, 5 s, and the 48-hour value
                				// 172800 set after a take-down request shows 48 h 0 min 0 s.
                				if (s.equals("1") || time > 0) {
                					if (time>0) {
                						long h = time/3600;
                						long m_t = time%3600/60;
                						long s_t = time%3600%60;
                						holder.house_off_2.setText("此房源将于"+h+"小时"+m_t+"分钟"+s_t+"秒后下架");
									} else {
										holder.house_off_2.setText("hehe");
									}
                					holder.house_off_2_rl.setVisibility(View.VISIBLE);
                					holder.house_off.setVisibility(View.GONE);
								} else {
									// Status "2" offers take-down and restores the edit control or
									// waiting icon from "check", as getView does; status "0"
									// offers relisting and shows the removed-listing image. Any
									// other status leaves the row's views as they were.
									if (s.equals("2")) {
										holder.house_off_2_rl.setVisibility(View.GONE);
										holder.house_off.setVisibility(View.VISIBLE);
										holder.house_off.setText("下架该房源");
										String check = (String)maps.get(i).get("check");
										if (check.equals("1")) {
											holder.house_status.setVisibility(View.GONE);
											holder.house_resource_edit.setVisibility(View.VISIBLE);
										} else {
											holder.house_status.setVisibility(View.VISIBLE);
											holder.house_status.setImageResource(R.drawable.content_waiting_icon);
											holder.house_resource_edit.setVisibility(View.GONE);
										}
									} else if (s.equals("0")) {
										holder.house_off_2_rl.setVisibility(View.GONE);
										holder.house_off.setVisibility(View.VISIBLE);
										holder.house_off.setText("重新上架");
										holder.house_status.setVisibility(View.VISIBLE);
										holder.house_status.setImageResource(R.drawable.content_undercarriage_show);
										holder.house_resource_edit.setVisibility(View.GONE);
									} 
								}
							}
						}
                	}
                break;
            }
        }
    };
    
	/**
	 * Looks up the header and menu views and routes their clicks to this fragment's onClick, where
	 * the view id picks the target screen. It must run before onResume, which writes into
	 * user_phoneNumber and head_login_tip.
	 */
	public void initView(final View view) {
		personal_header_setting = (ImageView) view.findViewById(R.id.personal_header_setting);
		personal_header_setting.setOnClickListener(this);

		user_phoneNumber = (TextView) view.findViewById(R.id.user_phoneNumber);
		user_portrait = (ImageView) view.findViewById(R.id.user_portrait);

		personal_header_setting = (ImageView) view.findViewById(R.id.personal_header_setting);
		personal_header_setting.setOnClickListener(this);

		head_login_tip = (TextView) view.findViewById(R.id.head_login_tip);

		image_jifen = (ImageView) view.findViewById(R.id.image_jifen);
		image_jifen.setOnClickListener(this);
		text_jifen = (TextView) view.findViewById(R.id.text_jifen);
		text_jifen.setOnClickListener(this);
		
		image_dingyue = (ImageView) view.findViewById(R.id.image_dingyue);
		image_dingyue.setOnClickListener(this);
		text_dingyue = (TextView) view.findViewById(R.id.text_dingyue);
		text_dingyue.setOnClickListener(this);
		
		image_pingjia = (ImageView) view.findViewById(R.id.image_pingjia);
		image_pingjia.setOnClickListener(this);
		text_pingjia = (TextView) view.findViewById(R.id.text_pingjia);
		text_pingjia.setOnClickListener(this);
		
		my_house_resource = (RelativeLayout) view.findViewById(R.id.my_house_resource);
		my_house_resource.setOnClickListener(this);
		collect_house_resource_layout = (RelativeLayout) view.findViewById(R.id.collect_house_resource_layout);
		collect_house_resource_layout.setOnClickListener(this);
		mask_layout = (RelativeLayout) view.findViewById(R.id.mask_layout);
		mask_layout.setOnClickListener(this);
		house_looked_rl = (RelativeLayout) view.findViewById(R.id.house_looked_rl);
		house_looked_rl.setOnClickListener(this);
		house_order_rl = (RelativeLayout) view.findViewById(R.id.house_order_rl);
		house_order_rl.setOnClickListener(this);
		
		agent_colloct = (RelativeLayout) view.findViewById(R.id.agent_colloct);
		agent_colloct.setOnClickListener(this);
		
		agent_close = (RelativeLayout) view.findViewById(R.id.agent_close);
		agent_close.setOnClickListener(this);
		agent_contact = (RelativeLayout) view.findViewById(R.id.agent_contact);
		agent_contact.setOnClickListener(this);
	}

	/**
	 * Without a stored user id, every click goes to the login screen whatever was tapped. When
	 * logged in, the view id selects the screen. HouseCollectionActivty and BrokerListActivity
	 * serve several menu rows and receive a "type" extra to tell them apart: 8, 1, 2, 3 and 4 for
	 * the first, and 2, 4 and 6 for the second.
	 */
	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(appConfig.get("userid"))) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			if (v.getId() == R.id.user_portrait_rl) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonalMaterialActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.personal_header_setting) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.image_jifen || v.getId() == R.id.text_jifen) {
				
			} else if (v.getId() == R.id.image_dingyue || v.getId() == R.id.text_dingyue) {
				
			} else if (v.getId() == R.id.image_pingjia || v.getId() == R.id.text_pingjia) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HouseCollectionActivty.class);
				intent.putExtra("type", 8);
				startActivity(intent);
			} else if (v.getId() == R.id.my_house_resource) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyHouseResourceActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.collect_house_resource_layout) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HouseCollectionActivty.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else if (v.getId() == R.id.mask_layout) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HouseCollectionActivty.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			} else if (v.getId() == R.id.house_looked_rl) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HouseCollectionActivty.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			} else if (v.getId() == R.id.house_order_rl) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HouseCollectionActivty.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			} else if (v.getId() == R.id.agent_colloct) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BrokerListActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			} else if (v.getId() == R.id.agent_close) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BrokerListActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			} else if (v.getId() == R.id.agent_contact) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BrokerListActivity.class);
				intent.putExtra("type", 6);
				startActivity(intent);
			}
		}
	}
	
	LinearLayout personal_tab;
	ListView house_collection_listview;

	/**
	 * Reloads the owner's houses for the stored user id. The list is cleared when a response
	 * arrives, so overlapping reloads don't add the houses twice and a failed request keeps the
	 * old rows.
	 */
	private void getdata() {
		final ApiClient2 apiClient2 = new ApiClient2();
		HttpUtils httpUtils = new HttpUtils();
		apiClient2.get_user_house(appConfig.get("userid"));
		httpUtils.send(HttpMethod.GET, apiClient2.url_t, new RequestCallBack<String>() {

			View view;
			@Override
			public void onStart() {
				super.onStart();
				UIHelper.ToastMessage(getActivity(), "请稍等！");
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.topMargin = 0;
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; 
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.myprogressbar, null);
					getActivity().addContentView(view, params);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				view.setVisibility(View.GONE);
				maps.clear();
				adapter.notifyDataSetChanged();
				try {
					System.out.println(responseInfo.result);
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// optInt yields 0 when "error" is missing, so such a response counts as
					// success; getJSONArray then throws if "result" is absent, the catch below
					// handles it, and the list stays empty.
					int code = jsonObject.optInt("error");
					if (code == 0) {
						JSONArray list = jsonObject.getJSONArray("result");
						if (list.length() == 0) {
							Toast.makeText(getActivity(), "无数据！", Toast.LENGTH_LONG).show();
						} else {
							// Fields read with getString or getInt are required. A row missing one
							// throws JSONException, which leaves the loop for the outer catch, so
							// rows parsed before it stay in maps but the adapter is not notified
							// here and no tick is sent.
							for (int i = 0; i < list.length(); i++) {
								JSONObject object = list.getJSONObject(i);
								String id = object.getString("id");
								String project = object.getString("project");
								String price = object.getString("price");
								String district = object.getString("district");
								String street = object.getString("street");
								String housingType =object.getString("housingType");
								// Display suffixes are added here, so the map holds ready-to-show
								// text such as "89m²". check is turned into text so the adapter
								// can compare it with equals("1") and equals("0").
								String  buildingArea = object.getString("buildingArea")+"m²";
								String towards = object.getString("towards");
								String comment = object.optString("comment");
								String  unitPrice = object.getString("unitPrice")+"元/平";
								String check = object.getInt("check")+"";
								String method = object.optString("method");
								String status = object.optString("status");
								
								String img = object.optString("img");
								
								// optInt gives 0 when "time" is absent, which the countdown treats
								// as no countdown.
								int time = object.optInt("time");
								String tel = null;
								String brokerid = null;
								String name = null;
								String brokerimg = null;
								
								// an empty array means no broker; an object carries the broker details
								if (object.has("broker")) {
									try {
										object.getJSONArray("broker");
									} catch (JSONException e) {
										e.printStackTrace();
										JSONObject broker = object.getJSONObject("broker");
										if (broker != null) {
											if (broker.has("tel") ) {
												tel = broker.getString("tel");
											}
											
											if (broker.has("id") ){
												brokerid = broker.getString("id");
											}
											
											if (broker.has("name") ) {
												name = broker.getString("name");
											}
											
											if (broker.has("img") ) {
												brokerimg = broker.getString("img");
											}
										}
									}
								}
								
								HashMap<String, Object> map = new HashMap<String, Object>();
								
								// Manager details follow the same rule as the broker: an object
								// value fills the name and tel keys, while an array value leaves
								// them unset, so the dialogs that dial managers then read null and
								// show the no-contact toast on confirm.
								if (object.has("regionManager")) {
									try {
										object.getJSONArray("regionManager");
									} catch (JSONException e) {
										e.printStackTrace();
										JSONObject regionManager = object.getJSONObject("regionManager");
										if (regionManager != null) {
											map.put("regionManagerName", regionManager.optString("name"));
											map.put("regionManagerTel", regionManager.optString("tel"));
										}
									}
								}
								
								if (object.has("teamManager")) {
									try {
										object.getJSONArray("teamManager");
									} catch (JSONException e) {
										e.printStackTrace();
										JSONObject teamManager = object.getJSONObject("teamManager");
										if (teamManager != null) {
											map.put("teamManagerName", teamManager.optString("name"));
											map.put("teamManagerTel", teamManager.optString("tel"));
										}
									}
								}
								
								map.put("id", id);
								map.put("img", img);
								
								map.put("name", name);
								map.put("brokerimg", brokerimg);
								
								map.put("project", project);
								map.put("price", price);
								map.put("district", district);
								map.put("street", street);
								map.put("housingType", housingType);
								map.put("buildingArea", buildingArea);
								map.put("towards", towards);
								map.put("unitPrice", unitPrice);
								map.put("check", check);
								map.put("status", status);
								map.put("tel", tel);
								map.put("brokerid", brokerid);
								map.put("method", method);
								map.put("time", time);
								map.put("comment", comment);
								// type decides the price unit and which sale controls a row shows;
								// optInt stores 0 when it is absent, which matches neither branch
								// in getView.
								map.put("type", object.optInt("type"));
								maps.add(map);
							}
							adapter.notifyDataSetChanged();
							
							// Sends one tick at once so visible rows get their countdown text
							// without waiting for the timer; this tick also takes one second off
							// each freshly loaded "time".
							handler.sendEmptyMessage(1);
						}
					} else {
						// A non-zero error code shows the raw response text; the list stays empty
						// because it was cleared above.
						Toast.makeText(getActivity(), responseInfo.result, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Runs when PERSONAL_ACTION is broadcast to the activity and rereads AppConfig, so changes
	 * stored elsewhere show at once. Unlike onResume, it checks the "owner" flag: "1" shows the
	 * tab bar and the list, reloads the houses and starts the countdown timer, while other values
	 * show only the menu panel. A missing user id resets the header to the login prompt.
	 */
	public class PersonalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PERSONAL_ACTION.equals(intent.getAction())){
				appConfig = AppConfig.getAppConfig(getActivity());
				if (!TextUtils.isEmpty(appConfig.get("userid"))) {
					user_phoneNumber.setTextColor(Color.BLACK);
					System.out.println("aaa"+appConfig.get("mobile"));
					user_phoneNumber.setText(appConfig.get("mobile"));
					head_login_tip.setText(TextUtils.isEmpty(appConfig.get("name")) ? "完善个人信息" : appConfig.get("name"));
					
					new File(getActivity().getFilesDir().getAbsolutePath(), IMAGE_FILE_NAME);
					if (!TextUtils.isEmpty(appConfig.get("avatar"))) {
						asyncImageLoader.loadDrawable(appConfig.get("avatar"), new ImageCallback() {
							public void imageLoaded(Bitmap bitmap, String imageUrl) {
								user_portrait.setImageBitmap(bitmap);
							}
						});
					}
					
					// TextUtils.isEmpty also covers null, so equals only runs on a non-empty owner
					// value.
					if (!TextUtils.isEmpty(appConfig.get("owner")) && appConfig.get("owner").equals("1")) {
						personal_tab.setVisibility(View.VISIBLE);
						mine_foot.setVisibility(View.GONE);
						house_collection_listview.setVisibility(View.VISIBLE);
						getdata();
						// Same once-only task and timer setup as in onResume; whichever of the two
						// runs first schedules the task.
						if (timerTask==null) {
							timerTask = new TimerTask() {
								@Override
								public void run() {
									// 需要做的事:发送消息
									Message message = Message.obtain();
									message.what = 1;
									handler.sendMessage(message);
								}
							};
						}
						
						if(timer_t==null) {
							timer_t = App.timer;
							timer_t.schedule(timerTask, 1000, 1000);
						}
					} else {
						personal_tab.setVisibility(View.GONE);
						mine_foot.setVisibility(View.VISIBLE);
						house_collection_listview.setVisibility(View.GONE);
					}
				} else {
					SpannableString spannableString = new SpannableString("登录/注册");
					spannableString.setSpan(new ForegroundColorSpan(Color.RED), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					user_phoneNumber.setText(spannableString);
					head_login_tip.setText(TextUtils.isEmpty(appConfig.get("name")) ? "未登录" : appConfig.get("name"));
					
					personal_tab.setVisibility(View.GONE);
					mine_foot.setVisibility(View.VISIBLE);
					house_collection_listview.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timerTask != null) timerTask.cancel();//共用的定时器上不留本页的任务
	}
	
	/**
	 * Binds each maps row to a personal_sell_house_item view and reuses the ViewHolder tag on
	 * recycled views. Every bind attaches click handlers that capture the row position and read
	 * the row map only when clicked, so they see its latest values, such as a status changed by
	 * the timer or by a server reply.
	 */
	class MyHouseResourceAdapter extends BaseAdapter{
		Context context;
		LayoutInflater layoutInflater;
		AsyncImageLoader asyncImageLoader;
		public MyHouseResourceAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			asyncImageLoader = new AsyncImageLoader(context);
		}
		@Override
		public int getCount() {
			return maps.size();
		}

		/**
		 * getView reads maps by position directly, so this adapter's own code does not go through
		 * getItem or getItemId.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New views get a ViewHolder stored as their tag; the handler tick reads this tag too
			// when it repaints rows in place.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.personal_sell_house_item, null);
				
				viewHolder.agent_portrait_image = (ImageView) convertView.findViewById(R.id.agent_portrait_image);
				viewHolder.house_image = (ImageView) convertView.findViewById(R.id.house_image);
				viewHolder.house_Name = (TextView) convertView.findViewById(R.id.house_Name);
				viewHolder.house_price = (TextView) convertView.findViewById(R.id.house_price);
				viewHolder.house_district = (TextView) convertView.findViewById(R.id.house_district);
				viewHolder.house_street = (TextView) convertView.findViewById(R.id.house_street);
				viewHolder.house_structure = (TextView) convertView.findViewById(R.id.house_structure);
				viewHolder.house_size = (TextView) convertView.findViewById(R.id.house_size);
				viewHolder.house_towards = (TextView) convertView.findViewById(R.id.house_towards);
				viewHolder.house_per_price = (TextView) convertView.findViewById(R.id.house_per_price);
				viewHolder.house_status = (ImageView) convertView.findViewById(R.id.house_status);
				
				viewHolder.house_ll = (LinearLayout) convertView.findViewById(R.id.house_ll);
				viewHolder.house_rl = (RelativeLayout) convertView.findViewById(R.id.house_rl);
				
				viewHolder.host_sell_layout = (RelativeLayout) convertView.findViewById(R.id.host_sell_layout);
				viewHolder.look_record_Layout = (RelativeLayout) convertView.findViewById(R.id.look_record_Layout);
				viewHolder.agent_popularize_layout = (RelativeLayout) convertView.findViewById(R.id.agent_popularize_layout);
				viewHolder.limit_time_Layout = (RelativeLayout) convertView.findViewById(R.id.limit_time_Layout);
				viewHolder.check_report_Layout = (RelativeLayout) convertView.findViewById(R.id.check_report_Layout);
				
				viewHolder.search_condition_text = (TextView) convertView.findViewById(R.id.search_condition_text);
				viewHolder.house_comment_text = (TextView) convertView.findViewById(R.id.house_comment_text);
				viewHolder.house_off = (TextView) convertView.findViewById(R.id.house_off);
				viewHolder.house_off_2_rl = (RelativeLayout) convertView.findViewById(R.id.house_off_2_rl);
				viewHolder.house_off_2 = (TextView) convertView.findViewById(R.id.house_off_2);
				viewHolder.house_off_3 = (TextView) convertView.findViewById(R.id.house_off_3);
				viewHolder.connent_phone = (ImageView) convertView.findViewById(R.id.connent_phone);
				viewHolder.change_agent_text = (TextView) convertView.findViewById(R.id.change_agent_text);
				viewHolder.agent_rl = (RelativeLayout) convertView.findViewById(R.id.agent_rl);
				viewHolder.agent_name = (TextView) convertView.findViewById(R.id.agent_name);
				viewHolder.house_resource_edit = (TextView) convertView.findViewById(R.id.house_resource_edit);
				
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final ImageView portraitView = viewHolder.agent_portrait_image;
			final String brokerimg = (String)maps.get(position).get("brokerimg");
			// Each bind starts a new thread to download the broker picture with loadImageFromUrl;
			// nothing is fetched when brokerimg is empty or null.
			new Thread() {
				public void run() {
					if (!TextUtils.isEmpty(brokerimg)) {
						final Bitmap bitmap = asyncImageLoader.loadImageFromUrl(brokerimg);
						// views may only be updated on the UI thread
						portraitView.post(new Runnable() {
							@Override
							public void run() {
								portraitView.setImageBitmap(bitmap);
							}
						});
					}
				};
			}.start();
			
			// The placeholder is set before the download starts, so a recycled view does not show
			// the previous row's house picture while the new one loads.
			viewHolder.house_image.setImageResource(R.drawable.noneimg);
			final ImageView imageView = viewHolder.house_image;
			final String img = (String)maps.get(position).get("img");
			new Thread() {
				public void run() {
					if (!TextUtils.isEmpty(img)) {
						final Bitmap bitmap = asyncImageLoader.loadImageFromUrl(img);
						imageView.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				};
			}.start();
			
			viewHolder.house_Name.setText((String) maps.get(position).get("project"));
			
			// Type 1 rows use the 万 unit and show the sale, limited-time and search-condition
			// controls; type 2 rows use the monthly unit and hide them. A price "120" thus shows
			// as "120万" or "120元/月".
			String unit = "";
			if ((Integer)maps.get(position).get("type") == 1) {
				unit="万";
				viewHolder.host_sell_layout.setVisibility(View.VISIBLE);
				viewHolder.limit_time_Layout.setVisibility(View.VISIBLE);
				viewHolder.search_condition_text.setVisibility(View.VISIBLE);
			} else if ((Integer)maps.get(position).get("type") == 2) {
				unit="元/月";
				viewHolder.host_sell_layout.setVisibility(View.GONE);
				viewHolder.limit_time_Layout.setVisibility(View.GONE);
				viewHolder.search_condition_text.setVisibility(View.GONE);
			}
			
			viewHolder.house_price.setText(maps.get(position).get("price")+unit);
			viewHolder.house_district.setText((String) maps.get(position).get("district"));
			viewHolder.house_street.setText((String) maps.get(position).get("street"));
			viewHolder.house_structure.setText((String) maps.get(position).get("housingType"));
			viewHolder.house_size.setText((String) maps.get(position).get("buildingArea"));
			viewHolder.house_towards.setText((String) maps.get(position).get("towards"));
			viewHolder.house_per_price.setText((String) maps.get(position).get("unitPrice"));
			
			if (maps.get(position).get("method") != null) {
				if (maps.get(position).get("method").equals("0")) {
				} else if (maps.get(position).get("method").equals("4")) {
				} else if (maps.get(position).get("method").equals("16")) {
				}
			}
			
			viewHolder.house_comment_text.setClickable(true);
			viewHolder.search_condition_text.setClickable(true);
			viewHolder.change_agent_text.setClickable(true);
			
				// The status "0" test runs after the check test, so for a removed listing the
				// removed-listing image replaces the waiting icon or edit control set just above.
				if (((String)maps.get(position).get("check")).equals("1") ) {
					viewHolder.house_status.setVisibility(View.GONE);
					viewHolder.house_resource_edit.setVisibility(View.VISIBLE);
				} else {
					viewHolder.house_status.setVisibility(View.VISIBLE);
					viewHolder.house_status.setImageResource(R.drawable.content_waiting_icon);
					viewHolder.house_resource_edit.setVisibility(View.GONE);
				}
				
				if (((String)maps.get(position).get("status")).equals("0")) {
					viewHolder.house_status.setVisibility(View.VISIBLE);
					viewHolder.house_status.setImageResource(R.drawable.content_undercarriage_show);
					viewHolder.house_resource_edit.setVisibility(View.GONE);
				}
			
			// A row without a broker object has a null brokerid and hides the broker block; name
			// and tel come from that same object.
			if (maps.get(position).get("brokerid") == null) {
				viewHolder.agent_rl.setVisibility(View.GONE);
			} else {
				viewHolder.agent_rl.setVisibility(View.VISIBLE);
				viewHolder.agent_name.setText((String) maps.get(position).get("name"));
			}
			
			// The change-agent dialog shows the region manager. Confirming dials the region
			// manager's number when there is one.
			viewHolder.change_agent_text.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("拨打区域经理 "+maps.get(position).get("regionManagerName")+"\n"+maps.get(position).get("regionManagerTel"));
					builder.setTitle("更改经纪人");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String tel = (String) maps.get(position).get("regionManagerTel");
							if (tel != null) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
								context.startActivity(intent);
							} else {
								Toast.makeText(getActivity(), "无联系方式", Toast.LENGTH_SHORT).show();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			
			// Contacts the row's broker. The dialog shows name and tel, and confirming dials with
			// ACTION_CALL, which starts the call directly and needs the call permission, or shows
			// a no-contact toast when tel is null.
			viewHolder.connent_phone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("拨打经纪人 "+maps.get(position).get("name")+"\n"+maps.get(position).get("tel"));
					builder.setTitle("联系经纪人");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String tel = (String) maps.get(position).get("tel");
							if (tel != null) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
								context.startActivity(intent);
							} else {
								Toast.makeText(getActivity(), "无联系方式", Toast.LENGTH_SHORT).show();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			
			// The edit control shows the team manager. Confirming dials the team manager's number
			// when there is one.
			viewHolder.house_resource_edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("拨打店长 "+maps.get(position).get("teamManagerName")+"\n"+maps.get(position).get("teamManagerTel"));
					builder.setTitle("改价");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String tel = (String) maps.get(position).get("teamManagerTel");
							if (tel != null) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
								context.startActivity(intent);
							} else {
								Toast.makeText(getActivity(), "无联系方式", Toast.LENGTH_SHORT).show();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			
			
			viewHolder.house_resource_edit.setClickable(true);
			viewHolder.connent_phone.setClickable(true);
			
			// Same countdown rule as the handler tick, applied when a row is bound: status "1" or
			// time above zero shows the countdown block, status "2" offers take-down, and "0"
			// offers relisting.
			String status = (String)maps.get(position).get("status");
			int time=(Integer)maps.get(position).get("time");
			
			System.out.println("-s-"+position+"--"+time);
			
			
			String message = new String();
			if (status.equals("1") || time > 0) {
				viewHolder.house_off_2_rl.setVisibility(View.VISIBLE);
				viewHolder.house_off.setVisibility(View.GONE);
				
				if (time>0) {
					long h = time/3600;
					long m_t = time%3600/60;
					long s_t = time%3600%60;
					viewHolder.house_off_2.setText("此房源将于"+h+"小时"+m_t+"分钟"+s_t+"秒后下架");
				} else {
					viewHolder.house_off.setText("hehe");
				}
			} else {
				if (status.equals("2")) {
					message = "下架该房源";
					viewHolder.house_off.setText(message);
					viewHolder.house_off_2_rl.setVisibility(View.GONE);
					viewHolder.house_off.setVisibility(View.VISIBLE);
				} else if (status.equals("0")) {
					message = "重新上架";
					viewHolder.house_off_2_rl.setVisibility(View.GONE);
					viewHolder.house_off.setVisibility(View.VISIBLE);
					viewHolder.house_off.setText(message);
				} 
			}
			
			// house_off_3 and house_off share one flow. A row whose method is "4" or "16"
			// (urgent-sale and limited-time contracts, per the toasts) cannot change status.
			// Otherwise a confirmation worded after the current status sends the change to the
			// server.
			viewHolder.house_off_3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// status is read at click time, not at bind time, so a row whose countdown
					// ended on a tick is offered relisting rather than cancellation.
					final String status = (String)maps.get(position).get("status");
					String message = new String();
					
					String method = (String) maps.get(position).get("method");
					
					if (method.equals("4")) {
						Toast.makeText(getActivity(), "有屋主急售合约无法下架！", Toast.LENGTH_LONG).show();
					} else if (method.equals("16")) {
						Toast.makeText(getActivity(), "有限时出售合约无法下架！", Toast.LENGTH_LONG).show();
					} else {
					
						message = "确认下架该房源吗？";
						if (status.equals("1")) {
							message = "取消下架该房源吗？";
						} else if (status.equals("2")) {
							message = "确认下架该房源吗？";
						} else if (status.equals("0")) {
							message = "重新上架该房源吗？";
						}
						
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(message).setTitle("提示");
						
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								final ApiClient2 apiClient2 = new ApiClient2();
								// Target status sent to the server: "2" becomes "1" (start
								// removal), while both "1" and "0" become "2".
								apiClient2.put_user_house_status(appConfig.get("userid"), (String)maps.get(position).get("id"), status.equals("2") ? "1" : "2");
								HttpUtils httpUtils = new HttpUtils();
								httpUtils.send(HttpMethod.POST, apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {
									
									@Override
									public void onFailure(HttpException error, String msg) {
										dialog.dismiss();
									}
									
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										System.err.println(responseInfo.result);
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(responseInfo.result);
											int error = jsonObject.getInt("error");
											if (error ==  0) {
												// On success the row is updated locally instead of
												// being reloaded: "1" goes back to "2" with time
												// cleared to 0, "2" goes to "1" with a 48-hour
												// countdown of 3600*48 = 172800 seconds, and "0"
												// goes to "2". A non-zero error leaves the row
												// unchanged, and the dialog closes in either case.
												if (status.equals("1")) {
													Toast.makeText(getActivity(), "取消下架该房源", Toast.LENGTH_SHORT).show();
													maps.get(position).put("status", "2");
													maps.get(position).put("time", 0);
												} else if (status.equals("2")) {
													Toast.makeText(getActivity(), "下架操作中，48小时完成下架！", Toast.LENGTH_SHORT).show();
													maps.get(position).put("status", "1");
													maps.get(position).put("time", 3600*48);
												} else if (status.equals("0")) {
													Toast.makeText(getActivity(), "上架成功！", Toast.LENGTH_SHORT).show();
													maps.get(position).put("status", "2");
												}
												
												adapter.notifyDataSetChanged();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								});
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			});
			
			viewHolder.house_off.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same flow as the house_off_3 handler above, attached to the take-down or
					// relist text.
					final String status = (String)maps.get(position).get("status");
					String message = new String();
					
					String method = (String) maps.get(position).get("method");
					
					if (method.equals("4")) {
						Toast.makeText(getActivity(), "有屋主急售合约无法下架！", Toast.LENGTH_LONG).show();
					} else if (method.equals("16")) {
						Toast.makeText(getActivity(), "有限时出售合约无法下架！", Toast.LENGTH_LONG).show();
					} else {
						message = "确认下架该房源吗？";
						if (status.equals("1")) {
							message = "取消下架该房源吗？";
						} else if (status.equals("2")) {
							message = "确认下架该房源吗？";
						} else if (status.equals("0")) {
							message = "重新上架该房源吗？";
						}
						
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(message).setTitle("提示");
						
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								final ApiClient2 apiClient2 = new ApiClient2();
								apiClient2.put_user_house_status(appConfig.get("userid"), (String)maps.get(position).get("id"), status.equals("2") ? "1" : "2");
								HttpUtils httpUtils = new HttpUtils();
								httpUtils.send(HttpMethod.POST, apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {
									
									@Override
									public void onFailure(HttpException error, String msg) {
										dialog.dismiss();
									}
									
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										System.err.println(responseInfo.result);
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(responseInfo.result);
											int error = jsonObject.getInt("error");
											if (error ==  0) {
												if (status.equals("1")) {
													Toast.makeText(getActivity(), "取消下架该房源", Toast.LENGTH_SHORT).show();
													maps.get(position).put("status", "2");
													maps.get(position).put("time", 0);
												} else if (status.equals("2")) {
													Toast.makeText(getActivity(), "下架操作中，48小时完成下架！", Toast.LENGTH_SHORT).show();
													maps.get(position).put("status", "1");
													maps.get(position).put("time", 3600*48);
												} else if (status.equals("0")) {
													Toast.makeText(getActivity(), "上架成功！", Toast.LENGTH_SHORT).show();
													maps.get(position).put("status", "2");
												}
												adapter.notifyDataSetChanged();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								});
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			});
			
			
			// The sale agreement (type 1) and the limited-time agreement (type 2) are blocked when
			// method already holds "4" or "16". Otherwise AgreementActivity starts with request
			// code 1 and the row position, which onActivityResult uses to store the returned
			// method on this row.
			viewHolder.host_sell_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (maps.get(position).get("method").equals("4")) {
						Toast.makeText(context, "该房屋已经申请急售", Toast.LENGTH_SHORT).show();
					} else if (maps.get(position).get("method").equals("16")) {
						Toast.makeText(context, "该房屋已经申请限时出售", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), AgreementActivity.class);
						intent.putExtra("houseid", (String)maps.get(position).get("id"));
						intent.putExtra("type", 1);
						intent.putExtra("position", position);
						startActivityForResult(intent, 1);
					}
				}
			});
			
			viewHolder.limit_time_Layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (maps.get(position).get("method").equals("4")) {
						Toast.makeText(context, "该房屋已经申请急售", Toast.LENGTH_SHORT).show();
					} else if (maps.get(position).get("method").equals("16")) {
						Toast.makeText(context, "该房屋已经申请限时出售", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), AgreementActivity.class);
						intent.putExtra("houseid", (String)maps.get(position).get("id"));
						intent.putExtra("type", 2);
						intent.putExtra("position", position);
						startActivityForResult(intent, 1);
					}
				}
			});
			
			// The report screen and the viewing-record screen open only when check is not "0"; any
			// other check value lets them through.
			viewHolder.check_report_Layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((String)maps.get(position).get("check")).equals("0")) {
						Toast.makeText(context, "您的房屋正在验房中", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), CheckReportActivity.class);
						intent.putExtra("houseid", (String)maps.get(position).get("id"));
						startActivity(intent);
					}
				}
			});
			viewHolder.look_record_Layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((String)maps.get(position).get("check")).equals("0")) {
						Toast.makeText(context, "您的房屋正在验房中", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), TakeLookRecordMainActivity.class);
						intent.putExtra("houseid", (String)maps.get(position).get("id"));
						startActivity(intent);
					}
				}
			});
			viewHolder.agent_popularize_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), BrokerSpreadActionMainActivity.class);
					startActivity(intent);
				}
			});
			// Passes the saved comment only when it is non-empty, and passes the row position as
			// "id"; request code 3 lets onActivityResult write the edited comment back into this
			// row.
			viewHolder.house_comment_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), HouseOwnerSayActivity.class);
					intent.putExtra("houseid", (String)maps.get(position).get("id"));
					if (maps.get(position).get("comment") != null && !TextUtils.isEmpty((String)maps.get(position).get("comment"))) {
						intent.putExtra("comment", (String)maps.get(position).get("comment"));
					}
					intent.putExtra("id", position);
					startActivityForResult(intent, 3);
				}
			});
			viewHolder.search_condition_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SaveSelectConditionActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views; getView stores it as the row view's tag and reads it back, and
	 * the handler tick reads it as well.
	 */
	class ViewHolder {
		ImageView agent_portrait_image;
		ImageView house_image;
		TextView house_Name;
		TextView house_price;
		TextView house_district;
		TextView house_street;
		TextView house_structure;
		TextView house_size;
		TextView house_towards;
		TextView house_per_price;
		ImageView house_status;
		LinearLayout house_ll;
		RelativeLayout house_rl;
		
		RelativeLayout host_sell_layout;
		RelativeLayout look_record_Layout;
		RelativeLayout agent_popularize_layout;
		RelativeLayout limit_time_Layout;
		RelativeLayout check_report_Layout;
		
		TextView search_condition_text;
		TextView house_comment_text;
		TextView house_off;
		TextView house_off_2;
		RelativeLayout house_off_2_rl;
		TextView house_off_3;
		
		ImageView connent_phone;
		TextView change_agent_text;
		
		RelativeLayout agent_rl;
		TextView agent_name;
		CountDownTimer countDownTimer;
		TextView house_resource_edit;
	}
}
