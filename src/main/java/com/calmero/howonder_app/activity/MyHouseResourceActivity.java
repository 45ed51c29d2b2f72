/*
 * Shows the signed-in user's own house listings in a list and lets the user manage each one.
 * onCreate binds an adapter to the shared maps list and starts one GET request. The request's
 * success handler parses each listing into a HashMap row of display strings plus an Integer "time"
 * count. A one-second Timer posts to a main-thread Handler, which counts down each row's "time"
 * and redraws the labels of visible rows. The adapter reads maps by position. Its click handlers
 * open other screens, dial contacts, or post a status change that rewrites the row's "status" and
 * "time" and notifies the adapter.
 */
package com.calmero.howonder_app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.AsyncImageLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself only for the back arrow; header_add and every row control get
 * their own anonymous listeners.
 */
public class MyHouseResourceActivity extends BaseActivity implements OnClickListener{
	ImageView header_back;
	
	ListView house_collection_listview;
	MyHouseResourceAdapter adapter;
	/**
	 * Each row holds String values except "time", an Integer count of seconds that the Handler and
	 * getView cast back with (Integer).
	 */
	ArrayList<HashMap<String, Object>> maps = new ArrayList<HashMap<String,Object>>();//保存房源的数据
	AppConfig appConfig;
	
	TextView header_add;
	
	//房源编辑
	TextView house_resource_edit;
	//房屋评论
	TextView house_comment_text;
	//保存搜索条件
	TextView search_condition_text;
	//更换经纪人
	TextView change_agent_text;
	
	RelativeLayout host_sell_layout;//特惠出售
	RelativeLayout look_record_Layout;//到访记录
	RelativeLayout agent_popularize_layout;//经纪人推广
	
