/*
 * Shows one house detail screen, either for a collected house (type 3) or for a booked viewing
 * (type 4). It uses the houseid, type, reserveid and status extras from the launching intent plus
 * the stored userid. onCreate binds the views, wires the click handlers and then calls data(),
 * which has ApiClient2 prepare url_t and sends it with an xUtils GET. A reply with error 0 fills
 * the broker and house views, shows the main layout and sets the brokerurl and tel fields that the
 * phone and shop handlers read. For a viewing in status 1, the submit button posts status 3 and,
 * on error 0, returns result code 5 to the caller.
 */
package com.calmero.howonder_app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.appWiget.RoundImageView;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.AsyncImageLoader;
import com.calmero.howonder_app.util.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

//已收藏房源详情
public class HouseCollectionDetailActivty extends Activity {

	TextView plateform_tip, action_tip, unitprice, action_content,
			action_tip_1, action_tip_2, action_tip_3, action_content_2,
			order_number, agent_name, star_agent_content, zonghe_content,
			fuwu_content, zhuanye_content, district_tip, district_content,
			district_tip_2, district_content_2, collocted, house_look_time;
	/**
	 * Each send below reads url_t (and params_t for POST) from this client right after a request
	 * method has been called on it, so every send uses what the last such call left there.
	 */
	ApiClient2 apiClient2 = new ApiClient2();
	RoundImageView agent_portrait;
	/**
	 * brokerurl and tel stay null until a detail reply arrives; the shop and phone handlers check
	 * for that before using them.
	 */
	String houseid, userid, status, brokerurl,tel;
	AsyncImageLoader asyncImageLoader;
	ImageView spread_image, agent_star, house_look_state, header_back,tel_image;
	/**
	 * Selects the request built in data(): 3 for a collected house, 4 for a booked viewing.
	 */
	int type;
	String reserveid;
	Button tijiao;
	AppConfig appConfig;
	RelativeLayout house_looked_detail_rl;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Confirming starts ACTION_CALL with a tel: URI, which places the call directly instead of
	 * opening the dialer, and cancelling only closes the dialog.
	 */
	protected void dialog(final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认拨打" + phone);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_looked_detail);
		agent_star = (ImageView) findViewById(R.id.agent_star);
		asyncImageLoader = new AsyncImageLoader(getApplicationContext());
		agent_portrait = (RoundImageView) findViewById(R.id.agent_portrait);
		tel_image = (ImageView) findViewById(R.id.tel_image);
		tel_image.setClickable(true);
		tel_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// tel is null before the reply arrives and must also pass StringUtils.isMobileNO;
				// anything else only shows a number-format toast.
				if (tel!=null&&StringUtils.isMobileNO(tel)) {
					dialog(tel);
				}else {
					Toast.makeText(getApplicationContext(), "号码格式错误", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		house_looked_detail_rl = (RelativeLayout) findViewById(R.id.house_looked_detail_rl);
		// Stays hidden until data() fills it from a reply with error 0, so a failed or malformed
		// reply leaves this section hidden.
		house_looked_detail_rl.setVisibility(View.GONE);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		// The stored userid goes into every request this screen sends.
		userid = appConfig.get("userid");
		houseid = getIntent().getStringExtra("houseid");
		type = getIntent().getIntExtra("type", 0);
		reserveid = getIntent().getStringExtra("reserveid");
		house_look_state = (ImageView) findViewById(R.id.house_look_state);
		spread_image = (ImageView) findViewById(R.id.spread_image);
		plateform_tip = (TextView) findViewById(R.id.plateform_tip);
		action_tip_1 = (TextView) findViewById(R.id.action_tip_1);
		action_tip_2 = (TextView) findViewById(R.id.action_tip_2);
		action_tip_3 = (TextView) findViewById(R.id.action_tip_3);
		action_content = (TextView) findViewById(R.id.action_content);
		action_content_2 = (TextView) findViewById(R.id.action_content_2);
		action_tip = (TextView) findViewById(R.id.action_tip);
		unitprice = (TextView) findViewById(R.id.unitprice);
		house_look_time = (TextView) findViewById(R.id.house_look_time);
		status = getIntent().getStringExtra("status");
		// Maps the intent's status to the banner text: 2 means the user missed the appointment, 3
		// that the user cancelled, 1 that the user should arrive on time; other values leave the
		// layout's own text.
		if (status.equals("2")) {
			house_look_time.setText("看房顾问已经为您安排看房，您未在预约时间内到达");
		} else if (status.equals("3")) {
			house_look_time.setText("看房顾问已经为您安排看房，您主动取消预约");
		}else if (status.equals("1")) {
			house_look_time.setText("看房顾问已经为您安排看房，请您按照预约时间准时到达");
		}
		order_number = (TextView) findViewById(R.id.order_number);

		agent_name = (TextView) findViewById(R.id.agent_name);
		star_agent_content = (TextView) findViewById(R.id.star_agent_content);
		zonghe_content = (TextView) findViewById(R.id.zonghe_content);
		fuwu_content = (TextView) findViewById(R.id.fuwu_content);
		zhuanye_content = (TextView) findViewById(R.id.zhuanye_content);

		district_tip = (TextView) findViewById(R.id.district_tip);
		district_content = (TextView) findViewById(R.id.district_content);
		district_tip_2 = (TextView) findViewById(R.id.district_tip_2);
		district_content_2 = (TextView) findViewById(R.id.district_content_2);

		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setClickable(true);
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This local status shadows the field and stays null when the extra is absent, so the
		// button check below carries its own null guard.
		String status = null;
		if (getIntent().hasExtra("status")) {
			status = getIntent().getStringExtra("status");
		}
		tijiao = (Button) findViewById(R.id.tijiao);
		// The cancel button shows only for status 1, a viewing that is still scheduled.
		if (status != null && status.equals("1")) {
			tijiao.setVisibility(View.VISIBLE);
		} else {
			tijiao.setVisibility(View.GONE);
		}
		tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Prepares the reserve update with status 3, the code the banner shows as a user
				// cancellation; the POST below sends the url_t and params_t this call sets up.
				apiClient2.put_user_house_reserve_info(userid, houseid,
						reserveid, "3");
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t,
						apiClient2.params_t, new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								UIHelper.ToastMessage(HouseCollectionDetailActivty.this, "网络连接失败");
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println(responseInfo.result);
								try {
									JSONObject json = new JSONObject(responseInfo.result);
									// Only error 0 closes the screen with result code 5; any other
									// error value, or a reply that is not JSON, leaves it open
									// with no message.
									if (json.getInt("error") == 0) {
										setResult(5);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
			}
		});
		
		collocted = (TextView) findViewById(R.id.collocted);
		collocted.setVisibility(View.GONE);
		collocted.setClickable(true);
		collocted.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// 店铺详情
		ImageView shop_image = (ImageView) findViewById(R.id.shop_image);
		shop_image.setClickable(true);
		shop_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// brokerurl is null until a reply arrives and empty when the broker has no url.
				if (TextUtils.isEmpty(brokerurl)) {
					Toast.makeText(getApplicationContext(), "无效经纪人店铺", Toast.LENGTH_LONG).show();
				}else {
					Intent intent = new Intent(HouseCollectionDetailActivty.this,BrowserActivity.class);
					// The user id is appended with "&", so it joins an existing query string in
					// brokerurl; type 2 marks the page as a shop.
					intent.putExtra("url",brokerurl+"&uid="+appConfig.get("userid"));
					intent.putExtra("type", 2);//店铺
					startActivity(intent);
				}
			}
		});
		// Called last, because the reply callback writes to the views and fields set up above.
		data();
	}

	private void data() {
		// Only types 3 and 4 call a request method; any other type reaches the GET below without
		// calling either.
		switch (type) {
		case 3:
			// 我收藏的房源
			apiClient2.get_user_house_info(userid, houseid);// 收藏详情
			break;
		case 4:
			// 已约看的房源
			apiClient2.get_user_house_reserve_info(userid, houseid, reserveid);
			break;
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							System.err.println(responseInfo.result);
							JSONObject json = new JSONObject(responseInfo.result);
							// A non-zero error is ignored silently and the layout stays hidden.
							if (json.getInt("error") == 0) {
								JSONObject result = json
										.getJSONObject("result");

								final String data = result.optString("year")
										+ result.optString("date")
										+ result.optString("week")
										+ " "
										+ result.optString("time");
								final String address = result
										.optString("address");
								final String id = result.optString("id");
								final String number = result.optString("number");
								final String status = result.optString("status");

								// 还没有经纪人时按空对象处理，经纪人各栏留空
								final JSONObject broker = result.isNull("broker") ? new JSONObject()
										: result.getJSONObject("broker");
								// Because opt methods return "" and 0 on the empty object, a
								// missing broker shows blank fields and "0星经纪人".
								final String name = broker.optString("name");
								final String solds = broker.optString("solds");
								final String major = broker.optString("major");
								final String impression = broker
										.optString("impression");
								final String profession = broker
										.optString("profession");
								final String service = broker
										.optString("service");
								brokerurl = broker.optString("url");
								tel = broker.optString("tel");
								final String region = broker
										.optString("region");
								final String team = broker.optString("team");
								order_number.setText(number);
								// Same status codes as the banner in onCreate, but this time read
								// from the reply instead of the intent.
								if (status.equals("2")) {
									house_look_state
											.setImageResource(R.drawable.content_fourtag_nosee);
								} else if (status.equals("3")) {
									house_look_state
											.setImageResource(R.drawable.content_fourtag_cancel);
								} else if(status.equals("1")) {
									house_look_state
									.setImageResource(R.drawable.content_fourtag_succeed);
								}
								star_agent_content.setText(broker
										.optInt("level") + "星经纪人");
								// For example, level 3 selects starIcons[2], the three-star icon;
								// level 0 (the optInt default) or anything above 9 leaves
								// agent_star unchanged.
								int level = broker.optInt("level");
								int[] starIcons = { R.drawable.small_content_star_one,
										R.drawable.small_content_star_two,
										R.drawable.small_content_star_three,
										R.drawable.small_content_star_four,
										R.drawable.small_content_star_five,
										R.drawable.small_content_star_six,
										R.drawable.small_content_star_seven,
										R.drawable.small_content_star_eight,
										R.drawable.small_content_star_nine };
								// 星级图标，等级从1开始
								if (level >= 1 && level <= starIcons.length) {
									agent_star
											.setImageResource(starIcons[level - 1]);
								}
								// 经纪人头像
								new Thread() {
									public void run() {
										// The blocking download runs on this worker thread; broker
										// is final so the anonymous thread can read it.
										final Bitmap bitmap = asyncImageLoader.loadImageFromUrl(broker.optString("img"));
										// 视图只能在主线程中更新
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												agent_portrait.setImageBitmap(bitmap);
											}
										});
									}
								}.start();

								agent_name.setText(name);
								zonghe_content.setText(impression);
								fuwu_content.setText(service);
								zhuanye_content.setText(profession);

								district_tip.setText(region);
								district_content.setText("-" + team);
								// With major "4.8" and solds "12", these read 综合评价：4.8分 and
								// 累计出售房屋：12套.
								district_tip_2.setText("综合评价：" + major + "分");
								district_content_2.setText("累计出售房屋："
										+ solds + "套");

								// getJSONObject throws when house is missing or null, which ends
								// in the catch: the broker and status views are already filled but
								// the layout stays hidden.
								final JSONObject house = result
										.getJSONObject("house");

								final String project = house
										.optString("project");
								// Units are appended to the raw strings, for example price "120"
								// becomes "120万"; a missing field still shows the unit alone, such
								// as "万".
								final String price = house.optString("price")
										+ "万";
								final String district = house
										.optString("district");
								final String street = house.optString("street");
								final String housingType = house
										.optString("housingType");
								String buildingArea = house
										.optString("buildingArea") + "m²";
								final String towards = house.optString("towards");
								final String unitPrice = house
										.optString("unitPrice") + "元/平";
								//房屋图片
								new Thread() {
									public void run() {
										final Bitmap bitmap = asyncImageLoader.loadImageFromUrl(house.optString("img"));
										// 视图只能在主线程中更新
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												spread_image.setImageBitmap(bitmap);
											}
										});
									}
								}.start();
								plateform_tip.setText(project);
								action_tip_1.setText(housingType);
								action_tip_2.setText(buildingArea);
								action_tip_3.setText(towards);
								action_content.setText(district);
								action_content_2.setText(street);
								action_tip.setText(price);
								unitprice.setText(unitPrice);
								// Reached only after every house field above has been read without
								// an exception.
								house_looked_detail_rl.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UIHelper.ToastMessage(HouseCollectionDetailActivty.this, "网络连接失败");
					}
				});
	}
}
