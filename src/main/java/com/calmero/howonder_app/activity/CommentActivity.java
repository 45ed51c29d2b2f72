/*
 * Shows a house card, a visit's date, time and agent, and three rating bars plus two text fields,
 * and submits the user's review of that visit. onCreate reads ids and a type code from the intent;
 * type 3, 8 or 9 sets the header and chooses between the house card and the date row. An optional
 * houseStr JSON fills the house card directly. data() then fetches the visit record, fills the
 * agent views and, when a review exists, stores its scores and text in fields that myHandler
 * copies into the views. The save button posts those fields and returns result code 5 on success.
 */
package com.calmero.howonder_app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.appWiget.RoundImageView;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.AsyncImageLoader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity {
	ImageView spread_image;
	ImageView header_back;
	RoundImageView agent_portrait;
	RatingBar total_ratingbar;
	RatingBar service_attitude_ratingbar;
	RatingBar professional_degree_ratingbar;
	EditText agent_story;
	EditText take_look_note;
	TextView header_text;
	String userid;
	String houseid;
	String visitid;
	String visithouse;
	String houseStr;
	/**
	 * Screen mode from the intent, 0 when absent: 3 and 8 show the house card, 9 shows the date
	 * row; it also picks which request data() builds.
	 */
	int type;
	/**
	 * impression, service and profession hold whole-number ratings; they are written by the rating
	 * listeners and by a loaded review, and read when the save button posts.
	 */
	int impression;
	int service;
	int profession;
	/**
	 * remark and comment hold a loaded review's text until myHandler puts it into take_look_note
	 * and agent_story.
	 */
	String remark;
	String comment;
	Button save_submit;
	ApiClient2 apiClient2 = new ApiClient2();
	TextView date_conent;
	TextView time_content;
	TextView take_look_agent_content;
	TextView agent_name;
	TextView district_tip;
	TextView district_content;
	TextView zonghe_content; // 综合
	TextView fuwu_content; // 服务
	TextView zhuanye_content; // 专业
	TextView star_agent_content;
	AsyncImageLoader asyncImageLoader;
	RelativeLayout house_rl;
	RelativeLayout date_rl;
	TextView already_sell_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncImageLoader = new AsyncImageLoader(getApplicationContext());
		userid = getIntent().getStringExtra("userid");
		houseid = getIntent().getStringExtra("houseid");
		visitid = getIntent().getStringExtra("visitid");
		visithouse = getIntent().getStringExtra("visithouse");
		houseStr = getIntent().getStringExtra("houseStr");
		type = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.take_look_remark);
		take_look_note = (EditText) findViewById(R.id.take_look_note);
		agent_portrait = (RoundImageView) findViewById(R.id.agent_portrait);
		header_text = (TextView) findViewById(R.id.header_text);
		house_rl = (RelativeLayout) findViewById(R.id.house_rl);
		date_rl = (RelativeLayout) findViewById(R.id.date_rl);
		// Any other type leaves the header text and section visibility as set in the layout.
		switch (type) {
		// 看过的房子
		case 3:
			header_text.setText("看过的房子");
			house_rl.setVisibility(View.VISIBLE);
			date_rl.setVisibility(View.GONE);
			break;
		case 8:
			header_text.setText("待评价");
			house_rl.setVisibility(View.VISIBLE);
			date_rl.setVisibility(View.GONE);
			break;
		case 9:
			header_text.setText("带看备注");
			house_rl.setVisibility(View.GONE);
			date_rl.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// houseStr is a JSON house record passed by the caller; when it is absent the house card
		// keeps its layout content. A missing key throws JSONException, which skips the rest of
		// the card, including the image load.
		if (houseStr != null) {
			try {
				JSONObject json = new JSONObject(houseStr);
				json.getString("id");
				String project = json.getString("project");
				// Units are appended as text, so "120" becomes "120万" and "89" becomes "89m²".
				String price = json.getString("price") + "万";
				String district = json.getString("district");
				String street = json.getString("street");
				String housingType = json.getString("housingType");
				String buildingArea = json.getString("buildingArea") + "m²";
				String towards = json.getString("towards");
				String unitPrice = json.getString("unitPrice") + "元/平";
				final String img = json.getString("img");
				spread_image = (ImageView) findViewById(R.id.spread_image);

				// loadImageFromUrl runs on a new thread each time this block runs, so the download
				// does not hold the activity's main thread.
				new Thread() {
					@Override
					public void run() {
						final Bitmap bitmap = asyncImageLoader.loadImageFromUrl(img);
						// 视图只能在主线程中更新
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								spread_image.setImageBitmap(bitmap);
							}
						});
					}
				}.start();

				TextView plateform_tip = (TextView) findViewById(R.id.plateform_tip);
				TextView action_tip = (TextView) findViewById(R.id.action_tip);
				TextView action_content = (TextView) findViewById(R.id.action_content);
				TextView action_content_2 = (TextView) findViewById(R.id.action_content_2);
				TextView action_tip_1 = (TextView) findViewById(R.id.action_tip_1);
				TextView action_tip_2 = (TextView) findViewById(R.id.action_tip_2);
				TextView action_tip_3 = (TextView) findViewById(R.id.action_tip_3);
				TextView unitprice = (TextView) findViewById(R.id.unitprice);
				plateform_tip.setText(project);
				action_tip.setText(price);
				action_content.setText(district);
				action_content_2.setText(street);
				action_tip_1.setText(housingType);
				action_tip_2.setText(buildingArea);
				action_tip_3.setText(towards);
				unitprice.setText(unitPrice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		save_submit = (Button) findViewById(R.id.save_submit);
		save_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpUtils httpUtils = new HttpUtils();
				// Ratings are sent as decimal strings, so a rating of 4 goes as "4", and 0 goes
				// when a bar was never touched and no review was loaded. agent_story is looked up
				// further down in onCreate, but this click handler only runs after onCreate has
				// finished.
				apiClient2.put_user_house_visit_info(userid, visitid,
						impression + "", profession + "", service + "",
						agent_story.getText().toString(), take_look_note
								.getText().toString());

				// url_t and params_t are read right after put_user_house_visit_info, so that call
				// must run first.
				httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t,
						apiClient2.params_t, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									System.out.println(responseInfo.result);
									JSONObject json = new JSONObject(responseInfo.result);
									// On a zero "error" field the caller receives result code 5
									// and the screen closes; other codes and unparsable bodies
									// leave the screen open with no message.
									if (json.getInt("error") == 0) {
										setResult(5);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								UIHelper.ToastMessage(CommentActivity.this, "网络连接失败");
							}
						});
			}
		});

		district_tip = (TextView) findViewById(R.id.district_tip);
		district_content = (TextView) findViewById(R.id.district_content);
		zonghe_content = (TextView) findViewById(R.id.zonghe_content); // 综合
		fuwu_content = (TextView) findViewById(R.id.fuwu_content); // 服务
		zhuanye_content = (TextView) findViewById(R.id.zhuanye_content); // 专业
		star_agent_content = (TextView) findViewById(R.id.star_agent_content);
		agent_story = (EditText) findViewById(R.id.agent_story);
		total_ratingbar = (RatingBar) findViewById(R.id.total_ratingbar);
		service_attitude_ratingbar = (RatingBar) findViewById(R.id.service_attitude_ratingbar);
		professional_degree_ratingbar = (RatingBar) findViewById(R.id.professional_degree_ratingbar);
		// Each of the three rating listeners casts the float rating to int, so a half-star is
		// dropped: 3.5 becomes 3.
		total_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						impression = (int) rating;
					}
				});
		service_attitude_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						service = (int) rating;
					}
				});
		professional_degree_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						profession = (int) rating;
					}
				});
		date_conent = (TextView) findViewById(R.id.date_conent); // 日期
		time_content = (TextView) findViewById(R.id.time_content); // 时间
		take_look_agent_content = (TextView) findViewById(R.id.take_look_agent_content);
		agent_name = (TextView) findViewById(R.id.agent_name);

		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setClickable(true);
		header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// data() runs last because its callback writes to the views found above.
		data();
	}

	/**
	 * Main-thread handler: message 1 copies the current impression, service, profession, comment
	 * and remark fields into the rating bars and text fields once data() has set them.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				total_ratingbar.setProgress(impression);
				service_attitude_ratingbar.setProgress(service);
				professional_degree_ratingbar.setProgress(profession);
				agent_story.setText(comment);
				take_look_note.setText(remark);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the visit request for the current type, then sends it. Types 3 and 8 look the record
	 * up by visithouse and type 9 by houseid and visitid; other types make no ApiClient2 call
	 * before the send.
	 */
	private void data() {
		HttpUtils httpUtils = new HttpUtils();
		switch (type) {
		// 看过的房子
		case 3:
			apiClient2.get_user_visit_house_info(userid, visithouse);
			break;
		case 8:
			apiClient2.get_user_visit_house_info(userid, visithouse);
			break;
		case 9:
			apiClient2.get_user_house_visit_info(userid, houseid, visitid);
			break;
		default:
			break;
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							System.out.println(responseInfo.result);
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							int error = jsonObject.getInt("error");
							if (error == 0) {
								JSONObject result = jsonObject
										.getJSONObject("result");
								// The loaded record's id replaces visitid, so a later save posts
								// against this record rather than the intent's value.
								visitid = result.getString("id");
								String date = result.getString("date");
								date_conent.setText(date);
								String time = result.getString("time");
								time_content.setText(time);
								final JSONObject broker = result
										.getJSONObject("broker");
								take_look_agent_content.setText(broker
										.getString("name"));
								agent_name.setText(broker.getString("name"));
								String major = broker.getString("major");
								zonghe_content.setText(major); // 综合：
								String serviceText = broker.getString("service");
								fuwu_content.setText(serviceText); // 服务:
								String professionText = broker
										.getString("profession");
								zhuanye_content.setText(professionText); // 专业:
								// optInt gives 0 when level is missing, showing "0星经纪人"; the other
								// broker keys use getString and throw when absent, which skips the
								// rest, including the review and the handler message.
								int level = broker.optInt("level");
								star_agent_content.setText(level + "星经纪人");
								String region = broker.getString("region");
								district_tip.setText(region);
								String team = broker.getString("team");
								district_content.setText("-" + team);
								new Thread() {
									@Override
									public void run() {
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

								// Review scores arrive as strings and go through double to int:
								// "4.5" becomes 4. Without a review, the fields keep their current
								// values.
								if (result.has("review")) {
									JSONObject review = result
											.getJSONObject("review");
									impression = (int) Double
											.parseDouble(review
													.getString("impression"));
									profession = (int) Double
											.parseDouble(review
													.getString("profession"));
									service = (int) Double
											.parseDouble(review
													.getString("service"));
									comment = review.getString("comment");
									remark = review.getString("remark");
								}
								// Sent even without a review, so the views then show whatever the
								// rating and text fields hold at that moment.
								myHandler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UIHelper.ToastMessage(CommentActivity.this, "网络连接失败");
					}
				});
	}
}
