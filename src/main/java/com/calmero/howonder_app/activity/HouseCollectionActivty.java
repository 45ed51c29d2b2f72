/*
 * Shows one of the signed-in user's house lists, chosen by the integer "type" extra: 1 favorites,
 * 2 shielded, 3 visited, 4 reservations, 8 awaiting comment. onCreate binds the views, picks an
 * adapter and click handlers for that type, and then calls getData. getData clears the shared
 * list, has ApiClient2 build a request url, sends a GET through xUtils HttpUtils, fills the list
 * from the JSON reply and notifies the adapter. Both inner adapters read that same list field, so
 * the row position in each click handler indexes it. For favorites and shielded houses, the tab
 * field picks a category, and a long press offers a delete that is sent as a POST.
 */
package com.calmero.howonder_app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.adapter.FilterAdapter;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.AsyncImageLoader;
import com.calmero.howonder_app.util.ImageCallback;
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
 * Implements OnClickListener only for the three category tabs; the header buttons and the list
 * rows use their own anonymous listeners.
 */
public class HouseCollectionActivty extends Activity implements View.OnClickListener{
	
	/**长按的列表项位置*/
	int position_t;
	SimpleAdapter adapter=null;
	/**存放房子详情的*/
	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	/*** 预约的房子的详情adapter */
	House_collection_adapter adapter1;
	/*** 收藏、屏蔽、看过和待评价的房子的详情adapter */
	House_collection_adapter2 adapter2;
	/**类型：1收藏，2屏蔽，3看过，4预约，8待评价*/
	int type=0;
	/**
	 * Source of the stored "userid" that getData, the delete dialog and the comment screen extras
	 * read.
	 */
	AppConfig  appConfig;
	/**
	 * One shared request builder: each get_* or delete_* call leaves its url in url_t (and, for
	 * deletes, its params in params_t), so those fields describe whichever call ran last.
	 */
	ApiClient2 client=new ApiClient2();
	/**收藏和屏蔽的房子的类别：1二手房，2新房，3租赁*/
	int tab=1;
	/**显示加载中或无数据的提示*/
	TextView house_collection_tv;
	/**最近一次列表请求的序号，较早请求的回复不再使用*/
	int load_t;
	
	
	//悬浮层上的tp，二手房，新房和租赁
	TextView ershoufang_item,xinfang_item,zulin_item;
	/**
	 * The _line views underline the selected tab; onClick makes all three INVISIBLE rather than
	 * GONE, so the header keeps its layout, and then shows one.
	 */
	TextView ershoufang_item_line,xinfang_item_line,zulin_item_line;
	/**
	 * Click targets for the tabs: the whole RelativeLayout, not only the text, routes to onClick.
	 */
	RelativeLayout ershoufang_item_rl,xinfang_item_rl,zulin_item_rl;
	//页面上方的筛选和完成
	TextView header_submit;
	//顶部返回和文字显示
	ImageView header_back;
	TextView header_text;
	//整体内容区域，包括补充筛选区域或者完成以后的listview区域
	LinearLayout house_collection;
	/**
	 * The header buttons toggle house_collection_ll and house_collection_filter as a pair: one
	 * VISIBLE, the other GONE.
	 */
	LinearLayout house_collection_ll;
	//补充筛选区域
	ExpandableListView house_collection_filter;
	//完成的listview区域
	ListView house_collection_listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before any request so that getData can read "userid".
		appConfig =AppConfig.getAppConfig(getApplicationContext());
		setContentView(R.layout.house_collection);
		house_collection_tv = (TextView) findViewById(R.id.house_collection_tv);
		// Visible from the start so the wait text set by getData shows while the list is hidden.
		house_collection_tv.setVisibility(View.VISIBLE);
		Intent intent = this.getIntent();
		// The type chooses both the setup switch below and the request branch in getData; an
		// absent extra gives 0.
		type = intent.getIntExtra("type", 0);
		
		//悬浮层上的tp，二手房，新房和租赁
		
		xinfang_item_rl =(RelativeLayout) findViewById(R.id.xinfang_item_rl);
		ershoufang_item_rl =(RelativeLayout) findViewById(R.id.ershoufang_item_rl);
		zulin_item_rl =(RelativeLayout) findViewById(R.id.zulin_item_rl);
		