	int time_temp;
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		setContentView(R.layout.my_house);
		findViews();
		adapter = new MyHouseResourceAdapter(this);
		house_collection_listview.setAdapter(adapter);
		getdata();
		
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		
		// First tick after one second, then every second; TimerTask.run executes on the Timer's
		// own thread, which is why it only posts a Message and leaves all view work to handler.
		timer.schedule(timerTask,1000,1000);
		
	}
	/**
	 * Fetches the user's listings by GET and appends one row per JSON element to maps; maps is
	 * never cleared here, and onCreate is its only caller.
	 */
	private void getdata() {
		ApiClient2 apiClient = new ApiClient2();
		HttpUtils httpUtils = new HttpUtils();
		apiClient.get_user_house(appConfig.get("userid"));
		// The URL sent is whatever url_t holds after get_user_house(userid) was called on this
		// same ApiClient2 instance.
		httpUtils.send(HttpRequest.HttpMethod.GET, apiClient.url_t, new RequestCallBack<String>() {
			View view;
			@Override
			public void onStart() {
				super.onStart();
				UIHelper.ToastMessage(getApplicationContext(), "请稍等！");
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				layoutParams.topMargin = 0;
				// Gravity 49 is TOP | CENTER_HORIZONTAL (48 + 1), so the full-screen progress
				// overlay is anchored at the top.
				layoutParams.gravity = 49;
				// view is a field of this one callback object, so the overlay is inflated and
				// added once per request, and onFailure and onSuccess hide it through that same
				// reference.
				if (view == null) {

					view = LayoutInflater.from(MyHouseResourceActivity.this)
							.inflate(R.layout.myprogressbar, null);
					MyHouseResourceActivity.this.addContentView(
							view, layoutParams);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// This hides the overlay and reports the failure; the list keeps whatever rows it had.
				view.setVisibility(View.GONE);
				UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				view.setVisibility(View.GONE);
				try {
				System.out.println(responseInfo.result);
				JSONObject jo = new JSONObject(responseInfo.result);
				// A missing "result" key throws JSONException and lands in the catch below; an
				// empty array skips both the loop and the notify.
				JSONArray jsonArray = jo.getJSONArray("result");
					if (jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> hmap = new HashMap<String, Object>();

							JSONObject jsonObject = jsonArray.getJSONObject(i);

							// Keys read with getString are required: one missing key throws and
							// stops parsing at this element, keeping earlier rows. Keys read with
							// optString or optInt fall back to "" or 0, so a missing time gives 0
							// and a missing check gives "0".
							String id = jsonObject.getString("id");
							String img = jsonObject.optString("img");
							String project = jsonObject.getString("project");
							// Display units are appended at parse time, so maps holds
							// ready-to-show text; a price of 120 becomes "120万" and a buildingArea
							// of 89 becomes "89m²".
							String price = jsonObject.getString("price") + "万";
							String district = jsonObject.getString("district");
							String street = jsonObject.getString("street");
							String housingType = jsonObject
									.getString("housingType");
							String buildingArea = jsonObject
									.getString("buildingArea") + "m²";
							String towards = jsonObject.getString("towards");
							String unitPrice = jsonObject.getString("unitPrice")+"元/平";
							// This local shadows the field of the same name; it is the seconds
							// left in the countdown shown on house_off, for example 7200 shows as
							// 2 hours.
							int time_temp = jsonObject.optInt("time");
							String check = jsonObject.optInt("check") + "";
							String method = jsonObject.optString("method");
							String status = jsonObject.optString("status");
							
							/*
							 * 获取broker
							 */
							String brokerName = null;	
							String brokerTel = null;
							String brokerid = null;
							// broker may arrive as an array or an object. If getJSONArray
							// succeeds, no broker fields are read, so name, tel and brokerid stay
							// null and the row hides agent_rl. Only when getJSONArray throws is
							// broker read as an object.
							if (jsonObject.has("broker")) {
								try {
									JSONArray jsonArrayBroker = jsonObject
											.getJSONArray("broker");
								} catch (JSONException e) {
									e.printStackTrace();
									JSONObject jsonObjectBroker = jsonObject
											.getJSONObject("broker");
									if (jsonObjectBroker != null) {
										if (jsonObjectBroker.has("tel")) {

											brokerTel = jsonObjectBroker
													.getString("tel");
											
										}
										if (jsonObjectBroker.has("id")) {

											brokerid = jsonObjectBroker
													.getString("id");
										}
										if (jsonObjectBroker.has("name")) {

											brokerName = jsonObjectBroker
													.getString("name");
										}
									}
								}
							}
							
							/*
							 * 获取regionmanager
							 */
							if (jsonObject.has("regionManager")) {
								// Same array-or-object test as broker; only an object fills
								// regionManagerName and regionManagerTel, with optString giving ""
								// for a missing name or tel.
								try {
									JSONArray jsonArrayBroker = jsonObject
											.getJSONArray("regionManager");
								} catch (JSONException e) {
									e.printStackTrace();
									JSONObject jsonObjectBroker = jsonObject
											.getJSONObject("regionManager");
									if (jsonObjectBroker != null) {
										hmap.put("regionManagerName",
												jsonObjectBroker.optString("name"));
										hmap.put("regionManagerTel",
												jsonObjectBroker.optString("tel"));
									}
								}
							}
							/*
							 * 获取teamManager
							 */
							if (jsonObject.has("teamManager")) {
								// teamManager is handled like regionManager; its name and tel back
								// the dialog opened from house_resource_edit.
								try {
									JSONArray jsonArrayBroker = jsonObject
											.getJSONArray("teamManager");
								} catch (JSONException e) {
									e.printStackTrace();
									JSONObject jsonObjectBroker = jsonObject
											.getJSONObject("teamManager");
									if (jsonObjectBroker != null) {
										hmap.put("teamManagerName",
												jsonObjectBroker.optString("name"));
										hmap.put("teamManagerTel",
												jsonObjectBroker.optString("tel"));
									}
								}
							}

							hmap.put("id", id);
							hmap.put("img", img);
							// The broker's name and tel go under the plain keys "name" and "tel",
							// which agent_name and the connent_phone dialog read.
							hmap.put("name", brokerName);
							hmap.put("project", project);
							hmap.put("price", price);
							hmap.put("district", district);
							hmap.put("street",  street);
							hmap.put("housingType", housingType);
							hmap.put("buildingArea", buildingArea);
							hmap.put("towards", towards);
							hmap.put("unitPrice", unitPrice);
							hmap.put("check", check);
							hmap.put("status", status);
							hmap.put("tel", brokerTel);
							hmap.put("brokerid",brokerid);
							hmap.put("method",method);
							// Stored as an Integer by autoboxing; the Handler and getView cast it
							// back with (Integer), so this key must always hold an Integer.
							hmap.put("time",time_temp);
							
							maps.add(hmap);

						}

					// Runs only for a non-empty result; message 1 then draws the countdown labels
					// at once instead of a second later.
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(1);
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// 已加进 maps 的行也要告诉列表，否则行数对不上
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		
	}
	
	Timer timer;
	TimerTask timerTask;
	/**
	 * Created on the main thread with no Looper argument, so it is bound to the main looper and
	 * handleMessage may touch views; it receives the Timer's ticks and the one message sent after
	 * loading.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick walks every row, visible or not, so counts keep falling for rows
				// scrolled off screen; getView later redraws those rows from maps.
				for(int i=0;i<maps.size();i++){
					int time = (Integer) maps.get(i).get("time");

					// Counts above 1 drop by one per tick, so a count stops at 1: 3 becomes 2,
					// then 1, then stays 1. A count is 0 only when it was parsed as 0 or set to 0
					// by a cancel response.
					if(time>1){
						time--;
						maps.get(i).put("time", time);
					}
					System.err.println("index:"+i+"time:"+time);
					
					// Maps the row index to a child slot, because ListView only holds children for
					// visible rows, counted from the first visible one. With firstPosition 5, row
					// 7 is child 2; rows above the screen give a negative index and are skipped,
					// and rows below it get null from getChildAt.
					int firstPosition = house_collection_listview.getFirstVisiblePosition();
					int index = i-firstPosition;
					
					if(index >= 0){
						View view = house_collection_listview.getChildAt(index);
						if(view != null){
							ViewHolder viewHolder = (ViewHolder) view.getTag();
							String status = (String) maps.get(i).get("status");
							// Same three-way choice as getView. A status other than "1" with no
							// time left shows the delist prompt, but only for status "2". Any
							// positive time shows the countdown. Status "1" with time 0 falls to
							// the last text.
							if(!status.equals("1")&&time<=0){
								if(status.equals("2")){//下架操作请求成功
									
									viewHolder.house_off.setText("下架该房源");
									
								}
							}else if(time>0){
								//正在进行下架操作
								long time_hour = time/60/60;
								// Splits seconds into hours, minutes and seconds: 172800 gives 48,
								// 0, 0 and 3725 gives 1, 2, 5.
								long time_min = time%3600/60;
								long time_second = time%3600%60;
								viewHolder.house_off.setText("下架操作中  剩余"+time_hour+"小时"+time_min+"分钟"+time_second+"秒  取消下架该房源");
							}else{
								viewHolder.house_off.setText("hehe");
							}
							
							
						}
					}
					
				}
				
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void findViews() {
		
		header_add = (TextView) findViewById(R.id.header_add);
		header_add.setClickable(true);
		header_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyHouseResourceActivity.this,SellMyHouseActivity.class));
				
			}
		});
		house_collection_listview = (ListView) findViewById(R.id.house_collection_listview);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			this.finish();
			break;
		
		default:
			break;
		}
	}
	
	
	
	
	/**
	 * Renders maps rows and wires each row's controls. Every listener captures position and
	 * re-reads maps.get(position) when clicked, so it sees later changes to that row such as a new
	 * status or method.
	 */
	class MyHouseResourceAdapter extends BaseAdapter{
		Context context;
		LayoutInflater layoutInflater;
		AsyncImageLoader asyncImageLoader;
		public MyHouseResourceAdapter(Context context) {
			super();
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
			asyncImageLoader = new AsyncImageLoader(context);
		}

		
		
		@Override
		public int getCount() {
			// The row count comes straight from maps, so the list matches the data only when each
			// change to maps is followed by notifyDataSetChanged.
			return maps.size();
		}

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
			ViewHolder holder = null;
			// Inflates and caches child views only for a fresh row; recycled rows reuse the
			// ViewHolder in their tag, which the Handler also reads to reach house_off.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.personal_sell_house_item, null);
				
				holder.house_image = (ImageView) convertView.findViewById(R.id.house_image);
				holder.house_Name = (TextView) convertView.findViewById(R.id.house_Name);
				holder.house_price = (TextView) convertView.findViewById(R.id.house_price);
				holder.house_district = (TextView) convertView.findViewById(R.id.house_district);
				holder.house_street = (TextView) convertView.findViewById(R.id.house_street);
				holder.house_structure = (TextView) convertView.findViewById(R.id.house_structure);
				holder.house_size = (TextView) convertView.findViewById(R.id.house_size);
				holder.house_towards = (TextView) convertView.findViewById(R.id.house_towards);
				holder.house_per_price = (TextView) convertView.findViewById(R.id.house_per_price);
				holder.house_status = (ImageView) convertView.findViewById(R.id.house_status);
				
				holder.house_ll = (LinearLayout) convertView.findViewById(R.id.house_ll);
				holder.house_rl = (RelativeLayout) convertView.findViewById(R.id.house_rl);
				
				holder.host_sell_layout = (RelativeLayout) convertView.findViewById(R.id.host_sell_layout);
				holder.look_record_Layout = (RelativeLayout) convertView.findViewById(R.id.look_record_Layout);
				holder.agent_popularize_layout = (RelativeLayout) convertView.findViewById(R.id.agent_popularize_layout);
				holder.limit_time_Layout = (RelativeLayout) convertView.findViewById(R.id.limit_time_Layout);
				holder.check_report_Layout = (RelativeLayout) convertView.findViewById(R.id.check_report_Layout);
				
				holder.search_condition_text = (TextView) convertView.findViewById(R.id.search_condition_text);
				holder.house_comment_text = (TextView) convertView.findViewById(R.id.house_comment_text);
				holder.house_off = (TextView) convertView.findViewById(R.id.house_off);
				holder.connent_phone = (ImageView) convertView.findViewById(R.id.connent_phone);
				holder.change_agent_text = (TextView) convertView.findViewById(R.id.change_agent_text);
				holder.agent_rl = (RelativeLayout) convertView.findViewById(R.id.agent_rl);
				holder.agent_name = (TextView) convertView.findViewById(R.id.agent_name);
				holder.house_resource_edit = (TextView) convertView.findViewById(R.id.house_resource_edit);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			//房源图片
			holder.house_image.setImageResource(R.drawable.noneimg);
			final ImageView imageView = holder.house_image;
			// 记下这一行要的图片：行被复用后，迟到的旧图不再设上
			imageView.setTag(maps.get(position).get("img"));
			// Each getView call starts a new thread to download the picture; an empty img skips
			// the download and the placeholder stays.
			new Thread(){
				public void run() {
					if(!TextUtils.isEmpty((String)maps.get(position).get("img"))){
						String urlimg = (String) maps.get(position).get("img");
						final Bitmap bitmap = asyncImageLoader.loadImageFromUrl(urlimg);//加载图片
						//视图只能在主线程中更新
						imageView.post(new Runnable() {
							@Override
							public void run() {
								if (urlimg.equals(imageView.getTag())) {
									imageView.setImageBitmap(bitmap);
								}
							}
						});
					}
				};
			}.start();
			//小区名称
			holder.house_Name.setText((String)maps.get(position).get("project"));
			//价格
			holder.house_price.setText((String)maps.get(position).get("price"));
			//区域
			holder.house_district.setText((String)maps.get(position).get("district"));
			//街道
			holder.house_street.setText((String)maps.get(position).get("street"));
			//户型
			holder.house_structure.setText((String)maps.get(position).get("housingType"));
			//面积
			holder.house_size.setText((String)maps.get(position).get("buildingArea"));
			//朝向
			holder.house_towards.setText((String)maps.get(position).get("towards"));
			//每平米价格
			holder.house_per_price.setText((String)maps.get(position).get("unitPrice"));
			//状态
			if(!(maps.get(position).get("method").equals("0")||maps.get(position).get("method").equals("4"))){
				if(maps.get(position).get("method").equals("16")){//房源处于限时出售合约中
					
				}
			}			
			holder.house_comment_text.setClickable(true);
			holder.search_condition_text.setClickable(true);
			holder.change_agent_text.setClickable(true);
			
			// check "1" hides the status badge and any other value shows it; "4" also makes
			// house_off visible, while other values leave house_off's visibility as the view
			// already had it.
			if(((String)maps.get(position).get("check")).equals("1")){
				holder.house_status.setVisibility(View.GONE);
			}else{
				holder.house_status.setVisibility(View.VISIBLE);
				if(((String)maps.get(position).get("check")).equals("4")){//已经锁定
					holder.house_off.setVisibility(View.VISIBLE);
				}else if(((String)maps.get(position).get("check")).equals("1")){
					holder.house_off.setVisibility(View.GONE);
				}
			}
			// brokerid is null when broker came as an array, was absent, or had no id, and then
			// the agent block is hidden.
			if((String)maps.get(position).get("brokerid")==null){
				holder.agent_rl.setVisibility(View.GONE);
			}else{
				holder.agent_rl.setVisibility(View.VISIBLE);
				holder.agent_name.setText((String)maps.get(position).get("name"));
			}
			// Offers to call the region manager; the number is null when the listing had no
			// regionManager object, which leads to the toast instead of a call.
			holder.change_agent_text.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					
					builder.setMessage("拨打区域经理 "+(String)maps.get(position).get("regionManagerName")+"\n"+(String)maps.get(position).get("regionManagerTel"));
					builder.setTitle("更改经纪人");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String alertNumber = (String)maps.get(position).get("regionManagerTel");
							if(alertNumber !=null){
								
								// ACTION_CALL places the call directly rather than opening the
								// dialer, which on Android needs the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ alertNumber));
								context.startActivity(intent);
								
							}else{
								Toast.makeText(getApplicationContext(), "无联系方式", Toast.LENGTH_SHORT).show();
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
			// Same dialog pattern for the broker, using the "name" and "tel" keys filled from the
			// broker object.
			holder.connent_phone.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					
					builder.setMessage("拨打经纪人 "+(String)maps.get(position).get("name")+"\n"+(String)maps.get(position).get("tel"));
					builder.setTitle("联系经纪人");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String alertNumber = (String)maps.get(position).get("tel");
							if(alertNumber !=null){
								
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ alertNumber));
								context.startActivity(intent);
								
							}else{
								Toast.makeText(getApplicationContext(), "无联系方式", Toast.LENGTH_SHORT).show();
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
			// This control offers a call to the team manager, reading teamManagerName and
			// teamManagerTel from the row.
			holder.house_resource_edit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					
					builder.setMessage("拨打店长 "+(String)maps.get(position).get("teamManagerName")+"\n"+(String)maps.get(position).get("teamManagerTel"));
					builder.setTitle("改价");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String alertNumber = (String)maps.get(position).get("teamManagerTel");
							if(alertNumber !=null){
								
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+alertNumber));
								context.startActivity(intent);
								
							}else{
								Toast.makeText(getApplicationContext(), "无联系方式", Toast.LENGTH_SHORT).show();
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
			
			holder.house_resource_edit.setClickable(true);
			holder.connent_phone.setClickable(true);
			// Captured so the POST callback below can set this label without going back through
			// the holder.
			final TextView house_off_temp = holder.house_off;
			final String status = (String)maps.get(position).get("status");
			int time = (Integer) maps.get(position).get("time");
			System.out.println("-s-"+position+"--"+time);
			String message = new String();
			// Sets the first label from status and time by the same rule the Handler applies each
			// tick; for example, status "1" with time 7200 shows 2 hours, 0 minutes and 0 seconds
			// left.
			if(!status.equals("1") && time <= 0){
				if(status.equals("2")){
					message="下架该房源";
					holder.house_off.setText(message);
				}
			}else if(time > 0){
				//正在进行下架操作
				long time_hour = time/60/60;
				long time_min = time%3600/60;
				long time_second = time%3600%60;
				holder.house_off.setText("下架操作中  剩余"+time_hour+"小时"+time_min+"分钟"+time_second+"秒  取消下架该房源");
			}else{
				holder.house_off.setText("hehe");
			}
			// Delisting toggle: method "4" or "16" blocks it with a toast, and status "0" gets
			// only a toast. Any other status opens a confirm dialog whose message depends on
			// whether status is "1" or "2".
			holder.house_off.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String status = (String)maps.get(position).get("status");
					String check = (String)maps.get(position).get("check");
					String method = (String)maps.get(position).get("method");
					if (method.equals("4")) {
						Toast.makeText(getApplicationContext(), "有屋主急售合约无法下架！", Toast.LENGTH_LONG).show();
					}else if(method.equals("16")){
						Toast.makeText(getApplicationContext(), "有限时出售合约无法下架！", Toast.LENGTH_LONG).show();
					}else{
					String message="确认下架该房源吗？";
					//为未审核
					if(status.equals("0")){
						Toast.makeText(getApplicationContext(), "hehe", Toast.LENGTH_LONG).show();
					}else{
					if(status.equals("1")){
						message="取消下架该房源吗？";
					}else if(status.equals("2")){
						message="确认下架该房源吗？";
					}
					Toast.makeText(getApplicationContext(), check, Toast.LENGTH_LONG).show();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					
					
					builder.setMessage(message);
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							ApiClient2 apiClient = new ApiClient2();
							// Requests the opposite state: a row at "2" asks for "1", and any
							// other status reaching here asks for "2". The POST body comes from
							// params_t on this same instance.
							apiClient.put_user_house_status(appConfig.get("userid"), (String)maps.get(position).get("id"), status.equals("2")?"1":"2");
							HttpUtils httpUtils = new HttpUtils();
							final String statustemp = status;
							httpUtils.send(HttpRequest.HttpMethod.POST, apiClient.url_t, apiClient.params_t, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
									dialog.dismiss();
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									System.err.println(responseInfo.result);
									
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(responseInfo.result);
										// Only error 0 changes the row; any other error value or
										// an unparsable body leaves maps as it was.
										int error = jsonObject.getInt("error");
										if (error == 0) {
											// Cancel path: status goes back to "2" and time to 0,
											// so the labels show the delist prompt again.
											if(statustemp.equals("1")){
												Toast.makeText(getApplicationContext(), "取消下架该房源", Toast.LENGTH_SHORT).show();
												house_off_temp.setText("下架该房源吗？");
												maps.get(position).put("status", "2");
												maps.get(position).put("time", 0);
											}else {
												if(statustemp.equals("2")){
													Toast.makeText(getApplicationContext(), "下架操作中，48小时完成下架！", Toast.LENGTH_SHORT).show();
													maps.get(position).put("status", "1");
													// Starts a 48-hour countdown of 48*3600 = 172800
													// seconds, which the Handler then lowers once per
													// second.
													int time = 48*3600;
													maps.get(position).put("time", time);
												}
											}
											// getView rebuilds the visible rows from the updated
											// maps, so house_off's text is set again from the new
											// status and time.
											adapter.notifyDataSetChanged();
											
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									// The dialog is closed after every successful response,
									// whatever the error value.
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
				
				}
			});
			
				
			// Both sale-agreement entries refuse a listing whose method is already "4" or "16".
			// Otherwise AgreementActivity gets the house id, type 1 here or 2 below, and this
			// row's position, which comes back in onActivityResult.
			holder.host_sell_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (maps.get(position).get("method").equals("4")) {
						Toast.makeText(context, "该房屋已经申请急售", Toast.LENGTH_SHORT).show();
					}else if(maps.get(position).get("method").equals("16")){
						Toast.makeText(context, "该房屋已经申请限时出售", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent();
						intent.setClass(MyHouseResourceActivity.this, AgreementActivity.class);
						intent.putExtra("houseid", (String)maps.get(position).get("id"));
						intent.putExtra("type", 1);
						intent.putExtra("position", position);
						startActivityForResult(intent, 1);
					}
				}
			});
			
			holder.limit_time_Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (maps.get(position).get("method").equals("4")) {
						Toast.makeText(context, "该房屋已经申请急售", Toast.LENGTH_SHORT).show();
					}else if(maps.get(position).get("method").equals("16")){
						Toast.makeText(context, "该房屋已经申请限时出售", Toast.LENGTH_SHORT).show();
					}else{					
						Intent intent = new Intent();
						intent.setClass(MyHouseResourceActivity.this, AgreementActivity.class);
						intent.putExtra("houseid", (String)maps.get(position).get("id"));
						intent.putExtra("type", 2);
						intent.putExtra("position", position);
						startActivityForResult(intent, 1);
					}
				}
			});
			
			holder.check_report_Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// check "0" blocks the report and visit-record screens; any other value opens
					// them with the house id.
					if (((String)maps.get(position).get("check")).equals("0")) {
						Toast.makeText(context, "您的房屋正在验房中", Toast.LENGTH_SHORT).show();
					}else {
						Intent intent = new Intent();
						intent.setClass(MyHouseResourceActivity.this, CheckReportActivity.class);
						intent.putExtra("houseid", (String)maps.get(position).get("id"));
						startActivity(intent);
						
					}
				}
			});
			
			holder.look_record_Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (((String)maps.get(position).get("check")).equals("0")) {
						Toast.makeText(context, "您的房屋正在验房中", Toast.LENGTH_SHORT).show();
					}else {
						Intent intent = new Intent();
						intent.setClass(MyHouseResourceActivity.this, TakeLookRecordMainActivity.class);
						intent.putExtra("houseid", (String)maps.get(position).get("id"));
						startActivity(intent);
					}
				}
			});
			
			holder.agent_popularize_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyHouseResourceActivity.this, BrokerSpreadActionMainActivity.class);
					startActivity(intent);
					
				}
			});
			
			holder.house_comment_text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(MyHouseResourceActivity.this, HouseOwnerSayActivity.class);
					intent.putExtra("houseid", (String)maps.get(position).get("id"));
					startActivity(intent);
				}
			});

			holder.search_condition_text.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyHouseResourceActivity.this, SaveSelectConditionActivity.class);
					startActivity(intent);
					
				}
			});
			
			
			return convertView;
		}
		
	}
	
	/**
	 * Stored in each row view's tag by getView; the Handler casts getTag() back to it, so every
	 * row view in this list carries one.
	 */
	class ViewHolder{
		TextView agent_name;
		TextView house_Name;//房屋名称
		TextView house_price;//房屋价格
		TextView house_district;//房屋区
		TextView house_street;//房屋街道
		TextView house_structure;//房屋户型
		TextView house_size;//房屋面积
		TextView house_towards;//房屋朝向
		TextView house_per_price;//每平米价格
		ImageView house_status;//房源状态
		ImageView house_image;//房源图片
		RelativeLayout house_rl;
		LinearLayout house_ll;
		
		RelativeLayout host_sell_layout;//特惠出售
		RelativeLayout look_record_Layout;//到访记录
		RelativeLayout agent_popularize_layout;//经纪人推广
		RelativeLayout limit_time_Layout;
		RelativeLayout check_report_Layout;
		//下架该房源
		TextView house_off;
		
		//拨打电话
		ImageView connent_phone;
		//更换经纪人
		TextView change_agent_text;
		//容纳经纪人的
		RelativeLayout agent_rl;
		
		//保存搜索条件
		TextView search_condition_text;
		//房屋评论
		TextView house_comment_text;
		//房源编辑
		TextView house_resource_edit;
		CountDownTimer countDownTimer;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the two agreement entries. Result 1 writes the returned method
		// into the row at the returned position, so both entries then refuse that listing if the
		// method is "4" or "16". A missing position extra falls back to row 0. Result 2 only
		// reports the cancel.
		if(requestCode == 1 && resultCode == 1){
			int position = data.getIntExtra("position", 0);
			int method = data.getIntExtra("method", 0);
			maps.get(position).put("method", method+"");
			adapter.notifyDataSetChanged();			
			Toast.makeText(getApplicationContext(), "成功！", Toast.LENGTH_LONG).show();
		}else if(requestCode == 1&&resultCode == 2){
			Toast.makeText(getApplicationContext(), "取消！", Toast.LENGTH_LONG).show();
		}
	}
}
