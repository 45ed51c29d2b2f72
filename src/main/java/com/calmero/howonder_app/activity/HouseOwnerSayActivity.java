/*
 * Lets the user write or edit a comment on one house, identified by the houseid extra, with the
 * edit field prefilled from the comment extra. Submitting non-empty text has ApiClient2 build the
 * request, and xUtils then POSTs its url_t and params_t. A reply with error 0 hands the launching
 * intent back with the new comment under result code 3 and closes. Other replies are shown raw in
 * a toast.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * 房源点评
 */
public class HouseOwnerSayActivity extends BaseActivity {

	ImageView header_back;
	Button submit_owner_say;
	ApiClient2 apiClient2 = new ApiClient2();
	EditText house_owner_say_et;
	String houseid;
	AppConfig appConfig;
	/**
	 * Prefill text passed by the caller; null or empty leaves the field blank.
	 */
	String comment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_owner_say);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		houseid = getIntent().getStringExtra("houseid");
		comment = getIntent().getStringExtra("comment");
		System.out.println(houseid + "");
		// findViews must run before setListeners and the prefill, since both use the views it
		// binds.
		findViews();
		setListeners();
		if (!TextUtils.isEmpty(comment)) {
			house_owner_say_et.setText(comment);
		}
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void findViews() {
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setClickable(true);
		submit_owner_say = (Button) findViewById(R.id.submit_owner_say);

		house_owner_say_et = (EditText) findViewById(R.id.house_owner_say_et);
	}

	@Override
	protected void setListeners() {
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit_owner_say.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only zero-length text is blocked; whitespace-only text counts as content and is
				// sent.
				if (TextUtils.isEmpty(house_owner_say_et.getText().toString())) {
					UIHelper.ToastMessage(getApplicationContext(), "内容为空");
				} else {
					// This call prepares url_t and params_t on apiClient2, which the POST below
					// reads.
					apiClient2.post_user_house_comment(
							appConfig.get("userid"), houseid, house_owner_say_et
									.getText().toString());
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								System.out.println(responseInfo.result);
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								if (jsonObject.getInt("error")==0) {
									Toast.makeText(getApplicationContext(), "评论成功！", Toast.LENGTH_LONG).show();
									// Reusing the launching intent as result data gives the caller
									// its own extras back, with comment replaced by the text just
									// sent.
									Intent intent = getIntent();
									intent.putExtra("comment", house_owner_say_et.getText().toString());
									setResult(3, intent);
									finish();
								}else {
									// A JSON reply with a non-zero error is shown whole and the
									// screen stays open for another try.
									Toast.makeText(getApplicationContext(), jsonObject.toString(),Toast.LENGTH_LONG ).show();
								}
							} catch (Exception e) {
								// 回复不是 JSON 或没有 error 时，也把整个回复显示出来
								Toast.makeText(getApplicationContext(), responseInfo.result, Toast.LENGTH_LONG).show();
							}

						}
					});
				}
			}
		});
	}

}
