/*
 * Shows a sale agreement for one house and, after the user ticks the box and submits, posts the
 * chosen sale method to the server. onCreate reads houseid, type and position from the intent.
 * onClick refuses to submit until the checkbox is ticked. submit builds the request through
 * ApiClient2 and sends it with xUtils HttpUtils. The reply decides the result: error 0 closes with
 * result 1, a server error shows its error_description, and a network failure shows a toast.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * @description 协议页：type 1、3 屋主急售，2、4 限时出售（3、4 来自房源提交成功页）。勾选同意后提交，房屋记下出售方式（4 急售，16 限时），
 *              返回 result 1 带 position 和 method；返回键返回 result 2。
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

	ImageView header_back;
	TextView agree_title;
	CheckBox agree_checkbox;
	Button agree_submit_button;
	AppConfig appConfig;
	String houseid;
	int type;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		houseid = getIntent().getStringExtra("houseid");
		// Defaults to 1 when absent, so a missing type shows the urgent sale title and later sends
		// method 4.
		type = getIntent().getIntExtra("type", 1);
		// Not used on this screen except to be echoed back in the result intent, so the caller can
		// update the matching row.
		position = getIntent().getIntExtra("position", 0);
		findViews();
		agree_title.setText(type == 2 || type == 4 ? "限时出售协议" : "屋主急售协议");
	}

	@Override
	protected void findViews() {
		header_back = (ImageView) findViewById(R.id.header_back);
		agree_title = (TextView) findViewById(R.id.agree_title);
		agree_checkbox = (CheckBox) findViewById(R.id.agree_checkbox);
		agree_submit_button = (Button) findViewById(R.id.agree_submit_button);
		header_back.setOnClickListener(this);
		agree_submit_button.setOnClickListener(this);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			onBackPressed();
		} else if (v.getId() == R.id.agree_submit_button) {
			if (!agree_checkbox.isChecked()) {
				UIHelper.ToastMessage(this, "请先阅读并同意协议");
				return;
			}
			submit();
		}
	}

	@Override
	public void onBackPressed() {
		// Result 2 tells the caller the user left without agreeing; the header back icon also ends
		// up here.
		setResult(2);
		finish();
	}

	/**
	 * 提交协议：房屋记下出售方式
	 */
	private void submit() {
		// Types 2 and 4 map to 16 and every other value, including the default 1, maps to 4; e.g.
		// type 3 sends "4".
		final int method = type == 2 || type == 4 ? 16 : 4;
		ApiClient2 apiClient = new ApiClient2();
		apiClient.put_user_house_method(appConfig.get("userid"), houseid, method + "");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, apiClient.url_t, apiClient.params_t,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// error 0 is success; a reply without the error key throws
							// JSONException, which is only printed, so the page stays open with no
							// message.
							if (json.getInt("error") == 0) {
								Intent intent = new Intent();
								intent.putExtra("position", position);
								intent.putExtra("method", method);
								// The method is final so this callback can return it, letting the
								// caller know which sale mode was recorded without asking the
								// server again.
								setResult(1, intent);
								finish();
							} else {
								UIHelper.ToastMessage(AgreementActivity.this, json.getString("error_description"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UIHelper.ToastMessage(AgreementActivity.this, "网络连接失败");
					}
				});
	}
}
