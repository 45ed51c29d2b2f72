/*
 * Shows a paged list of recommended brokers fetched from the server, which can be filtered by
 * district or by a sort choice picked from a drop-down popup. Picking a filter stores the choice,
 * empties the list, resets the page to 1 and fetches again, while pulling up loads the next page
 * into the same list. Tapping a row, or handler message 2, stores the row's position and broker id
 * and opens a confirmation dialog. Its confirm button either submits the user's house with that
 * broker (type 1) or saves the broker as a favourite (other types). Message 1 opens the broker's
 * detail page, and its result updates or removes the stored row.
 */
package com.calmero.howonder_app.activity;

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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.calmero.howonder_app.view.XListView2.IXListViewListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommandAgentActivity2 extends BaseActivity implements OnClickListener {
	
	XListView2 agentNormalListView;
	/**
	 * onCreate overwrites this from the intent, defaulting to 0, so any value other than 1 follows
	 * the favourite-broker path and shows the filter bar.
	 */
	int type = 1;//type=1表示选房 type=2表示选经纪人
	/**
	 * Index into maps shared by the handler, the dialog, its network callbacks and
	 * onActivityResult, so it must still point at the chosen row when those run.
	 */
	int position;
	SearchAgentAdapter searchAgentAdapter;
	/**
	 * Broker rows built in getListData; every page is appended here and the same list backs
	 * searchAgentAdapter.
	 */
	List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
	EditText search_agent_editText;
	RelativeLayout search_agent_title_rl2;
	ImageView search_agent_header_back;
	TextView search_agent_cancel;
	EditText search_agent_pop_editText;
	String price;
	String address;
	String name;
	/**
	 * 1-based page number sent to the server with a page size of 10; reset to 1 whenever a filter
	 * changes.
	 */
	int page = 1;
	/**
	 * Filled by initScreenWidth and used as the popup's full-screen width and height.
	 */
	private int screenWidth;
	private int screenHeight;
	private LinearLayout lv1_layout;
	private LinearLayout broker_filter_ll;
	ImageView agent_star;
	AsyncImageLoader asyncImageLoader;
	ImageView round_agent_portrait;
	RoundProgressBar mRoundProgressBar_portrait;
	AppConfig appConfig;
	Dialog dialog;
	String brokerid;
	private LinearLayout ll_quyu;
	private LinearLayout ll_jiage;
	private LinearLayout ll_huxing;
	private TextView quyu;
	private TextView jiage;
	private TextView huxing;
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ListView lv1;
	private ListView lv2;
	
	private MyAdapter adapter;
	
	
	ApiClient2 apiClient2;
	/**
	 * Which filter tab (1 district, 2 first sort list, 3 second sort list) opened the current
	 * popup; the popup's item listener reads it to decide what the choice means.
	 */
	private int idx;
	
	TextView dialog_text_star;
	Button cancel_button;
	/**
	 * Matched against each row's "level" value in dialog_show; levels 1 to 9 map to progress 40 to
	 * 360 in steps of 40.
	 */
	final int Level1 = 1;
	final int Level2 = 2;
	final int Level3 = 3;
	final int Level4 = 4;
	final int Level5 = 5;
	final int Level6 = 6;
	final int Level7 = 7;
	final int Level8 = 8;
	final int Level9 = 9;
	int starProgress = 0;
	
	/**
	 * District options from the server, each with "id" and "name"; maps3 and maps4 hold fixed
	 * labels under "name" only.
	 */
	List<Map<String, String>> maps2 = new ArrayList<Map<String, String>>();
	List<Map<String, String>> maps3 = new ArrayList<Map<String, String>>();
	List<Map<String, String>> maps4 = new ArrayList<Map<String, String>>();
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 3 && data != null){
	        	String favorite_broker_state = data.getStringExtra("favorite_broker_state");//是否收藏（商家）
				String shield_broker_state = data.getStringExtra("shield_broker_state");//是否屏蔽（商家）
				if(!TextUtils.isEmpty(favorite_broker_state)){
					Map<String, Object> map = maps.get(position);
					// Stored as an Integer so it matches what getListData puts under "favorite"
					// and what message 1 casts back.
					map.put("favorite", Integer.parseInt(favorite_broker_state));
					maps.set(position,map); 
				}
				// A shielded broker is dropped from the list, which shifts every later row down by
				// one index.
				if(shield_broker_state.equals("1")){
					maps.remove(position);
				}
				System.out.println(type+"--"+favorite_broker_state+"--"+shield_broker_state);
				searchAgentAdapter.notifyDataSetChanged();
        }
   }
	
	
	
	String district = "";//小区
	String order = "1";
	String keyword = "";
	String type_1 = "";
	boolean isfirst = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_quyu:
			idx = 1;
			icon1.setImageResource(R.drawable.icon_43343434);
			showPopupWindow(findViewById(R.id.ll_layout), 1); 
			break;
		case R.id.ll_jiage:
			idx = 2;
			icon2.setImageResource(R.drawable.icon_43343434);
			showPopupWindow(findViewById(R.id.ll_layout), 2); 
			break;
		case R.id.ll_huxing:
			idx = 3;
			icon3.setImageResource(R.drawable.icon_43343434);
			showPopupWindow(findViewById(R.id.ll_layout), 3); 
			break;

		default:
			break;
		}
	}

	/**
	 * @param anchor 需要依赖显示的view
	 */
	public void showPopupWindow(View anchor, int flag) {
		PopupWindow popupWindow = new PopupWindow(RecommandAgentActivity2.this);
		View contentView = LayoutInflater.from(RecommandAgentActivity2.this).inflate(R.layout.windows_popupwindow, null);  
		
		lv1 = (ListView) contentView.findViewById(R.id.lv1);
		lv2 = (ListView) contentView.findViewById(R.id.lv2);
		
		lv1_layout = (LinearLayout) contentView.findViewById(R.id.lv_layout);
		// flag selects the option list; any value other than 1 to 3 keeps whatever adapter the
		// previous popup used.
		switch (flag) {
		case 1:
			adapter = new MyAdapter(RecommandAgentActivity2.this,maps2);
			break;
		case 2:
			adapter = new MyAdapter(RecommandAgentActivity2.this,maps3);
			break;
		case 3:
			adapter = new MyAdapter(RecommandAgentActivity2.this,maps4);
			break;

		default:
			break;
		}
		lv1.setAdapter(adapter);
		
		lv1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(parent.getAdapter() instanceof MyAdapter){
					adapter.setSelectItem(position);
				    adapter.notifyDataSetChanged();
				    
				    String idString = null;
				    
				    // lv2 is set invisible and the check right after is then always true, so lv2
				    // ends up visible and the switch below always runs.
				    lv2.setVisibility(View.INVISIBLE);
					if(lv2.getVisibility()==View.INVISIBLE){
						lv2.setVisibility(View.VISIBLE);
						// Tab 1 sends the district's server id, while tabs 2 and 3 derive a number
						// from the row, e.g. the third row of tab 2 gives 0+2... position 2 gives
						// "4", and the first row of tab 3 gives "5".
						switch (idx) {
						case 1:
							lv1_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
							idString = maps2.get(position).get("id");
							break;
						case 2:
							lv1_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
							idString = (position+2) + "";
							break;
						case 3:
							lv1_layout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
							idString = (position+5) + "";
							break;

						default:
							break;
						}
					}
				    
				    // The row's item is cast to String and becomes the tab label; it is applied
				    // before the popup is dismissed.
				    String text = (String) parent.getAdapter().getItem(position);
					setHeadText(idx,text,idString);
					popupWindow.dismiss();
				}
				
			}
			
		});
		
		//添加PopupWindow的dismiss监听，在dismiss时恢复箭头图标
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		    @Override
		    public void onDismiss() {
		    	
		    	// Resets all three arrows, not just the one that opened the popup, because any
		    	// tab's popup may be closing.
		    	icon1.setImageResource(R.drawable.icon_435);
		    	icon2.setImageResource(R.drawable.icon_435);
		    	icon3.setImageResource(R.drawable.icon_435);
		    	
		    }
		});
		
		popupWindow.setWidth(screenWidth);
		popupWindow.setHeight(screenHeight);
		popupWindow.setContentView(contentView);
		
		popupWindow.setFocusable(true);//设置可以获取焦点
		popupWindow.setOutsideTouchable(true);// 设置可以允许在PopupWindow之外点击
		popupWindow.setBackgroundDrawable(new PaintDrawable());// 解决无法返回键取消
		popupWindow.showAsDropDown(anchor);
	}
	
	
	/**
	 * Stores the picked value, relabels the tabs, then restarts the list from page 1 with the new
	 * filter.
	 */
	private void setHeadText(int idx,String text,String id) {
		
		switch (idx) {
		case 1:
			// Concatenation turns a null id into the text "null", so a missing id is never stored
			// as null here.
			district = id + "";
			quyu.setText(text);
			break;
		case 2:
			// Tabs 2 and 3 both write order and reset the other tab's label, so only one sort
			// choice is shown at a time.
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
		System.out.println(order+"");
			// Clearing and notifying before the request makes the old rows vanish at once instead
			// of mixing with the new first page.
			maps.clear();
			page = 1;
			searchAgentAdapter.notifyDataSetChanged();
			getListData();
		
	}
	
	/**
	 * Must run before showPopupWindow, which sizes the popup from these values; onCreate calls it
	 * right after setContentView.
	 */
	private void initScreenWidth() { 
	    DisplayMetrics dm = new DisplayMetrics();
	    dm = getResources().getDisplayMetrics();
	    screenHeight = dm.heightPixels;
	    screenWidth = dm.widthPixels;
	    Log.v("屏幕宽高", "宽度"+screenWidth+"高度"+screenHeight);  
	}  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncImageLoader = new AsyncImageLoader(this);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		
		type = getIntent().getIntExtra("type", 0);
		price = getIntent().getStringExtra("price");
		// Replaces the empty default; getStringExtra returns null when the extra is absent.
		district = getIntent().getStringExtra("districtid");
		address = getIntent().getStringExtra("address");
		name = getIntent().getStringExtra("name");
		// The layout must be set before findViewById and findViews, which look up views in it.
		setContentView(R.layout.search_agent_list);
		initScreenWidth();
		TextView search_agent_type = (TextView) findViewById(R.id.search_agent_type);
		search_agent_type.setVisibility(View.GONE);
		search_agent_title_rl2 = (RelativeLayout) findViewById(R.id.search_agent_title_rl2);
		search_agent_cancel = (TextView) findViewById(R.id.search_agent_cancel);
		search_agent_cancel.setVisibility(View.GONE);
		search_agent_header_back = (ImageView) findViewById(R.id.search_agent_header_back);
		search_agent_header_back.setClickable(true);
		search_agent_header_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViews();
		LinearLayout ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		// Type 1 leaves the filter bar as the layout defines it; other types show it and load the
		// district options.
		if(type==1){
			
		}else{
			ll_layout.setVisibility(View.VISIBLE);
			// 区域筛选的列表（maps2）取自服务器的行政区
			ApiClient2 districtClient = new ApiClient2();
			districtClient.get_district_list();
			// The request is asynchronous, so a district popup opened before it answers starts
			// with an empty or partial list.
			new HttpUtils().send(HttpMethod.GET, districtClient.url_t, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONArray array = new JSONObject(responseInfo.result).getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", array.getJSONObject(i).getString("id"));
							map.put("name", array.getJSONObject(i).getString("name"));
							maps2.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// The handler is passed in so the adapter's rows can post messages 1 and 2 back to this
		// activity.
		searchAgentAdapter = new SearchAgentAdapter(RecommandAgentActivity2.this, maps, type,handler);
		agentNormalListView.setOnScrollListener(new OnScrollListener() {
			
			int _scrollState = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				System.out.println(scrollState+"--");
				_scrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		agentNormalListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// 点的这一行（减去列表头），与选择按钮一样先记下位置和经纪人 id
					handler.handleMessage(Message.obtain(handler, 2, position - agentNormalListView.getHeaderViewsCount()));
			}
		});
		// Only pull-up paging is enabled; pull-to-refresh stays off.
		agentNormalListView.setPullLoadEnable(true);
		agentNormalListView.setPullRefreshEnable(false);
		agentNormalListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				
				// Paging is switched off until the request finishes so a second pull cannot fetch
				// another page meanwhile; both callbacks switch it back on.
				agentNormalListView.setPullLoadEnable(false);
				page++;
				getListData();
			
			}
		});
		agentNormalListView.setAdapter(searchAgentAdapter);
		// Not focusable, so tapping the search box opens the separate search screen with the same
		// criteria instead of a keyboard.
		search_agent_editText.setFocusable(false);
		search_agent_editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecommandAgentActivity2.this,SearchAgentActivity.class);
				intent.putExtra("price", price);
				intent.putExtra("districtid",district);
				intent.putExtra("address", address);
				intent.putExtra("name", name);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		
		// Hidden until the first successful response sets it visible.
		agentNormalListView.setVisibility(View.GONE);
		getListData();
		
		// The option lists are built in the same synchronous onCreate, so they are ready before
		// any tab can be tapped.
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("name", "颜值");
		maps3.add(map3);
		Map<String, String> map31 = new HashMap<String, String>();
		map31.put("name", "服务");
		maps3.add(map31);
		Map<String, String> map32 = new HashMap<String, String>();
		map32.put("name", "专业性");
		maps3.add(map32);
		
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("name", "已售出");
		maps4.add(map4);
		Map<String, String> map41 = new HashMap<String, String>();
		map41.put("name", "星级");
		maps4.add(map41);
		Map<String, String> map42 = new HashMap<String, String>();
		map42.put("name", "从业经验");
		maps4.add(map42);
	}

	

	
	
	/**
	 * Reads maps at position and brokerid, so message 2 must have set both before this is called.
	 */
	public void dialog_show(){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(RecommandAgentActivity2.this).inflate(R.layout.select_agent_dialog, null);
		dialog = new AlertDialog.Builder(RecommandAgentActivity2.this).create();
		dialog.show();
		// The custom layout replaces the dialog's content after show(), and the views below are
		// looked up in that layout.
		dialog.getWindow().setContentView(layout);
		Button positiveButton =   (Button) layout.findViewById(R.id.dialog_positive_button);
		mRoundProgressBar_portrait = (RoundProgressBar) layout.findViewById(R.id.roundProgressBar_portrait);
		agent_star = (ImageView) layout.findViewById(R.id.agent_star);
		round_agent_portrait = (ImageView) layout.findViewById(R.id.round_agent_portrait);
		new Thread() {	
			public void run() {
				// Loaded on a background thread because fetching the portrait is network I/O;
				// "img" is only present when the server sent it.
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
		
		dialog_text_star = (TextView) layout.findViewById(R.id.dialog_text_star);
		TextView dialog_agent_name = (TextView) layout.findViewById(R.id.dialog_agent_name);
		// Each step of level adds 40 to the target, e.g. level 3 gives 120; a level outside 1 to 9
		// keeps starProgress from the previous dialog and leaves the star image unchanged.
		int starLevel = (Integer)maps.get(position).get("level");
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
		// 每个对话框的线程用自己的进度、目标和进度条，重开对话框时不与上一个线程相争
		final RoundProgressBar bar = mRoundProgressBar_portrait;
		final int target = starProgress;
		new Thread(new Runnable() {//启动新线程，完成异步处理。 
            @Override 
            public void run() {              
                int progress = 0;
                // Adds 10 every 100 ms and sets the value before the check, so a target of 40 sets
                // 10, 20, 30, 40 and 50 over about half a second.
                while (progress <= target) {
                	progress += 10;
                	 bar.setProgress(progress);
                     try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
                }
            } 
		}).start();
		
		dialog_agent_name.setText((String)maps.get(position).get("name"));
		
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//选经纪人
				//请求成功后进入提示界面
				ApiClient2 apiClient2 = new ApiClient2();
				HttpUtils httpUtils = new HttpUtils();
				// Both branches send a user who has no stored user id to the login screen instead
				// of posting.
				if(type==1){//用户发布
					if(appConfig.get("userid")==null){
						startActivity(new Intent(RecommandAgentActivity2.this,LoginActivity.class));
					}else{
						// Submits the house with the criteria received from the intent and the
						// district currently chosen, tied to the broker picked from the list.
						apiClient2.post_user_house(appConfig.get("userid"), price, district, address, name, "0", "1", brokerid);
						httpUtils.send(HttpMethod.POST, apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {
	
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
	
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(responseInfo.result);
									System.out.println(responseInfo.result);
									if(jsonObject.getInt("error")==0){
										jsonObject.getString("result");
										Intent intent = new Intent(RecommandAgentActivity2.this,SuccessSubmitHouseResourcesActivity.class);
										// Broker name and phone are read from the row at position
										// when the reply arrives, so the success text describes
										// the broker that was chosen.
										String msg ="恭喜您房屋提交成功！\n"+"您的专属经纪人："+(String)maps.get(position).get("name")+"\n电话："+(String)maps.get(position).get("tel")+"\nTa将在15分钟内与您联系。\n若超时未联系，您可以主动跟经纪人联系\n"+"或拨打客服中心电话4000000000。\n您也可以在“我的房源”中更换经纪人。";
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
				}else{//收藏
					if(appConfig.get("userid")==null){
						startActivity(new Intent(RecommandAgentActivity2.this,LoginActivity.class));
					}else{
						// brokerid was set by handler message 2, which both the row's choose
						// button and a plain row tap send.
						apiClient2.post_user_favorite_broker(appConfig.get("userid"), brokerid);
						System.out.println("brokerid"+brokerid);
						httpUtils.send(HttpMethod.POST, apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {
	
							@Override
							public void onFailure(HttpException error, String msg) {
								dialog.dismiss();
							}
	
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Dismissed on both success and failure, so the dialog closes
								// whatever the server answers.
								dialog.dismiss();
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(responseInfo.result);
									System.out.println(responseInfo.result);
									if(jsonObject.getInt("error")==0){
										
										UIHelper.ToastMessage(getApplicationContext(), "收藏经纪人成功！");
										Intent intent = new Intent(RecommandAgentActivity2.this,SuccessSubmitBrokerActivity.class);
										String msg ="恭喜您，选择经纪人成功！\n"+"您的专属经纪人："+(String)maps.get(position).get("name")+"\n电话："+(String)maps.get(position).get("tel")+"\nTa将在15分钟内与您联系。\n若超时未联系，您可以主动跟经纪人联系\n"+"或拨打客服中心电话4000000000。";
										intent.putExtra("success_tip", msg);
										startActivity(intent);
										
										// Marks the row as favourite locally so the list reflects
										// it without fetching again.
										Map<String, Object> map = maps.get(position);
										map.put("favorite", 1);
										maps.set(position,map); 
										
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
		
		Button negativeButton =   (Button) layout.findViewById(R.id.dialog_negative_button);
		negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Requests one page of 10 brokers for the current district and page and appends the results to
	 * maps; order is not among the values sent.
	 */
	public void getListData() {
		
		apiClient2 = new ApiClient2();
		apiClient2.get_recommend_broker(district, address, "10", page + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.GET, apiClient2.url_t, new RequestCallBack<String>() {
			
			// Belongs to this callback object; since each call creates a new callback, each
			// request adds its own progress overlay, which onSuccess or onFailure hides again.
			View view;

			// 加载开始执行
			@Override
			public void onStart() {
				super.onStart();
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				params.topMargin = 0;
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				if(view == null){
					view = LayoutInflater.from(RecommandAgentActivity2.this).inflate(R.layout.myprogressbar, null);
					RecommandAgentActivity2.this.addContentView(view, params);
				
				}
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
				agentNormalListView.stopLoadMore();
				agentNormalListView.stopRefresh();
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				agentNormalListView.setPullLoadEnable(true);
				// 这一页没取到，下次上拉仍取这一页
				if (page > 1) {
					page--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				agentNormalListView.setPullLoadEnable(true);
				System.out.println(responseInfo.result);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				agentNormalListView.stopLoadMore();
				agentNormalListView.stopRefresh();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					// A nonzero error code leaves the list unchanged with no message.
					if(jsonObject.getInt("error")==0){
						JSONArray array = jsonObject.getJSONArray("result");
						String ids = new String();
						// Only a non-empty first page jumps to the top; later pages keep the
						// scroll position.
						if (array.length() > 0 && page == 1) {
							agentNormalListView.setSelection(0);// 滚动到第一行
						}
						for(int i = 0; i < array.length(); i ++){
							// getString and getInt throw JSONException for a missing field, which
							// ends the loop; rows added before it stay in maps.
							JSONObject broker = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String , Object>();
							map.put("id", broker.getString("id"));
							ids += broker.getString("id")+",";
							map.put("name", broker.getString("name"));//经纪人名称
							map.put("impression", broker.getString("impression"));//颜值
							map.put("profession", broker.getString("profession"));//专业性
							map.put("service", broker.getString("service"));//服务
							map.put("solds", broker.getString("solds"));//已售出
							map.put("label1", "很好");
							// Stored as an Integer because dialog_show casts it to Integer to pick
							// the star level.
							map.put("level", broker.getInt("level"));//星级
							if(broker.has("img")){
								map.put("img", broker.getString("img"));//头像
							}
							map.put("tel", broker.getString("tel"));//电话
							// optInt and optString give 0 or an empty string when the key is
							// missing, so these fields never stop a row from being added.
							map.put("favorite", broker.optInt("favorite"));
							map.put("team", broker.optString("team"));
							map.put("url", broker.optString("url"));
							map.put("role", broker.optInt("role"));
							
							maps.add(map);
						}
						searchAgentAdapter.notifyDataSetChanged();
						agentNormalListView.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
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

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {
		
	}

	/**
	 * Created on the main thread with the activity, so messages it receives from the adapter run
	 * on the UI thread; the row tap listener calls handleMessage directly.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://查看详情
				Intent intent = new Intent(RecommandAgentActivity2.this,BrowserActivity.class);
				// Message 1 opens the detail page for result with request code 3, passing the
				// favourite state as a string so the result can report a change.
				position = (Integer) msg.obj;
				intent.putExtra("url", (String)maps.get(position).get("url"));
				intent.putExtra("type", 5);
				intent.putExtra("favorite_broker_state", ""+(Integer)maps.get(position).get("favorite"));
				startActivityForResult(intent, 3);
				break;
			case 2://收藏
				position = (Integer) msg.obj;
				// The id is kept in brokerid because the dialog's confirm button posts it after
				// the user agrees.
				brokerid = (String)maps.get(position).get("id");
				dialog_show();
				break;

			default:
				break;
				
				
			}
		}
	};

	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

}
