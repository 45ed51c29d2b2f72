/*
 * Collects a rental listing (price, name, district and detailed address) and submits it to the
 * server. onCreate builds the views, prefills the stored mobile for a logged-in user and hides the
 * verification-code row, then loads the district list asynchronously into maps, which feeds the
 * province spinner. Picking a district stores its id in districtid, which both the address search
 * and the submission read. On submit, onClick validates the fields in order. A user without a
 * stored userid is first logged in with phone and code, and only that login's success response
 * sends the listing.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jpushdemo.ExampleUtil;
import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.appWiget.TimeButton;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentMyHouseActivity extends BaseActivity implements View.OnClickListener {

	EditText sell_city_name, sell_name_input, sell_price,
			sell_detail_information_input2, sell_checkcode_input,
			sell_phone_input;
	Button sell_submit_button;
	private Spinner province, city;
	/**
	 * District rows, each a map with keys "id" and "name". The adapter shows "name" and the
	 * selection listener reads "id" at the same position, so both must use this one list.
	 */
	ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;
	/**
	 * Shared client used for the district list and for the listing POST. Each use calls one of its
	 * methods and then reads url_t (and params_t), so that call must come right before the send.
	 */
	ApiClient2 apiClient2 = new ApiClient2();
	RelativeLayout sell_secode_rl;
	TimeButton check_num;
	AppConfig appConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before the prefill check below, which reads userid and mobile from it, and before
		// that prefill's setText fires the phone watcher, which also reads it.
		appConfig=AppConfig.getAppConfig(getApplicationContext());
		setContentView(R.layout.rent_my_house);
		findViews();
		// Only a user with both a stored userid and mobile skips verification. Setting the text
		// here already runs the watcher added in findViews, which enables the hidden code button
		// if the number is a valid mobile.
		if (!TextUtils.isEmpty(appConfig.get("userid")) && !TextUtils.isEmpty(appConfig.get("mobile"))) {
			sell_phone_input.setText(appConfig.get("mobile")+"");
			sell_secode_rl.setVisibility(View.GONE);
			check_num.setVisibility(View.GONE);
		}
		sell_city_name.setText("大连");
		sell_city_name.setEnabled(false);

		// The request below goes to whatever url_t holds once get_district_list returns.
		apiClient2.get_district_list();
		HttpUtils httpUtils = new HttpUtils();
		// This request is asynchronous. adapter is assigned below before the response handler
		// calls notifyDataSetChanged on it.
		httpUtils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							JSONArray array = jsonObject.getJSONArray("result");
							// Clearing first keeps a repeated response from doubling the list.
							// maps is the object the adapter was built on, so it is refilled in
							// place, not replaced.
							maps.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject district = array.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("id", district.getString("id"));
								map.put("name", district.getString("name"));
								maps.add(map);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							// A malformed reply or a row missing id or name ends parsing here.
							// Rows added before the bad one stay in maps, but the adapter is not
							// notified.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
					}
				});

		adapter = new SimpleAdapter(this, maps, R.layout.spinner_item,
				new String[] { "name" }, new int[] { R.id.spinner_item_tv });
		province.setAdapter(adapter);
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes maps directly because the adapter lists maps in order. The
				// detail address is cleared because it was picked by a search scoped to the
				// previous districtid.
				districtid = maps.get(position).get("id");
				sell_detail_information_input2.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	ImageView header_back;

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.sell_my_house_header).findViewById(
				R.id.header_text)).setText("我要出租");
		sell_city_name = (EditText) findViewById(R.id.sell_city_name);
		sell_name_input = (EditText) findViewById(R.id.sell_name_input);
		sell_price = (EditText) findViewById(R.id.sell_price);
		sell_detail_information_input2 = (EditText) findViewById(R.id.sell_detail_information_input2);
		sell_detail_information_input2.setOnClickListener(this);
		sell_checkcode_input = (EditText) findViewById(R.id.sell_checkcode_input);
		sell_phone_input = (EditText) findViewById(R.id.sell_phone_input);
		sell_secode_rl = (RelativeLayout) findViewById(R.id.sell_secode_rl);
		province = (Spinner) findViewById(R.id.province);
		city = (Spinner) findViewById(R.id.city);
		sell_submit_button = (Button) findViewById(R.id.sell_submit_button);
		sell_submit_button.setOnClickListener(this);
		header_back = (ImageView) findViewById(R.id.sell_my_house_header)
				.findViewById(R.id.header_back);
		header_back.setOnClickListener(this);

		check_num = (TimeButton) findViewById(R.id.check_num);
		// The code button stays disabled and gray until the phone watcher sees a valid mobile.
		check_num.setClickable(false);
		check_num.setTextColor(getResources().getColor(R.color.bg_Gray));
		sell_phone_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A valid mobile enables the code button whether or not a user is logged in.
				if (com.calmero.howonder_app.util.StringUtils.isMobileNO(s
						.toString())) {
					check_num.setTextColor(getResources().getColor(
							R.color.bg_Black));
					check_num.setClickable(true);
				} else {
					// For a logged-in user whose prefilled number is edited into one that is not a
					// valid mobile, the code row and button hidden in onCreate reappear, gray and
					// disabled.
					if (!TextUtils.isEmpty(appConfig
							.get("userid"))) {
						check_num.setVisibility(View.VISIBLE);
						sell_secode_rl
								.setVisibility(android.view.View.VISIBLE);
						check_num.setTextColor(getResources().getColor(
								R.color.bg_Gray));
						check_num.setClickable(false);
					}
				}

			}
		});
		check_num.setTextAfter("秒后重新获取").setTextBefore("获取验证码")
				.setLenght(30 * 1000);
		check_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String inputPhoneNumber = sell_phone_input.getText()
						.toString().trim();
				// 获取用户输入的“验证码”
				String inputCodeNumber = sell_checkcode_input.getText()
						.toString().trim();

				// Checked again at click time, so the code request only goes out for a non-empty,
				// valid mobile.
				if (TextUtils.isEmpty(inputPhoneNumber)) {
					Toast.makeText(RentMyHouseActivity.this, "电话号码不能为空！",
							Toast.LENGTH_LONG).show();
				} else if (!com.calmero.howonder_app.util.StringUtils
						.isMobileNO(inputPhoneNumber)) {
					Toast.makeText(RentMyHouseActivity.this, "电话号码输入位数错误！",
							Toast.LENGTH_LONG).show();
				} else {
					// Local client shadowing the field; its url_t and params_t are separate from
					// the ones the listing submission reads.
					final ApiClient2 apiClient2 = new ApiClient2();
					// The phone and the fixed value "5" are passed as given.
					apiClient2.get_secode(inputPhoneNumber, "5");
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t,
							apiClient2.params_t,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									try {
										JSONObject jsonObject=new JSONObject(responseInfo.result);
										System.out.println(responseInfo.result);
										// A nonzero error shows the server's error_description.
										if (jsonObject.getInt("error")==0) {
											JSONObject result=jsonObject.getJSONObject("result");
										}else {
											UIHelper.ToastMessage(getApplicationContext(),jsonObject.getString("error_description"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Unlike the other failure handlers, this shows the exception
									// code and message joined by a colon, for example a code of
									// 404 gives "404:" followed by msg.
									UIHelper.ToastMessage(getApplicationContext(),  error.getExceptionCode()+":"+msg);
								}
							});
				}

			}
		});
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setListeners() {
	}

	String districtid;

	@Override
	public void onClick(View v) {
		// Checks run in this order, and each failure shows a toast and returns, so only the first
		// problem is reported.
		if (v.getId() == R.id.sell_submit_button) {
			if (TextUtils.isEmpty(sell_price.getText().toString())) {
				Toast.makeText(RentMyHouseActivity.this, "价钱未填写",
						Toast.LENGTH_LONG).show();
				return;
			}
			// 只有小数点之类不是数的价钱，不能交给 parseDouble
			if (!sell_price.getText().toString().matches("\\d*\\.?\\d+|\\d+\\.")) {
				Toast.makeText(RentMyHouseActivity.this, "价钱格式不对！",
						Toast.LENGTH_LONG).show();
				return;
			}
			// The pattern admits no sign, so this only rejects zero values such as "0" or "0.00".
			if (Double.parseDouble(sell_price.getText().toString())<=0) {
				Toast.makeText(RentMyHouseActivity.this, "价钱小于0",
						Toast.LENGTH_LONG).show();
				return;
			}
			// isShown is false when the field or any of its ancestors is not visible.
			if (sell_phone_input.isShown()) {
				if (TextUtils.isEmpty(sell_phone_input.getText().toString())) {
					Toast.makeText(RentMyHouseActivity.this, "电话不能为空！",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (!StringUtils
					.isMobileNO(sell_phone_input.getText().toString())) {
				Toast.makeText(RentMyHouseActivity.this, "电话格式不对！",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Required only while the field is on screen, which follows the visibility set by
			// onCreate and the phone watcher.
			if (sell_checkcode_input.isShown()) {
				if (TextUtils.isEmpty(sell_checkcode_input.getText().toString())) {
					Toast.makeText(RentMyHouseActivity.this, "验证码不能为空！",
							Toast.LENGTH_LONG).show();
					return;
				}
			}

			if (TextUtils.isEmpty(sell_price.getText().toString())) {
				Toast.makeText(RentMyHouseActivity.this, "计划售价未填写！",
						Toast.LENGTH_LONG).show();
				return;
			}
			// getSelectedItem is null while the spinner has no rows, for example before the
			// district list arrives or after it failed.
			if (province.getSelectedItem() == null
					|| TextUtils.isEmpty(province.getSelectedItem().toString())) {
				Toast.makeText(RentMyHouseActivity.this, "所属行政区未选择",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils
					.isEmpty(sell_detail_information_input2.getText().toString())) {
				Toast.makeText(RentMyHouseActivity.this, "详情地址未填写",
						Toast.LENGTH_LONG).show();
				return;
			}
			// The listing POST is sent from inside the login's success handler because it needs
			// the userid stored there.
			if (TextUtils.isEmpty(appConfig.get("userid"))) {
				// 未登录：先用验证码登录，再提交房源
				final ApiClient2 loginClient=new ApiClient2();
				// Phone, code, the app key from ExampleUtil and the fixed "1" are passed as given.
				loginClient.auth_selogin(sell_phone_input
						.getText().toString(), sell_checkcode_input.getText()
						.toString(),ExampleUtil.getAppKey(getApplicationContext()),"1");
				HttpUtils httpUtils=new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,loginClient.url_t,loginClient.params_t, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							System.out.println(response.result);
							if (jsonObject.getInt("error") == 0) {

								JSONObject user = jsonObject
										.getJSONObject("result");
								// Each getString throws JSONException on a missing key. The catch
								// below only prints it, so keys set before the failing one stay
								// stored and no listing is posted. owner uses optString and
								// becomes an empty string when absent.
								appConfig.set("userid", user.getString("id"));
								appConfig.set("name", user.getString("name"));
								appConfig.set("gender",
										user.getString("gender"));
								appConfig.set("mobile",
										user.getString("mobile"));
								appConfig.set("hasPwd",
										user.getString("hasPwd"));
								appConfig.set("owner", user.optString("owner"));
								sendBroadcast(new Intent("com.calmero.howonder_app.PERSONAL_ACTION"));
								// userid is read back from appConfig, just set above. districtid
								// is whatever the spinner last selected, or null if onItemSelected
								// never ran. The trailing "1", "2", "0" are fixed values passed as
								// given.
								apiClient2.post_user_house(
										appConfig.get("userid"), sell_price
												.getText().toString(), districtid,
										sell_detail_information_input2
												.getText().toString(),
										sell_name_input.getText().toString(),
										"1", "2","0");
								HttpUtils httpUtils = new HttpUtils();
								httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t,
										apiClient2.params_t,
										new RequestCallBack<String>() {

											@Override
											public void onSuccess(
													ResponseInfo<String> response) {
												try {
													JSONObject jsonObject = new JSONObject(
															response.result);
													System.out
															.println(response.result);
													if (jsonObject.getInt("error") == 0) {
														// On success the result screen opens with the tip
														// text; this activity is not finished and stays on
														// the back stack.
														Intent intent=new Intent(RentMyHouseActivity.this, SuccessSubmitRentActivity.class);
														intent.putExtra("success_tip", "恭喜您，出租信息提报成功！稍后您的专属经纪人会与您取得联系！");
														startActivity(intent);
													} else {
														UIHelper.ToastMessage(getApplicationContext(),jsonObject.getString("error_description"));
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}

											}

											@Override
											public void onFailure(
													HttpException exception,
													String error) {
												UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
											}
										});

							}else {
								UIHelper.ToastMessage(getApplicationContext(),jsonObject.getString("error_description"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException exception, String error) {
						UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
					}
				});
			}else{
				// Logged-in path: the same post_user_house call and response handling as after a
				// fresh login.
				apiClient2.post_user_house(appConfig.get("userid"), sell_price
						.getText().toString(), districtid,
						sell_detail_information_input2
						.getText().toString(),
						sell_name_input.getText().toString(),
						"1", "2","0");
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t,
						apiClient2.params_t,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> response) {
								try {
									JSONObject jsonObject = new JSONObject(
											response.result);
									System.out
											.println(response.result);
									if (jsonObject.getInt("error") == 0) {
										Intent intent=new Intent(RentMyHouseActivity.this, SuccessSubmitRentActivity.class);
										intent.putExtra("success_tip", "恭喜您，出租信息提报成功！稍后您的专属经纪人会与您取得联系！");
										startActivity(intent);
									} else {
										UIHelper.ToastMessage(getApplicationContext(),jsonObject.getString("error_description"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(
									HttpException exception,
									String error) {
								UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
							}
						});
			}
		
		} else if (v.getId() == header_back.getId()) {
			finish();
		} else if (v.getId() == sell_detail_information_input2.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, SearchAddressActivity.class);
			intent.putExtra("districtid", districtid);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with result code 1 is taken, and its "address" extra replaces the field's
		// text.
		if (requestCode == 1 && resultCode == 1) {
			sell_detail_information_input2.setText(data
					.getStringExtra("address"));
		}
	}

}
