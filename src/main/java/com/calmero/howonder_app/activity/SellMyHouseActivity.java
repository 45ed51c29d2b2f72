/*
 * Collects a house-sale listing (price, district, address, owner name, phone) and hands it to
 * SellMyHouse2Activity. onCreate loads the district list into the province spinner through the
 * shared maps list. Picking a district sets districtid, which both the address search and the next
 * screen receive. A logged-in user with a stored mobile skips the verification code. Otherwise the
 * phone watcher enables the code button, and on submit the app first logs in by code and saves the
 * returned profile in AppConfig.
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

public class SellMyHouseActivity extends BaseActivity implements View.OnClickListener {
	EditText sell_phone_input;
	EditText sell_checkcode_input;
	EditText sell_name_input;
	EditText sell_price;
	EditText sell_city_name;
	EditText sell_detail_information_input2;
	RelativeLayout sell_secode_rl;
	Button sell_submit_button;
	ImageView header_back;
	AppConfig appConfig;
	private Spinner province, city; // 两个下拉框
	/**
	 * Backing list for adapter and the only source of districtid; the district callback refills it
	 * in place and onItemSelected indexes it by spinner position.
	 */
	ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
	SimpleAdapter adapter;
	TimeButton check_num;
	/**
	 * Stays null until the spinner reports a selection, and is passed as is to
	 * SearchAddressActivity and SellMyHouse2Activity.
	 */
	String districtid;
	ApiClient2 apiClient2 = new ApiClient2();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before findViews because the phone watcher and the checks below read userid and
		// mobile from it.
		appConfig = AppConfig.getAppConfig(this.getApplicationContext());
		setContentView(R.layout.sell_my_house);
		findViews();
		if (!TextUtils.isEmpty(appConfig.get("userid"))
				&& !TextUtils.isEmpty(appConfig.get("mobile"))) {
			// setText fires the watcher attached in findViews, which may show the code row again;
			// hiding it on the next lines, after setText, makes the hide win.
			sell_phone_input.setText(appConfig.get("mobile") + "");
			sell_secode_rl.setVisibility(View.GONE);
			check_num.setVisibility(View.GONE);
		}
		sell_city_name.setText("大连");
		sell_city_name.setEnabled(false);
		// 异步请求区域列表
		apiClient2.get_district_list();
		HttpUtils h = new HttpUtils();
		// The callback runs after onCreate returns, on the main thread. So adapter, assigned
		// below, is already set when onSuccess calls notifyDataSetChanged.
		h.send(HttpRequest.HttpMethod.GET, apiClient2.url_t,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						try {
							JSONObject apiretobj = new JSONObject(str);
							JSONArray jsonArray = apiretobj
									.getJSONArray("result");
							// maps is the list adapter was built on, so it is cleared and
							// refilled in place. A new list would never reach the adapter.
							maps.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject t = jsonArray.getJSONObject(i);
								HashMap<String, String> m = new HashMap<String, String>();
								m.put("id", t.getString("id"));
								m.put("name", t.getString("name"));
								maps.add(m);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e1) {
							// A reply that is not JSON, lacks result, or has a row without id or
							// name lands here, possibly after maps was cleared or partly refilled,
							// and notifyDataSetChanged is skipped.
							e1.printStackTrace();
						}

					}
				});
		adapter = new SimpleAdapter(this, maps, R.layout.spinner_item,
				new String[] { "name" }, new int[] { R.id.spinner_item_tv });
		province.setAdapter(adapter);
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes maps directly because the adapter is built on that list;
				// position 2 takes the id of the third district returned.
				districtid = maps.get(position).get("id");
				// The address was searched within the previous district, because districtid goes
				// to SearchAddressActivity, so a new district clears it.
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

	@Override
	protected void findViews() {
		// Called from onCreate after setContentView, since the lookups would return null before
		// the layout is set. It also routes submit, back and address-field clicks to this
		// activity's onClick.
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
		check_num = (TimeButton) this.findViewById(R.id.check_num);
		// The code button starts disabled and gray; only the watcher below turns it on, once the
		// phone text passes StringUtils.isMobileNO.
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

				if (StringUtils.isMobileNO(s.toString())) {
					check_num.setTextColor(getResources().getColor(
							R.color.bg_Black));
					check_num.setClickable(true); // 获取验证码
				} else {
					// For a logged-in user an invalid number brings back the code row and disables
					// the button. For a guest nothing changes here, so a button enabled earlier
					// stays enabled, which is why the click handler checks the number again.
					if (!TextUtils.isEmpty(appConfig.get("userid"))) {
						sell_secode_rl.setVisibility(View.VISIBLE);
						check_num.setVisibility(View.VISIBLE);
						check_num.setTextColor(getResources().getColor(
								R.color.bg_Gray));
						check_num.setClickable(false); // 获取验证码
					}
				}
			}
		});
		// 倒计时
		check_num.setTextAfter("秒后重新获取").setTextBefore("获取验证码")
				.setLenght(30 * 1000);
		// 获取验证码点击事件
		check_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String phoneNumber = sell_phone_input.getText().toString()
						.trim();
				String verificationCode = sell_checkcode_input.getText()
						.toString().trim();

				if (TextUtils.isEmpty(phoneNumber)) {
					// 显示提示信息
					Toast.makeText(SellMyHouseActivity.this, "电话号码不能为空！",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					if (!StringUtils.isMobileNO(phoneNumber)) {
						Toast.makeText(SellMyHouseActivity.this, "电话号码输入位数错误！",
								Toast.LENGTH_LONG).show();
						return;
					}
				}
				ApiClient2 apiClient = new ApiClient2();
				// get_secode runs before send reads url_t and params_t from the same client; this
				// request builds its own client rather than using the field apiClient2.
				apiClient.get_secode(phoneNumber, "5");
				HttpUtils h = new HttpUtils();
				h.send(HttpRequest.HttpMethod.POST, apiClient.url_t,
						apiClient.params_t, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								UIHelper.ToastMessage(getApplicationContext(),
										error.getExceptionCode() + ":" + msg);
							}

							@Override
							public void onSuccess(ResponseInfo<String> res) {
								try {
									JSONObject apiretobj = new JSONObject(res.result);
									System.out.println(res.result);
									// error 0 shows nothing; any other value shows
									// error_description.
									int error = apiretobj.getInt("error");
									if (error != 0) {
										UIHelper.ToastMessage(getApplicationContext(),
												apiretobj.getString("error_description"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		});
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == sell_submit_button.getId()) {
			// Checks run in order, and the first failure shows a toast and stops. Price must be
			// non-empty and match digits with at most one point, so 12, 12.5, .5 and 12. pass
			// while . and 1,200 fail. It must then parse above zero, so 0 passes the format but is
			// rejected.
			if (TextUtils.isEmpty(sell_price.getText().toString())) {
				Toast.makeText(this, "价钱未填写", Toast.LENGTH_LONG).show();
			} else if (!sell_price.getText().toString().matches("\\d*\\.?\\d+|\\d+\\.")) { // 只有小数点之类不是数的价钱
				Toast.makeText(this, "价钱格式不对！", Toast.LENGTH_LONG).show();
			} else if (Double.parseDouble(sell_price.getText().toString()) <= 0) {
				Toast.makeText(this, "价钱小于0", Toast.LENGTH_LONG).show();
			} else if (sell_phone_input.isShown()
					&& TextUtils.isEmpty(sell_phone_input.getText().toString())) {
				Toast.makeText(this, "电话不能为空！", Toast.LENGTH_LONG).show();
			} else if (!StringUtils.isMobileNO(sell_phone_input.getText()
					.toString())) {
				// Runs whether or not the phone field is shown, so a prefilled mobile must also
				// pass isMobileNO.
				Toast.makeText(this, "电话格式不对！", Toast.LENGTH_LONG).show();
			} else if (sell_checkcode_input.isShown()
					&& TextUtils.isEmpty(sell_checkcode_input.getText()
							.toString())) { // 验证码
				Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(sell_price.getText().toString())) {
				Toast.makeText(this, "计划售价未填写！", Toast.LENGTH_LONG).show();
			} else if (province.getSelectedItem() == null
					|| TextUtils.isEmpty(province.getSelectedItem().toString())) { // 所属行政区
				// getSelectedItem is null while the district list has not loaded or came back
				// empty.
				Toast.makeText(this, "所属行政区未选择", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(sell_detail_information_input2
					.getText().toString())) {
				Toast.makeText(this, "详情地址未填写", Toast.LENGTH_LONG).show();
			} else {
				// 未登录，先用验证码登录
				if (TextUtils.isEmpty(appConfig.get("userid"))) {
					ApiClient2 apiClient2 = new ApiClient2();
					// Logs in with phone, code and the app key from ExampleUtil; navigation waits
					// for this reply.
					apiClient2.auth_selogin(
							sell_phone_input.getText().toString(),
							sell_checkcode_input.getText().toString(),
							ExampleUtil.getAppKey(getApplicationContext()), "1");
					HttpUtils h = new HttpUtils();
					h.send(HttpRequest.HttpMethod.POST, apiClient2.url_t,
							apiClient2.params_t, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
								}

								@Override
								public void onSuccess(ResponseInfo<String> res) {
									try {
										JSONObject apiretobj = new JSONObject(
												res.result);
										System.out.println(res.result);
										int error = apiretobj.getInt("error");
										if (error == 0) {
											JSONObject data_t = apiretobj
													.getJSONObject("result");
											appConfig.set("userid", "" + data_t.getString("id"));
											appConfig.set("name", "" + data_t.getString("name"));
											appConfig.set("gender", "" + data_t.getString("gender"));
											appConfig.set("mobile", "" + data_t.getString("mobile")); // 手机号码
											appConfig.set("hasPwd", "" + data_t.getString("hasPwd"));
											// owner uses optString, which gives an empty string
											// when the key is absent. The other fields use
											// getString, so a missing one throws, prints the trace
											// and skips navigation.
											appConfig.set("owner", "" + data_t.optString("owner"));
											sendBroadcast(new Intent("com.calmero.howonder_app.PERSONAL_ACTION"));
											// Builds the same extras as the logged-in branch below
											// (price, districtid, address, name); keep the two in
											// step.
											Intent intent = new Intent();
											intent.setClass(SellMyHouseActivity.this,
													SellMyHouse2Activity.class);
											intent.putExtra("price", sell_price
													.getText().toString());
											intent.putExtra("districtid",
													districtid);
											intent.putExtra("address",
													sell_detail_information_input2
															.getText()
															.toString());
											String username = "";
											if (!TextUtils
													.isEmpty(sell_name_input
															.getText()
															.toString())) {
												username = sell_name_input
														.getText()
														.toString();
											}
											intent.putExtra("name", username);
											startActivity(intent);
										} else {
											UIHelper.ToastMessage(
													getApplicationContext(),
													apiretobj.getString("error_description"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				} else {
					// Logged in: no code check or login call, so the listing goes straight to
					// SellMyHouse2Activity.
					Intent intent = new Intent();
					intent.setClass(SellMyHouseActivity.this,
							SellMyHouse2Activity.class);
					intent.putExtra("price", sell_price.getText().toString());
					intent.putExtra("districtid", districtid);
					intent.putExtra("address", sell_detail_information_input2
							.getText().toString());
					String username = "";
					if (!TextUtils
							.isEmpty(sell_name_input.getText().toString())) {
						username = sell_name_input.getText().toString();
					}
					intent.putExtra("name", username);
					startActivity(intent);

				}
			}
		} else if (v.getId() == header_back.getId()) {
			finish();
		} else if (v.getId() == sell_detail_information_input2.getId()) {
			// Opens the address search scoped by districtid, which is null if no district was
			// selected; the result returns under request code 1.
			Intent intent = new Intent();
			intent.setClass(SellMyHouseActivity.this,
					SearchAddressActivity.class);
			intent.putExtra("districtid", districtid);
			startActivityForResult(intent, 1);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the address search. Result code 1 is a custom value, not
		// RESULT_OK, so SearchAddressActivity has to return exactly 1 with an address extra.
		if (requestCode == 1 && resultCode == 1) {
			sell_detail_information_input2.setText(data
					.getStringExtra("address"));
		}
	}
}
