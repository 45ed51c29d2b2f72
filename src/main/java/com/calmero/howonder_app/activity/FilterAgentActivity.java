/*
 * Shows a paged list of brokers that the user can narrow by district and reorder with one of two
 * sort menus, and lets the user choose or favorite a broker from a confirmation dialog. Every
 * fetch goes through getListData, which builds the request from the shared fields district, order
 * and page, appends the parsed broker rows to maps and refreshes searchAgentAdapter. Choosing a
 * row in the popup opened by showPopupWindow calls setHeadText, which updates one filter, clears
 * maps and restarts at page 1; pulling up at the end of the list advances page instead. Row taps
 * go through handler (which is also handed to searchAgentAdapter), which stores the row in
 * position before dialog_show or the details screen reads maps at that index. onActivityResult
 * applies favorite or shield changes from the details screen back to that same row.
 */
package com.calmero.howonder_app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.adapter.MyAdapter;
import com.calmero.howonder_app.adapter.SearchAgentAdapter;
import com.calmero.howonder_app.appWiget.RoundProgressBar;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.AsyncImageLoader;
import com.calmero.howonder_app.view.XListView2;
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

// 筛选经纪人
public class FilterAgentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Paged broker list; pull-to-load-more is turned off while a page is loading and turned back
	 * on when that request succeeds or fails.
	 */
	XListView2 agentNormalListView;
	String houseid;
	TextView search_agent_cancel;
	ImageView search_agent_header_back;
	EditText search_agent_editText,search_agent_pop_editText;
	/**
	 * Mode read from the launching intent in onCreate (0 when absent); 1 hides the filter bar and
	 * makes the dialog's confirm button take the submit branch, while other values show the filter
	 * bar and favorite the broker instead.
	 */
	int type = 1;
	Dialog dialog;
	ImageView agent_star;
	/**
	 * Index into maps of the broker last chosen through handler; dialog_show, its network
	 * callbacks and onActivityResult all read maps at this index, so that row must still be there
	 * when they run.
	 */
	int position;
	RelativeLayout search_agent_title_rl2;
	TextView dialog_text_star;
	SearchAgentAdapter searchAgentAdapter;
	/**
	 * Broker rows shown by searchAgentAdapter; getListData appends one page at a time and
	 * setHeadText clears it when a filter changes.
	 */
	List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
	/**
	 * 1-based page number sent with each list request.
	 */
	int page = 1;
	/**
	 * Id of the broker at position, copied when handler selects a row and sent with the favorite
	 * request.
	 */
	String brokerid;
	ApiClient2 apiClient2;
	AppConfig appConfig;
	private LinearLayout lv1_layout;
	RoundProgressBar mRoundProgressBar_portrait;//进度条
	ImageView round_agent_portrait;
	Button cancel_button;
	/**
	 * Star levels matched in dialog_show; each level adds 40 to the ring's target progress, so
	 * Level3 gives 120.
	 */
	final int Level1 = 0x01;
	final int Level2 = 0x02;
	final int Level3 = 0x03;
	final int Level4 = 0x04;
	final int Level5 = 0x05;
	final int Level6 = 0x06;
	final int Level7 = 0x07;
	final int Level8 = 0x08;
	final int Level9 = 0x09;
	private TextView quyu,huxing,jiage;
	private LinearLayout ll_quyu,ll_jiage,ll_huxing,broker_filter_ll;
	private ImageView icon1,icon2,icon3;
	private int screenWidth;
	private int screenHeight;
	AsyncImageLoader asyncImageLoader;
	private ListView lv1,lv2;
	/**
	 * Rows for the district menu, filled from the district list response with a "不限" row of id "0"
	 * first; empty until that response arrives.
	 */
	List<Map<String,String>> maps2 = new ArrayList<Map<String,String>>();
	/**
	 * Rating sort menu built in onCreate; the row index plus 1 becomes the order value.
	 */
	List<Map<String,String>> maps3 = new ArrayList<Map<String,String>>();
	/**
	 * Other sort menu built in onCreate; see the order mapping in showPopupWindow.
	 */
	List<Map<String,String>> maps4 = new ArrayList<Map<String,String>>();
	/**
	 * Adapter of the popup shown last; the row click listener marks its selected row.
	 */
	private MyAdapter adapter;
	
	/**
	 * Request code 3 is the details screen started by handler case 1. The favorite update runs
	 * before a possible removal so both act on the row at position; favorite_broker_state must
	 * parse as an integer when present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3){
			if(data != null){
				String favorite_broker_state = data.getStringExtra("favorite_broker_state");
				String shield_broker_state = data.getStringExtra("shield_broker_state");
				if(!TextUtils.isEmpty(favorite_broker_state)){
					Map<String, Object> map = maps.get(position);
					map.put("favorite",Integer.parseInt(favorite_broker_state));
					maps.set(position, map);
				}
				if("1".equals(shield_broker_state)){
					maps.remove(position);
				}
				System.out.println(type + "--" + favorite_broker_state + "--" + shield_broker_state);
				searchAgentAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Each filter header stores which menu is open in idx, switches its arrow to the open icon and
	 * drops the matching menu below the filter bar; onDismiss puts all three arrows back.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_quyu:
			idx = 1;
			icon1.setImageResource(R.drawable.icon_43343434);
			showPopupWindow(findViewById(R.id.ll_layout),1);
			break;
		case R.id.ll_jiage:
			idx = 2;
			icon2.setImageResource(R.drawable.icon_43343434);
			showPopupWindow(findViewById(R.id.ll_layout),2);
			break;
		case R.id.ll_huxing:
			idx = 3;
			icon3.setImageResource(R.drawable.icon_43343434);
			showPopupWindow(findViewById(R.id.ll_layout),3);
			break;
		default:
			break;
		}
	}

	/**
	 * A new popup and new menu views are made on every call, so lv1, lv2, lv1_layout and adapter
	 * always refer to the menu shown last.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void showPopupWindow(View v,int flag){
		  
        final PopupWindow popupWindow = new PopupWindow(this);  
        View contentView = LayoutInflater.from(this).inflate(R.layout.windows_popupwindow, null);
		lv1 = (ListView) contentView.findViewById(R.id.lv1);
		lv2 = (ListView) contentView.findViewById(R.id.lv2);
		lv1_layout = (LinearLayout) contentView.findViewById(R.id.lv_layout);
        // flag picks the menu list: 1 districts, 2 rating sort, 3 other sort; any other value
        // leaves adapter as it was.
        switch (flag) {
		case 1:
			adapter = new MyAdapter(FilterAgentActivity.this, maps2);
			break;
		case 2:
			adapter = new MyAdapter(FilterAgentActivity.this, maps3);
			break;
		case 3:
			adapter = new MyAdapter(FilterAgentActivity.this, maps4);
			break;
		default:
			break;
		}
		lv1.setAdapter(adapter);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The listener reads idx, set by onClick before the popup opened, to decide which
				// filter the chosen row updates; row 0 of each menu is the no-limit choice and
				// shows the column's own title instead of its row text.
				if(parent.getAdapter() instanceof MyAdapter){
					adapter.setSelectItem(position);
					adapter.notifyDataSetChanged();
					String text = (String) parent.getAdapter().getItem(position);
					String idString = null;
					lv2.setVisibility(View.INVISIBLE);
					if(lv2.getVisibility() == View.INVISIBLE){
						lv2.setVisibility(View.VISIBLE);
						switch (idx) {
						case 1:
							if (position == 0) {
								text = "区域";
							}
							lv1_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
							// The district filter uses the server id stored with the row, so row 0
							// sends "0".
							idString = maps2.get(position).get("id");
							break;
						case 2:
							lv1_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
							if (position == 0) {
								text = "评分";
							}
							// Rating rows map to order 1 to 4: "不限" 1, "颜值" 2, "服务" 3, "专业性" 4.
							idString = (position + 1) + "";
							break;
						case 3:
							lv1_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
							if (position == 0) {
								text = "其他";
							}
							// Other sort codes continue from 5, e.g. row 1 "已售出" gives "5" and row
							// 3 "从业经验" gives "7"; row 0 "不限" gives the default order "1". Both
							// columns write the same order field.
							idString = position == 0 ? "1" : (position + 4) + "";
							break;
						default:
							break;
						}
						// setHeadText starts the new fetch before the popup closes.
						setHeadText(idx, text,idString);
						popupWindow.dismiss();
					}
				}
			}
		});
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// Runs however the popup closes, after a row pick or an outside tap, so the arrows
			// never stay in the open state.
			@SuppressWarnings("deprecation")
			@Override
			public void onDismiss() {
				icon1.setImageResource(R.drawable.icon_435);
		        icon2.setImageResource(R.drawable.icon_435);
		        icon3.setImageResource(R.drawable.icon_435);
			}
		});
        
        // The popup takes the full screen size measured in initScreenWidth.
        popupWindow.setWidth(screenWidth);
        popupWindow.setHeight(screenHeight);
        popupWindow.setContentView(contentView);  
        // Focusable plus outside touch, together with the background drawable set below, lets a
        // tap outside or the back key dismiss the popup, which also fires onDismiss.
        popupWindow.setFocusable(true);  
        popupWindow.setOutsideTouchable(true);
        
        popupWindow.setBackgroundDrawable(new PaintDrawable());  // 设置背景 
        popupWindow.showAsDropDown(v);  // 显示在控件下面 
    }
	
	/**
	 * Applies the chosen row to its filter field. The two sort columns share order, so picking in
	 * one resets the other column's title; choosing rating row 2 sets order "3" and shows "其他" in
	 * the other column.
	 */
	private void setHeadText(int idx,String text,String id){
		switch (idx) {
		case 1:
			district = id + "";
			quyu.setText(text);
			break;
		case 2:
			order = id + "";
			jiage.setText(text);
			huxing.setText("其他");
			break;
		case 3:
			order = id + "";
			huxing.setText(text);
			jiage.setText("评分");
			break;
		default:
			break;
		}
		System.out.println(order + "");
		// The list is emptied and paging starts again at page 1 before fetching, so that results
		// for the new filter replace the old rows instead of being appended.
		maps.clear();
		page = 1;
		getListData();
	}
	/**
	 * Caches the display size in pixels for the popup; onCreate calls it before any popup can
	 * open.
	 */
	private void initScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();  
	    dm = getResources().getDisplayMetrics();  
  
	    screenHeight = dm.heightPixels;
	    screenWidth = dm.widthPixels;  
  
	    Log.v("屏幕宽高", "宽度" + screenWidth + "高度" + screenHeight);  
	}
	boolean isfirst = true;
	/**
	 * Order of calls matters: findViews must run before the adapter, listeners and getListData
	 * touch the views, and getListData must run before apiClient2.get_district_list because
	 * getListData is where apiClient2 is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncImageLoader = new AsyncImageLoader(FilterAgentActivity.this);
		appConfig = AppConfig.getAppConfig(this.getApplicationContext());
		type = getIntent().getIntExtra("type", 0);
		houseid = getIntent().getStringExtra("houseid");
		setContentView(R.layout.search_agent_list);
		initScreenWidth();
		TextView search_agent_type = (TextView)findViewById(R.id.search_agent_type);
		search_agent_type.setVisibility(View.GONE);
		search_agent_title_rl2 = (RelativeLayout)findViewById(R.id.search_agent_title_rl2);
		search_agent_cancel = (TextView)findViewById(R.id.search_agent_cancel);
		search_agent_cancel.setVisibility(View.GONE);
		search_agent_header_back = (ImageView)findViewById(R.id.search_agent_header_back);
		search_agent_header_back.setClickable(true);
		search_agent_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViews();
		LinearLayout ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		// The filter bar stays hidden in mode 1.
		if (type != 1) {
			ll_layout.setVisibility(View.VISIBLE);
		}
		// The adapter shares maps with this activity, so changes to maps show after
		// notifyDataSetChanged.
		searchAgentAdapter = new SearchAgentAdapter(FilterAgentActivity.this, maps, type, handler);
		agentNormalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int _scrollState = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				System.out.println(scrollState+"--");
				_scrollState = scrollState;
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		agentNormalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点的这一行（减去列表头），与选择按钮一样先记下位置和经纪人 id
				handler.handleMessage(Message.obtain(handler, 2, position - agentNormalListView.getHeaderViewsCount()));
			}
		});
		
		// Only loading more at the bottom is offered; onRefresh is empty because pull-to-refresh
		// is off.
		agentNormalListView.setPullLoadEnable(true);
		agentNormalListView.setPullRefreshEnable(false);
		agentNormalListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Turning load-more off until the request ends keeps a second pull from skipping a
				// page.
				agentNormalListView.setPullLoadEnable(false);
				page++;
				getListData();
			}
		});
		agentNormalListView.setAdapter(searchAgentAdapter);
		// The field is not focusable, so a tap opens the separate search screen instead of the
		// keyboard.
		search_agent_editText.setFocusable(false);
		search_agent_editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FilterAgentActivity.this, SearchAgentActivity.class);
				intent.putExtra("houseid", houseid);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		// The list stays hidden until the first successful page makes it visible.
		agentNormalListView.setVisibility(View.GONE);
		getListData();
		// Fixed menus for the two sort columns; the row order fixes the order codes sent to the
		// server.
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("name","不限");
		maps3.add(map3);
		Map<String, String> map31 = new HashMap<String, String>();
		map31.put("name","颜值");
		maps3.add(map31);
		Map<String, String> map32 = new HashMap<String, String>();
		map32.put("name","服务");
		maps3.add(map32);
		Map<String, String> map33 = new HashMap<String, String>();
		map33.put("name","专业性");
		maps3.add(map33);
		
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("name","不限");
		maps4.add(map4);
		Map<String, String> map41 = new HashMap<String, String>();
		map41.put("name","已售出");
		maps4.add(map41);
		Map<String, String> map42 = new HashMap<String, String>();
		map42.put("name","星级");
		maps4.add(map42);
		Map<String, String> map43 = new HashMap<String, String>();
		map43.put("name","从业经验");
		maps4.add(map43);
		// get_district_list reconfigures apiClient2 for the district request; the list request
		// above has already passed its own url_t to send.
		apiClient2.get_district_list();
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray array = new JSONObject(responseInfo.result).getJSONArray("result");
					// Rebuilt from scratch on each success so the "不限" row stays first and is not
					// duplicated; a failure response leaves the menu as it was, empty the first
					// time.
					maps2.clear();
					HashMap<String, String> anyDistrict = new HashMap<String, String>();
					anyDistrict.put("id", "0");
					anyDistrict.put("name", "不限");
					maps2.add(anyDistrict);
					for (int i = 0; i < array.length(); i++) {
						JSONObject districtObject = array.getJSONObject(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("id", districtObject.getString("id"));
						hashMap.put("name", districtObject.getString("name"));
						maps2.add(hashMap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		isfirst = false;
	}
	
	
	/**
	 * Shows the confirm dialog for the broker at position: a portrait loaded on a worker thread, a
	 * star image and text from level, a ring that fills in steps, and the name. The confirm button
	 * needs a signed-in user; without a userid it opens the login screen instead.
	 */
	public void dialog_show(){
		LinearLayout alertDialog_view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.select_agent_dialog, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(alertDialog_view);
		Button positiveButton = (Button) alertDialog_view.findViewById(R.id.dialog_positive_button);
		mRoundProgressBar_portrait = (RoundProgressBar)alertDialog_view.findViewById(R.id.roundProgressBar_portrait);
		agent_star = (ImageView)alertDialog_view.findViewById(R.id.agent_star);
		round_agent_portrait = (ImageView)alertDialog_view.findViewById(R.id.round_agent_portrait);
		// The download runs off the main thread and only the bitmap assignment is posted back.
		new Thread(){
			public void run() {
				String urlimg = (String) maps.get(position).get("img");
				final Bitmap bitmap = asyncImageLoader.loadImageFromUrl(urlimg);
				// 视图只能在主线程中更新
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						round_agent_portrait.setImageBitmap(bitmap);
					}
				});
			};
		}.start();
		
		dialog_text_star = (TextView)alertDialog_view.findViewById(R.id.dialog_text_star);
		TextView dialog_agent_name = (TextView)alertDialog_view.findViewById(R.id.dialog_agent_name);

		// level is stored as an Integer by getListData; a value outside 1–9 keeps the layout's
		// star image and text and leaves starProgress at its previous value, 0 before any dialog.
		int starLevel = (Integer) maps.get(position).get("level");
			switch (starLevel) {
			case Level1:
				starProgress = 40;
				agent_star.setImageResource(R.drawable.content_star_one);
				dialog_text_star.setText("1星经纪人");
				break;
			case Level2:
				starProgress = 80;
				agent_star.setImageResource(R.drawable.content_star_two);
				dialog_text_star.setText("2星经纪人");
				break;
			case Level3:
				starProgress = 120;
				agent_star.setImageResource(R.drawable.content_star_three);
				dialog_text_star.setText("3星经纪人");
				break;
			case Level4:
				starProgress = 160;
				agent_star.setImageResource(R.drawable.content_star_four);
				dialog_text_star.setText("4星经纪人");
				break;
			case Level5:
				starProgress = 200;
				agent_star.setImageResource(R.drawable.content_star_five);
				dialog_text_star.setText("5星经纪人");
				break;
			case Level6:
				starProgress = 240;
				agent_star.setImageResource(R.drawable.content_star_six);
				dialog_text_star.setText("6星经纪人");
				break;
			case Level7:
				starProgress = 280;
				agent_star.setImageResource(R.drawable.content_star_seven);
				dialog_text_star.setText("7星经纪人");
				break;
			case Level8:
				starProgress = 320;
				agent_star.setImageResource(R.drawable.content_star_eight);
				dialog_text_star.setText("8星经纪人");
				break;
			case Level9:
				starProgress = 360;
				agent_star.setImageResource(R.drawable.content_star_nine);
				dialog_text_star.setText("9星经纪人");
				break;
			default:
				break;
			}
		//设置进度条
		// 每个对话框的线程用自己的进度、目标和进度条，重开对话框时不与上一个线程相争
		final RoundProgressBar bar = mRoundProgressBar_portrait;
		final int target = starProgress;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int progress = 0;
				// Adds 10 every 100 ms, so level 3 with target 120 runs 13 steps, about 1.3 s.
				while (progress <= target) {
					progress += 10;
					bar.setProgress(progress);
					try {
						Thread.sleep(100); 
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}}).start();
		dialog_agent_name.setText((String) maps.get(position).get("name"));
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiClient2 apiClient2 = new ApiClient2();
				HttpUtils httpUtils = new HttpUtils();
				// In mode 1 a success response (error 0) opens the submission result screen with
				// the broker's name and phone in the tip; any other error code shows
				// error_description as a toast, and the dialog stays open.
				if(type == 1){
					if(appConfig.get("userid") == null){
						startActivity(new Intent(FilterAgentActivity.this,LoginActivity.class));
					}else{
						httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									System.out.println(responseInfo.result);
									if(jsonObject.getInt("error") == 0){
										String result = jsonObject.getString("result");
										Intent intent = new Intent(FilterAgentActivity.this, SuccessSubmitHouseResourcesActivity.class);
										String msg = "恭喜您房屋提交成功！\n您的专属经纪人：" +(String) maps.get(position).get("name") +"\n电话："+(String) maps.get(position).get("tel")+ "\nTa将在15分钟内与您联系。\n若超时未联系，您可以主动跟经纪人联系\n或拨打客服中心电话4000000000。\n您也可以在“我的房源”中更换经纪人。";
										intent.putExtra("success_tip", msg);
										startActivity(intent);
									}else{
										UIHelper.ToastMessage(getApplicationContext(), jsonObject.getString("error_description"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}else{
					if(appConfig.get("userid") == null){
						startActivity(new Intent(FilterAgentActivity.this,LoginActivity.class));
					}else{
						// Other modes favorite the broker in brokerid for the signed-in user; the
						// dialog closes on either outcome, and on success the row is marked
						// favorite = 1 locally so the list updates without a refetch.
						apiClient2.post_user_favorite_broker(appConfig.get("userid"), brokerid);
						System.out.println("brokerid"+brokerid);
						httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								dialog.dismiss();
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dialog.dismiss();
								try {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									System.out.println(responseInfo.result);
									if(jsonObject.getInt("error") == 0){
										UIHelper.ToastMessage(getApplicationContext(), "收藏经纪人成功！");
										Intent intent = new Intent(FilterAgentActivity.this,SuccessSubmitBrokerActivity.class);
										intent.putExtra("houseid", houseid);
										String msg = "恭喜您，选择经纪人成功！\n您的专属经纪人："+(String) maps.get(position).get("name") +"\n电话："+(String) maps.get(position).get("tel")+"\nTa将在15分钟内与您联系。\n若超时未联系，您可以主动跟经纪人联系\n或拨打客服中心电话4000000000。";
										intent.putExtra("success_tip", msg);
										startActivity(intent);
										Map<String, Object> map = maps.get(position);
										map.put("favorite", 1);
										maps.set(position, map);
										searchAgentAdapter.notifyDataSetChanged();
									}else{
										UIHelper.ToastMessage(getApplicationContext(), jsonObject.getString("error_description"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		});
		Button negativeButton = (Button) alertDialog_view.findViewById(R.id.dialog_negative_button);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Builds the list request from the current filter fields and page, asking for 10 rows per page
	 * with user id "0" when no one is signed in, and appends the parsed rows to maps. To replace
	 * the list a caller must clear maps and reset page first, as setHeadText does; to extend it,
	 * raise page.
	 */
	public void getListData() {
		apiClient2 = new ApiClient2();// 请求数据
		apiClient2.get_broker(TextUtils.isEmpty(appConfig
				.get("userid")) ? "0" : appConfig.get("userid"), type_1,
				keyword, district,
				order, "10", page + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t,
				new RequestCallBack<String>() {
					// Loading overlay inflated in onStart of this request and hidden when the
					// request ends.
					View view;

					@Override
					public void onStart() {
						super.onStart();
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
						params.topMargin = 0;
						params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						if (view == null) {
							view = LayoutInflater.from(
									FilterAgentActivity.this).inflate(
									R.layout.myprogressbar, null);
							addContentView(view, params);
						}
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						agentNormalListView.stopLoadMore();
						agentNormalListView.stopRefresh();
						view.setVisibility(View.GONE);
						agentNormalListView.setPullLoadEnable(true);
						// 这一页没取到，下次上拉仍取这一页
						if (page > 1) {
							page--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						// Load-more is turned back on whatever the body holds, so a malformed page
						// still lets the user pull again.
						agentNormalListView.setPullLoadEnable(true);
						view.setVisibility(View.GONE);
						agentNormalListView.setVisibility(View.VISIBLE);
						agentNormalListView.stopLoadMore();
						agentNormalListView.stopRefresh();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Only error 0 adds rows; another error code leaves maps and the list
							// unchanged.
							if (jsonObject.getInt("error") == 0) {
								JSONArray array = jsonObject
										.getJSONArray("result");
								int length = array.length();
								String ids = new String();
								for (int i = 0; length > i; i++) {
									JSONObject broker = array.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", broker.getString("id"));
									ids = ids + broker.getString("id") + ",";
									map.put("name", broker.getString("name"));
									map.put("impression",broker.getString("impression"));
									map.put("profession",broker.getString("profession"));
									map.put("service", broker.getString("service"));
									map.put("solds", broker.getString("solds"));
									map.put("label1", "很好");
									map.put("level", broker.getInt("level"));// 经纪人的星级
									// img is optional; without it the row has no img entry and
									// dialog_show reads null for it.
									if(broker.has("img")){
										map.put("img", broker.getString("img"));
									}
									map.put("tel", broker.getString("tel"));
									// opt fields default to 0 or an empty string when missing,
									// while the getString and getInt fields are required; a
									// missing one ends parsing with a JSONException, and rows
									// added before it stay in maps.
									map.put("favorite", broker.optInt("favorite"));
									map.put("team", broker.optString("team"));
									map.put("url", broker.optString("url"));
									map.put("role", broker.optInt("role"));
									maps.add(map);
								}
								searchAgentAdapter
										.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Binds the list, the search field and the three filter headers and registers this activity as
	 * the headers' click listener; onCreate calls it before any of these views are used.
	 */
	@Override
	protected void findViews() {
		agentNormalListView = (XListView2) findViewById(R.id.recommand_agent_listView_normal);
		search_agent_editText = (EditText) findViewById(R.id.search_agent_editText);
		search_agent_header_back = (ImageView) findViewById(R.id.search_agent_header_back);
		ll_quyu = (LinearLayout) findViewById(R.id.ll_quyu);
		ll_jiage = (LinearLayout) findViewById(R.id.ll_jiage);
		ll_huxing = (LinearLayout) findViewById(R.id.ll_huxing);
		quyu = (TextView) findViewById(R.id.quyu);
		huxing = (TextView) findViewById(R.id.huxing);
		jiage = (TextView) findViewById(R.id.jiage);
		icon1 = (ImageView) findViewById(R.id.icon1);
		icon2 = (ImageView) findViewById(R.id.icon2);
		icon3 = (ImageView) findViewById(R.id.icon3);
		
		ll_quyu.setOnClickListener(this);
		ll_jiage.setOnClickListener(this);
		ll_huxing.setOnClickListener(this);
	}

	/**
	 * Request parameters sent by getListData; type_1 and keyword are not changed in this class,
	 * district is empty until a district is chosen, and order starts at "1", the default order.
	 */
	String type_1 = "";
	String keyword = "";
	String district = "";
	String order = "1";
	/**
	 * Which filter menu is open: 1 district, 2 rating, 3 other; set in onClick and read by the
	 * popup row listener.
	 */
	private int idx;
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void setListeners() {
	}
	
	/**
	 * Target for the dialog's progress ring, 40 per star level; the value is kept between dialogs.
	 */
	int starProgress = 0;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called directly by the list row listener and handed to searchAgentAdapter. what 2 selects
	 * the row in obj and opens the confirm dialog; what 1 opens the broker's page in
	 * BrowserActivity with request code 3, whose result onActivityResult applies to the same
	 * position.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				position = (Integer) msg.obj;
				brokerid = (String) maps.get(position).get("id");
				dialog_show();
				break;
			case 1:// 看详情
				Intent intent = new Intent(FilterAgentActivity.this,BrowserActivity.class);
				// 经纪人信息
				 position = (Integer) msg.obj;
				// 发送经纪人信息到详细信息界面
				intent.putExtra("url", (String)maps.get(position).get("url"));
				intent.putExtra("type", 5);
				intent.putExtra("favorite_broker_state", "" + (Integer)maps.get(position).get("favorite"));
				startActivityForResult(intent, 3);
				break;
			default:
				break;
			}
		}
	};
}