		xinfang_item =(TextView) findViewById(R.id.xinfang_item);
		ershoufang_item =(TextView) findViewById(R.id.ershoufang_item);
		zulin_item =(TextView) findViewById(R.id.zulin_item);
		
		xinfang_item_line =(TextView) findViewById(R.id.xinfang_item_line);
		ershoufang_item_line =(TextView) findViewById(R.id.ershoufang_item_line);
		zulin_item_line =(TextView) findViewById(R.id.zulin_item_line);
		
		xinfang_item_rl.setOnClickListener(this);
		ershoufang_item_rl.setOnClickListener(this);
		zulin_item_rl.setOnClickListener(this);
		
		// Category 1 starts highlighted, matching the tab field's initial value 1 and the
		// getData(1) call at the end of onCreate.
		ershoufang_item.setTextColor(getResources().getColor(R.color.footer_select_red));
		ershoufang_item_line.setVisibility(View.VISIBLE);
		//整体内容区域，包括补充筛选区域或者完成以后的listview区域
		house_collection = (LinearLayout) findViewById(R.id.house_collection);
		house_collection_ll = (LinearLayout) findViewById(R.id.house_collection_ll);
		//完成的listview区域
		house_collection_listview =(ListView) findViewById(R.id.house_collection_listview);
		// Stays hidden until a reply with rows arrives; getData makes it visible again.
		house_collection_listview.setVisibility(View.GONE);
		//补充筛选的列表
		house_collection_filter = (ExpandableListView) findViewById(R.id.house_collection_filter);
		house_collection_filter.setGroupIndicator(null);//去除系统自带的指示器
		FilterAdapter filterAdapter = new FilterAdapter(this);
		house_collection_filter.setAdapter(filterAdapter);
		
		// Read before any group is expanded, when the visible item count equals the group count,
		// so the loop expands each group once.
		int groupCount = house_collection_filter.getCount();
		for(int i=0;i<groupCount;i++)
			house_collection_filter.expandGroup(i);//默认展开组
		
