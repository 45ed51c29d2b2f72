/*
 * Second step of selling a house: reads price, district id, address and name from the launching
 * intent and lets the user choose between two radio options that set type. On submit, type 1 posts
 * the house at once through the shared ApiClient2 and HttpUtils and opens the success screen with
 * the returned id and a tip text. Type 2 forwards the four values to RecommandAgentActivity2. All
 * views and listeners are set up in onCreate, and the BaseActivity hooks are left empty.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SellMyHouse2Activity extends BaseActivity {
	View sell_my_house_2_header;
	RadioGroup sell_my_house_2_gr;
	RadioButton sell_my_house_2_rb_1, sell_my_house_2_rb_2;
	ImageView header_back;
	Button sell_submit_button_2;
	// type是自主卖房和推荐卖房的标示;
	int type = 1;
	String price;
	String districtid;
	String address;
	String name;
	String result;
	AppConfig appConfig;
	/**
	 * One client and one HttpUtils serve every submit tap. post_user_house is called with the form
	 * values before each send, and send then uses the client's url_t and params_t.
	 */
	ApiClient2 apiClient2 = new ApiClient2();
	HttpUtils httpUtils = new HttpUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_my_house_2);
		// getStringExtra gives null for any missing extra, and these values are passed on
		// unchanged to the request or to the next screen.
		price = getIntent().getStringExtra("price");
		districtid = getIntent().getStringExtra("districtid");
		address = getIntent().getStringExtra("address");
		name = getIntent().getStringExtra("name");
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		sell_my_house_2_header = findViewById(R.id.sell_my_house_2_header);
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setClickable(true);
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		sell_my_house_2_gr = (RadioGroup) findViewById(R.id.sell_my_house_2_gr);
		sell_my_house_2_gr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id matching neither button leaves type as it was.
				if (checkedId == R.id.sell_my_house_2_rb_1) {
					type = 1;
				} else if (checkedId == R.id.sell_my_house_2_rb_2) {
					type = 2;
				}
			}
		});
		sell_submit_button_2 = (Button) findViewById(R.id.sell_submit_button_2);
		sell_submit_button_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					// The user id comes from AppConfig at click time, together with the four
					// values from the intent.
					apiClient2.post_user_house(appConfig.get("userid"), price,
							districtid, address, name, "1", "1", "0");
					httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t,
							apiClient2.params_t, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try {
										JSONObject jsonObject = new JSONObject(responseInfo.result);
										System.out.println(responseInfo.result);
										// On error 0, the "result" string becomes "houseid" for
										// the success screen, along with a fixed tip. Otherwise
										// error_description is toasted. A JSON parse failure is
										// only printed.
										if (jsonObject.getInt("error") == 0) {
											String result = jsonObject.getString("result");
											Intent intent = new Intent(SellMyHouse2Activity.this, SuccessSubmitHouseResourcesActivity.class);
											intent.putExtra("houseid", result);
											intent.putExtra("success_tip", "恭喜您，房源提报成功。\n稍后您的专属经纪人会与您取得联系，请您耐心等候！");
											startActivity(intent);
										} else {
											String error_description = jsonObject
													.getString("error_description");
											UIHelper.ToastMessage(
													getApplicationContext(),
													error_description);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
								}
							});
					break;

				case 2:
					Intent intent = new Intent(SellMyHouse2Activity.this,
							RecommandAgentActivity2.class);
					// The "type" extra sent here is the integer 1, whatever this screen's own type
					// field holds.
					intent.putExtra("type", 1);
					intent.putExtra("price", price);
					intent.putExtra("districtid", districtid);
					intent.putExtra("address", address);
					intent.putExtra("name", name);
					startActivity(intent);
					break;
				// type is only ever set to 1 or 2, so this branch does nothing.
				default:
					break;

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only defers to the superclass. No result from a started activity is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Left empty because onCreate already looks up and wires every view itself.
	 */
	@Override
	protected void findViews() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}
}