		//顶部的返回按钮
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setClickable(true);
		header_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 如果是在补充筛选区域，点击返回的时候显示listview
				if(house_collection_filter.getVisibility() == View.VISIBLE)
				{
					house_collection_filter.setVisibility(View.GONE);
					house_collection_ll.setVisibility(View.VISIBLE);
				}
				else
				finish();
			}
		});

		//顶部的文字显示
		header_text = (TextView) findViewById(R.id.header_text);
		//顶部的筛选和完成按钮
		header_submit = (TextView) findViewById(R.id.header_submit);
		header_submit.setClickable(true);
		//顶部的筛选和完成按钮事件处理
		header_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After each press one of the two areas is VISIBLE and the other GONE, whichever
				// way it flips.
				if(house_collection_ll.getVisibility() == View.VISIBLE)
				{
					house_collection_ll.setVisibility(View.GONE);
					house_collection_filter.setVisibility(View.VISIBLE);
				}
				else
				{
					house_collection_ll.setVisibility(View.VISIBLE);
					house_collection_filter.setVisibility(View.GONE);
				}				
			}
		});
		
		// Types 1 and 2 share adapter2 and differ only in the title, the extra passed to the
		// browser and the delete call in dialog(); types 3, 4 and 8 hide the filter button and
		// house_collection.
		switch (type) {
		//根据类型在不同的listview上加载数据适配器
		//收藏的房子和屏蔽的房子其实是差不多的,只是参数有所不同
		case 1:
			header_text.setText("收藏的房子");
			adapter2 = new House_collection_adapter2(this);
			house_collection_listview.setAdapter(adapter2);
			//单击收藏房子XIANGE响应事件
			house_collection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//intent跳转并携带参数
					Intent intent =new Intent();
					intent.setClass(HouseCollectionActivty.this, BrowserActivity.class);
					//value is the url
					intent.putExtra("url", (String)list.get(position).get("url"));
					String title = null;
					// The page title follows the current category tab; any other tab value leaves
					// it null.
					switch (tab) {
					case 1:
						title = "二手房详情";
						break;
					case 2:
						title = "新房详情";
						break;
					case 3:
						title = "租赁详情";
						break;
					default:
						break;
					}
					intent.putExtra("title", title);
					intent.putExtra("type", 2);
					intent.putExtra("favorite", "1");
					startActivity(intent);
				}
			});
			//长按收藏房子XIANGE响应事件
			house_collection_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Remembered for dialog(), whose confirm button reads the row "id" at this
					// position.
					position_t = position;
					dialog();
					/**return true  不会再触发点击事件，长按执行后返回false则会出发点击事件 */
					return true;
				}

			});
			break;
		case 2:

			header_text.setText("屏蔽的房子");
			adapter2 = new House_collection_adapter2(this);
			house_collection_listview.setAdapter(adapter2);
			//单击屏蔽的房子的XIANGE响应事件
			house_collection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent =new Intent();
					intent.setClass(HouseCollectionActivty.this, BrowserActivity.class);
					intent.putExtra("url", (String)list.get(position).get("url"));
					String title = null;
					switch (tab) {
					case 1:
						title = "二手房详情";
						break;
					case 2:
						title = "新房详情";
						break;
					case 3:
						title = "租赁详情";
						break;
					default:
						break;
					}
					intent.putExtra("title", title);
					intent.putExtra("type", 2);
					// Same as the favorite click, except that this flag takes the place of
					// "favorite".
					intent.putExtra("shield_house_state", "1");
					startActivity(intent);
				}
			});
			//长按屏蔽房子XIANGE响应事件
			house_collection_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					position_t = position;
					dialog();
					return true;
				}

			});
			break;
		case 3:
			// Visited houses get no filter panel, so the header button and the content area are
			// hidden.
			header_submit.setVisibility(View.GONE);
			house_collection.setVisibility(View.GONE);
			header_text.setText("看过的房子");
			adapter2 = new House_collection_adapter2(this);
			house_collection_listview.setAdapter(adapter2);
			house_collection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// visithouse is the visit record id and houseStr the house JSON text; both are
					// filled by the type 3/8 branch of getData.
					Intent intent = new Intent(HouseCollectionActivty.this,CommentActivity.class);
					intent.putExtra("userid", appConfig.get("userid"));
					intent.putExtra("visithouse", (String)list.get(position).get("visithouse"));
					intent.putExtra("houseStr", (String)list.get(position).get("houseStr"));
					intent.putExtra("type", type);
					// Request code 5 lets onActivityResult reload the list when the comment screen
					// returns result 5.
					startActivityForResult(intent, 5);
				}
			});
			break;
		case 4:
			// Only the reservation list shows this extra header block.
			findViewById(R.id.looked_header_ll).setVisibility(View.VISIBLE);
			header_submit.setVisibility(View.GONE);
			house_collection.setVisibility(View.GONE);
			header_text.setText("预约的房子");
			// Reservations use House_collection_adapter, which picks a row layout per status; the
			// type 4 branch of getData notifies adapter1.
			adapter1 = new House_collection_adapter(this);
			house_collection_listview.setAdapter(adapter1);
			house_collection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(HouseCollectionActivty.this , HouseCollectionDetailActivty.class);
					intent.putExtra("type", type);
					intent.putExtra("houseid", (String)list.get(position).get("houseid"));
					intent.putExtra("reserveid", (String)list.get(position).get("reserveid"));
					// status is stored as an Integer, so +"" sends it as a string; for example, 2
					// becomes "2".
					intent.putExtra("status", list.get(position).get("status")+"");
					startActivityForResult(intent, 5);
				}
			});
			break;
		case 8:
			header_submit.setVisibility(View.GONE);
			house_collection.setVisibility(View.GONE);
			header_text.setText("待评价");
			adapter2 = new House_collection_adapter2(this);
			house_collection_listview.setAdapter(adapter2);
			house_collection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(HouseCollectionActivty.this,CommentActivity.class);
					intent.putExtra("userid", appConfig.get("userid"));
					intent.putExtra("visithouse", (String)list.get(position).get("visithouse"));
					intent.putExtra("houseStr", (String)list.get(position).get("houseStr"));
					intent.putExtra("type", type);
					// Unlike type 3, this starts the comment screen without a request code, so
					// coming back does not reload the list.
					startActivity(intent);
				}
			});
			break;
		}
		
		// First load, with category 1.
		getData(1);
	}
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 5: the request code comes from the type 3 and type 4 row clicks, the
		// result code from the opened screen. The reload passes category 1 to getData.
		if(requestCode == 5 && resultCode ==5){
			getData(1);
		}
	}

	/**
	 * Asks whether to delete the long-pressed row at position_t. Only types 1 and 2 register a
	 * long press. On confirm, the row's "id", the user id and the current tab go to the matching
	 * delete_* call.
	 */
	protected void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
		 new android.content.DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 switch (type) {
				case 1:
					// The delete_* call fills client.url_t and params_t, and the POST below sends
					// them. That is why it must run before httpUtils.send.
					client.delete_user_favorite_house(appConfig.get("userid"), (String)list.get(position_t).get("id"),tab+"");
					break;
				case 2:
					client.delete_user_shield_house(appConfig.get("userid"), (String)list.get(position_t).get("id"),tab+"");
					break;
				default:
					break;
				}
		    	// A fresh HttpUtils per request; client.params_t carries the delete parameters set
		    	// just above.
		    	HttpUtils httpUtils  = new HttpUtils();
		    	httpUtils.send(HttpRequest.HttpMethod.POST, client.url_t, client.params_t, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog is dismissed and a toast reports the network
						// error; the screen stays open.
						dialog.dismiss();
						UIHelper.ToastMessage(HouseCollectionActivty.this, "网络连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							System.out.println(responseInfo.result);
							// The reply is only parsed to check that it is JSON; none of its
							// fields are read. A JSONException skips the dismiss and finish below.
							new JSONObject(responseInfo.result);
			            	dialog.dismiss();
							// A successful delete ends this activity instead of reloading the
							// list.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		    	});
		     }
		 });
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.dismiss();
		     }
		 });
		builder.create().show();
	}
	
	/**
	 * Loads the list for the current type. The parameter tab shadows the field, and only the
	 * favorite and shielded requests send it. Each call clears the list, bumps load_t and keeps
	 * its own number in load. Example: calls A then B get load 1 and 2 and leave load_t at 2, so
	 * A's late reply compares 1 with 2 and is ignored by the callbacks that check.
	 */
	private void getData(int tab) {
		list.clear();
		final int load = ++load_t;
		String userid = appConfig.get("userid");
		HttpUtils httpUtils  = new HttpUtils();
		// The "please wait" text stays visible until a reply with error 0 is parsed. A failed
		// request replaces it with the network error; a nonzero error or a JSONException leave it
		// showing.
		house_collection_tv.setText("请稍等！");
		// Hides the list while loading; a successful reply with rows shows it again.
		house_collection_listview.setVisibility(View.GONE);
		house_collection_tv.setVisibility(View.VISIBLE);
		// Each client.get_* call sets client.url_t, which the GET below reads. This switch must
		// therefore run before send.
		switch (type) {
		case 8:
			client.get_user_comment_house(userid);
			break;
		case 1:
			client.get_user_favorite_house(userid,tab+"");
			break;
		case 4:
			client.get_user_reserve_house(userid);
			break;
		case 2:
			client.get_user_shield_house(userid,tab+"");
			break;
		case 3:
			client.get_user_visit_house(userid);
			break;
		default:
			break;
		}
		// The reply shapes differ. Reservations come as an object of status groups, visited and
		// to-be-commented houses as an array of visit records with a nested house, and the rest as
		// a flat array of houses. Each shape therefore has its own callback.
		if(type==4){
			httpUtils.send(HttpRequest.HttpMethod.GET, client.url_t, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// Only the newest request may overwrite the status text.
					if(load==load_t)
						house_collection_tv.setText("网络连接失败");
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						System.err.println(responseInfo.result);
						JSONObject obj = new JSONObject(responseInfo.result);
						if(obj.getInt("error")==0){
							// Cleared again before filling, so that two replies reaching this
							// callback do not stack their rows in the list.
							list.clear();
							//结果按预约状态分组，键为1到3
							for (int i = 1; i < 4; i++) {
								// A missing "result" or group key makes getJSON* throw, so parsing
								// stops at the catch with the wait text still showing.
								JSONObject resultObj = obj.getJSONObject("result");
								
								JSONArray resultObjArray = resultObj.getJSONArray(i+"");
								if(resultObjArray.length()>0){
									JSONObject reserveObj;
									JSONObject houseObj;
									for (int j = 0; j < resultObjArray.length(); j++) {
										reserveObj = resultObjArray.optJSONObject(j);
										String address = reserveObj.optString("address");
										String reserveid = reserveObj.optString("id");
										reserveObj.optString("status");
										houseObj = reserveObj.getJSONObject("house");
										String houseid = houseObj.optString("id");
										String img = houseObj.optString("img");
										String project = houseObj.optString("project");
										// Units are appended as text: a price "120" becomes
										// "120万", an area "89" becomes "89m²" and a unit price
										// "13000" becomes "13000元/平".
										String price = houseObj.optString("price")+"万";
										String district = houseObj.optString("district");
										String street = houseObj.optString("street");
										String housingType = houseObj.optString("housingType");
										String buildingArea = houseObj.optString("buildingArea")+"m²";
										String towards = houseObj.optString("towards");
										String unitPrice = houseObj.optString("unitPrice")+"元/平";
										
										Map<String, Object> houseMap = new HashMap<String, Object>();
										// time_show joins year, date and week with no separator
										// and puts one space before the time.
										houseMap.put("time_show", reserveObj.optString("year")+reserveObj.optString("date")+reserveObj.optString("week")+" "+reserveObj.optString("time"));
										houseMap.put("address", address);
										// status is the group key i, stored as an Integer.
										// House_collection_adapter reads it to choose the row
										// layout: 1 gets the short layout, and 2 and 3 get a
										// marker image.
										houseMap.put("status", i);
										houseMap.put("houseid", houseid);
										houseMap.put("reserveid", reserveid);
										houseMap.put("img", img);
										houseMap.put("project", project);
										houseMap.put("price", price);
										houseMap.put("district", district);
										houseMap.put("street", street);
										houseMap.put("housingType", housingType);
										houseMap.put("buildingArea", buildingArea);
										houseMap.put("towards", towards);
										houseMap.put("unitPrice", unitPrice);
										list.add(houseMap);
									}
								}
							}
							
							// The list is shown only when at least one reservation was parsed;
							// otherwise the no-data text is shown.
							if(list.size()>0){
								house_collection_listview.setVisibility(View.VISIBLE);
								house_collection_tv.setVisibility(View.GONE);
							}else{
								house_collection_listview.setVisibility(View.GONE);
								house_collection_tv.setVisibility(View.VISIBLE);
								house_collection_tv.setText("无数据！");
							}
							adapter1.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else if(type==8||type==3){
			httpUtils.send(HttpRequest.HttpMethod.GET, client.url_t, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					if(load==load_t)
						house_collection_tv.setText("网络连接失败");
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// Replies to an older getData call are dropped before they touch the list.
						if(load!=load_t)
							return;
						System.err.println(responseInfo.result);
						JSONObject obj = new JSONObject(responseInfo.result);
						if(obj.getInt("error")==0){
							JSONArray resultArray = obj.getJSONArray("result");
							// An empty array shows the no-data text and returns early. The notify
							// still runs so that the adapter sees the list getData cleared.
							if(resultArray.length()==0){
								house_collection_listview.setVisibility(View.GONE);
								house_collection_tv.setVisibility(View.VISIBLE);
								house_collection_tv.setText("无数据！");
								adapter2.notifyDataSetChanged();
								return;
							}
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject  visitObj = resultArray.getJSONObject(i);
								// visithouse is the visit record's own id, kept apart from
								// houseid, the id of the nested house.
								String visithouse = visitObj.optString("id");
								JSONObject houseObj = visitObj.getJSONObject("house");
								// The whole house object is kept as JSON text so the row click can
								// hand it to CommentActivity.
								String houseStr = houseObj.toString();
								
								String houseid = houseObj.optString("id");
								String img = houseObj.optString("img");
								String project = houseObj.optString("project");
								String price = houseObj.optString("price")+"万";
								String district = houseObj.optString("district");
								String street = houseObj.optString("street");
								String housingType = houseObj.optString("housingType");
								String buildingArea = houseObj.optString("buildingArea")+"m²";
								String towards = houseObj.optString("towards");
								String unitPrice = houseObj.optString("unitPrice")+"元/平";
								
								Map<String, Object> houseMap = new HashMap<String, Object>();
								houseMap.put("time_show", visitObj.optString("year")+visitObj.optString("date")+visitObj.optString("week")+" "+visitObj.optString("time"));
								houseMap.put("houseid", houseid);
								houseMap.put("visithouse", visithouse);
								houseMap.put("img", img);
								houseMap.put("project", project);
								houseMap.put("price", price);
								houseMap.put("district", district);
								houseMap.put("street", street);
								houseMap.put("housingType", housingType);
								houseMap.put("buildingArea", buildingArea);
								houseMap.put("towards", towards);
								houseMap.put("unitPrice", unitPrice);
								houseMap.put("houseStr", houseStr);
									
								list.add(houseMap);
							}
							if(list.size()>0){
								house_collection_listview.setVisibility(View.VISIBLE);
								house_collection_tv.setVisibility(View.GONE);
							}else{
								house_collection_listview.setVisibility(View.GONE);
								house_collection_tv.setVisibility(View.VISIBLE);
								house_collection_tv.setText("无数据！");
							}
							adapter2.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			// Favorites, shielded houses and any other type land here. Items are house objects at
			// the top level, with "url" for the browser and "id" for deletion, and no time fields.
			httpUtils.send(HttpRequest.HttpMethod.GET, client.url_t, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					if(load==load_t)
						house_collection_tv.setText("网络连接失败");
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if(load!=load_t)
							return;
						System.err.println(responseInfo.result);
						JSONObject obj = new JSONObject(responseInfo.result);
						if(obj.getInt("error")==0){
							JSONArray resultArray = obj.getJSONArray("result");
							if(resultArray.length()==0){
								house_collection_listview.setVisibility(View.GONE);
								house_collection_tv.setVisibility(View.VISIBLE);
								house_collection_tv.setText("无数据！");
								adapter2.notifyDataSetChanged();
								return;
							}
							for (int i = 0; i < resultArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject  houseObj = resultArray.getJSONObject(i);
								// This id is what dialog() sends to delete the row.
								String id = houseObj.optString("id");
								String project = houseObj.optString("project");
								String img = houseObj.optString("img");
								String price = houseObj.optString("price")+"万";
								String district = houseObj.optString("district");
								String street = houseObj.optString("street");
								String housingType = houseObj.optString("housingType");
								String buildingArea = houseObj.optString("buildingArea")+"m²";
								String towards = houseObj.optString("towards");
								String url = houseObj.optString("url");
								map.put("id", id);
								map.put("img", img);
								map.put("project", project);
								map.put("price", price);
								map.put("district", district);
								map.put("street", street);
								map.put("housingType", housingType);
								map.put("buildingArea", buildingArea);
								map.put("towards", towards);
								map.put("url", url);
								list.add(map);
							}
							if(list.size()>0){
								house_collection_listview.setVisibility(View.VISIBLE);
								house_collection_tv.setVisibility(View.GONE);
							}else{
								house_collection_listview.setVisibility(View.GONE);
								house_collection_tv.setVisibility(View.VISIBLE);
								house_collection_tv.setText("无数据！");
							}
							adapter2.notifyDataSetChanged();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}
	/**
	 * First sets all three tabs to gray with a hidden underline, then highlights the clicked one
	 * and stores its number (1, 2 or 3) in tab before reloading. Only the three tab layouts
	 * register this listener.
	 */
	@Override
	public void onClick(View v) {
		//悬浮层上的tp，二手房，新房和租赁
		ershoufang_item.setTextColor(getResources().getColor(R.color.footer_gray));
		ershoufang_item_line.setVisibility(View.INVISIBLE);
		
		xinfang_item.setTextColor(getResources().getColor(R.color.footer_gray));
		xinfang_item_line.setVisibility(View.INVISIBLE);
		
		zulin_item.setTextColor(getResources().getColor(R.color.footer_gray));
		zulin_item_line.setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		case R.id.ershoufang_item_rl:
			ershoufang_item.setTextColor(getResources().getColor(R.color.footer_select_red));
			ershoufang_item_line.setVisibility(View.VISIBLE);
			tab=1;
			break;
		case R.id.xinfang_item_rl:
			xinfang_item.setTextColor(getResources().getColor(R.color.footer_select_red));
			xinfang_item_line.setVisibility(View.VISIBLE);
			tab=2;
			break;
		case R.id.zulin_item_rl:
			zulin_item.setTextColor(getResources().getColor(R.color.footer_select_red));
			zulin_item_line.setVisibility(View.VISIBLE);
			tab=3;
			break;
		}
		// Reloads for every type; the tab value changes only the favorite and shielded requests.
		getData(tab);
	}

	/**
	 * Row adapter for types 1, 2, 3 and 8 over the shared list; it reuses row views through the
	 * ViewHolder kept in each view's tag.
	 */
	class House_collection_adapter2 extends BaseAdapter{

		Context context;
		AsyncImageLoader asyncImageLoader ;
		public House_collection_adapter2(Context context) {
			this.asyncImageLoader = new AsyncImageLoader(context);
			this.context = context;
			// Replaces the loader built two lines above, so the loader kept uses the application
			// context.
			this.asyncImageLoader= new AsyncImageLoader(getApplicationContext());
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the row map; the click handlers read list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View lookups run once per newly inflated row; a recycled row gets its holder back
			// from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.house_comment_item, null);
				holder.house_look_time = (TextView) convertView.findViewById(R.id.house_look_time);
				holder.spread_image = (ImageView) convertView.findViewById(R.id.spread_image);
				holder.plateform_tip = (TextView) convertView.findViewById(R.id.plateform_tip);
				holder.action_tip = (TextView) convertView.findViewById(R.id.action_tip);
				holder.action_content = (TextView) convertView.findViewById(R.id.action_content);
				holder.action_content_2 = (TextView) convertView.findViewById(R.id.action_content_2);
				holder.action_tip_1 = (TextView) convertView.findViewById(R.id.action_tip_1);
				holder.action_tip_2 = (TextView) convertView.findViewById(R.id.action_tip_2);
				holder.action_tip_3 = (TextView) convertView.findViewById(R.id.action_tip_3);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Map<String, Object> map = list.get(position);
			final ImageView imageView = holder.spread_image;
			// The image is fetched off the main thread, and the result is posted back to the
			// ImageView, since views can only be touched on the main thread. The tag marks the row
			// the view now shows, so a late image of a recycled row is dropped.
			imageView.setTag(map);
			// A new thread starts on every getView call, including each rebind of a recycled row,
			// so scrolling starts one download per row shown.
			new Thread(){
				public void run() {
					final Bitmap bitmap = asyncImageLoader.loadImageFromUrl((String)map.get("img"));
					//视图只能在主线程更新
					imageView.post(new Runnable() {
						@Override
						public void run() {
							if(imageView.getTag()==map)
								imageView.setImageBitmap(bitmap);
						}
					});
				};
			}.start();
			holder.house_look_time.setText((String)map.get("time_show"));
			// 收藏、屏蔽的房子没有时间：不留空行
			convertView.findViewById(R.id.house_time_rl).setVisibility(map.get("time_show") == null ? View.GONE : View.VISIBLE);
			holder.plateform_tip.setText((String)map.get("project"));
			holder.action_tip.setText((String)map.get("price"));
			holder.action_content.setText((String)map.get("district"));
			holder.action_content_2.setText((String)map.get("street"));
			holder.action_tip_1.setText((String)map.get("housingType"));
			holder.action_tip_2.setText((String)map.get("buildingArea"));
			holder.action_tip_3.setText((String)map.get("towards"));
			return convertView;
		}
		
	}
	
	
	/**
	 * A single holder shape serves both adapters: adapter2 fills the list-row fields, while
	 * House_collection_adapter also uses address, house_look_state and unitprice, depending on
	 * status.
	 */
	class ViewHolder{
		/**
		 * 预约待确认房子的地址
		 */
		TextView address;
		
		TextView house_look_time;
		TextView plateform_tip;
		TextView action_tip;
		TextView action_content4;
		TextView action_content5;

		ImageView house_look_state;
		ImageView spread_image;
		TextView action_content;
		TextView action_content_2;
		TextView action_tip_1;
		TextView action_tip_2;
		TextView action_tip_3;
		TextView unitprice;
	}
	
	/**
	 * Reservation row adapter. It inflates a new row on every call and never reuses convertView,
	 * since the layout depends on each row's status.
	 */
	class House_collection_adapter extends BaseAdapter{
		Context context;
		AsyncImageLoader asyncImageLoader ;
		public House_collection_adapter(Context context) {
			this.context = context;
			asyncImageLoader = new AsyncImageLoader(context);
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View contentView = null;
			final ViewHolder holder = new ViewHolder();
			// Status 1 uses house_looked_item_2, which holds only address, time, project and
			// price. A null or any other status uses the full layout. The cast unboxes the Integer
			// stored by getData.
			if(list.get(position).get("status")!=null&&(int)(list.get(position).get("status")) == 1){
				contentView = LayoutInflater.from(context).inflate(R.layout.house_looked_item_2, null);
				holder.address =(TextView) contentView.findViewById(R.id.house_look_address);
				holder.plateform_tip = (TextView) contentView.findViewById(R.id.house_look_address_detail);
				holder.house_look_time =(TextView) contentView.findViewById(R.id.house_look_time);
				holder.action_tip = (TextView) contentView.findViewById(R.id.house_look_price);
			}else{
				contentView = LayoutInflater.from(context).inflate(R.layout.house_looked_item, null);
				holder.house_look_state =(ImageView) contentView.findViewById(R.id.house_look_state);
				holder.house_look_time =(TextView) contentView.findViewById(R.id.house_look_time);
				holder.spread_image = (ImageView) contentView.findViewById(R.id.spread_image);
				holder.plateform_tip =(TextView) contentView.findViewById(R.id.plateform_tip);
				holder.action_tip = (TextView) contentView.findViewById(R.id.action_tip);
				holder.action_content = (TextView) contentView.findViewById(R.id.action_content);
				holder.action_content_2 = (TextView) contentView.findViewById(R.id.action_content_2);
				holder.action_tip_1 =(TextView) contentView.findViewById(R.id.action_tip_1);
				holder.action_tip_2 =(TextView) contentView.findViewById(R.id.action_tip_2);
				holder.action_tip_3 =(TextView) contentView.findViewById(R.id.action_tip_3);
				holder.unitprice =(TextView) contentView.findViewById(R.id.unitprice);
			}
			//填充数据
			Map<String, Object> map = list.get(position);
			
			// The status test is repeated here so each branch fills only the views that its own
			// layout bound above.
			if(list.get(position).get("status")!=null&&(int)(list.get(position).get("status")) == 1){
				holder.address.setText((String)map.get("address"));
				holder.house_look_time.setText((String)map.get("time_show"));
				holder.plateform_tip.setText((String)map.get("project"));
				holder.action_tip.setText((String)map.get("price"));
			}else{
				//状态2和3显示不同的标记图片
				if(list.get(position).get("status")!=null&&(int)(list.get(position).get("status")) == 2){
					// Status 2 and 3 each set a marker image; any other status that is not 1 keeps
					// the layout's own image.
					holder.house_look_state.setImageResource(R.drawable.content_fourtag_nosee);
				}else if(list.get(position).get("status")!=null&&(int)(list.get(position).get("status")) == 3){
					holder.house_look_state.setImageResource(R.drawable.content_fourtag_cancel);
				}
				holder.house_look_time.setText((String)map.get("time_show"));
				// The url and ImageView are captured as finals so the load callback can reach them
				// after getView returns.
				final String imgurl = (String)map.get("img");
				final ImageView imageView = holder.spread_image;
					//通过AsyncImageLoader实现延迟加载机制
					asyncImageLoader.loadDrawable(imgurl, new ImageCallback()
					{

						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) 
						{
							
							// The bitmap set here comes from a new loadImageFromUrl(imgurl) call,
							// not from the callback's bitmap argument.
							imageView.setImageBitmap(asyncImageLoader.loadImageFromUrl(imgurl));
						}
					});
				
				holder.plateform_tip.setText((String)map.get("project"));
				holder.action_tip.setText((String)map.get("price"));
				holder.action_content.setText((String)map.get("district"));
				holder.action_content_2.setText((String)map.get("street"));
				holder.action_tip_1.setText((String)map.get("housingType"));
				holder.action_tip_2.setText((String)map.get("buildingArea"));
				holder.action_tip_3.setText((String)map.get("towards"));
				// The unit price appears only on the full layout; the status 1 layout has no view
				// for it.
				holder.unitprice.setText((String)map.get("unitPrice"));
			}
			
			return contentView;
		}
		
	}
	
	
}
