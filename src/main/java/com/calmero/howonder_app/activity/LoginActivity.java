/*
 * Login screen offering two modes: SMS code login (the default) and phone-plus-password login,
 * with the field type selecting which one the submit button runs. onCreate first loads AppConfig,
 * then binds views (findViews reads the saved mobile from that config), then wires listeners for
 * the tabs, the code button, back and submit. Each network call fills an ApiClient2 instance and
 * posts its url_t and params_t through xUtils HttpUtils. A successful login response writes the
 * user's fields into AppConfig, broadcasts the personal-info action and closes the activity. Any
 * failure only produces a toast or a printed stack trace.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jpushdemo.ExampleUtil;
import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.appWiget.TimeButton;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.MD5;
import com.calmero.howonder_app.util.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both modes share input_phoneNum. The SMS code goes in sign_checkNum inside
 * input_password_mark_layout, and the password goes in sign_checkNum5 inside
 * input_password_mark_layout5. The tab listeners show only one of those layouts at a time.
 */
public class LoginActivity extends BaseActivity {

	TextView fast_Login_Text;// 快速登陆
	TextView common_Login_TextView;// 普通登陆
	View view_line1,view_line2,input_password_mark_layout,input_password_mark_layout5;
	EditText input_phoneNum;//电话号码 
	EditText sign_checkNum;// 密码或验证码
	EditText sign_checkNum5;// 密码或验证码
	TimeButton check_num;// 验证码按钮

	ImageView header_back;
	Button user_submit;// 登录注册按钮

	static final int AUTH_SELOGIN = 0;

	static final int AUTH_LOGIN = 1;
	/**
	 * Login mode read by the submit listener: AUTH_SELOGIN (0) sends phone plus SMS code, and
	 * AUTH_LOGIN (1) sends phone plus MD5 password. It starts at AUTH_SELOGIN, which is why the
	 * password layout is hidden in onCreate.
	 */
	int type=AUTH_SELOGIN;
	AppConfig appConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);

		// Must run before findViews, because findViews reads the saved "mobile" from appConfig and
		// would hit a null reference otherwise.
		appConfig = AppConfig.getAppConfig(getApplicationContext());

		findViews();
		input_password_mark_layout=findViewById(R.id.input_password_mark_layout);
		input_password_mark_layout5=findViewById(R.id.input_password_mark_layout5);
		sign_checkNum5=(EditText)findViewById(R.id.sign_checkNum5);
		// Hidden at start so the visible layout matches the initial AUTH_SELOGIN mode.
		input_password_mark_layout5.setVisibility(View.GONE);
		
		// 1.监听文本框内容
		input_phoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,// 使用用户输入时，触发
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {//监听完成后，触发此事件
				// 触发后不仅需要改变验证码按钮控件颜色，还要能点击
				// 检验手机号，不符合则验证码按钮置灰且不可点击

				if (StringUtils.isMobileNO(s.toString())) {
					check_num.setTextColor(getResources().getColor(
							R.color.bg_Black));
					check_num.setClickable(true);
				}else{
					check_num.setTextColor(getResources().getColor(
							R.color.bg_Gray));
					check_num.setClickable(false);
				}

			}

		});

		// 2.点击普通登陆
		common_Login_TextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 点击切换到普通登录

				// Switching to password mode hides the code button and swaps the SMS code layout
				// for the password layout. The SMS field keeps whatever was typed, but the submit
				// branch for this mode ignores it.
				type=AUTH_LOGIN;

				fast_Login_Text.setTextColor(getResources().getColor(
							R.color.footer_gray));
					view_line1.setBackgroundColor(getResources().getColor(
							R.color.footer_gray));

					common_Login_TextView.setTextColor(getResources()
							.getColor(R.color.footer_select_red));
					view_line2.setBackgroundColor(getResources().getColor(
							R.color.footer_select_red));

					check_num.setVisibility(View.INVISIBLE);// 不可见，但仍占据布局位置
					input_password_mark_layout.setVisibility(View.GONE);
					input_password_mark_layout5.setVisibility(View.VISIBLE);

			}
		});
		// 3.点击快速登陆
		fast_Login_Text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 点击切换到快速登陆

				type=AUTH_SELOGIN;

				fast_Login_Text.setTextColor(getResources().getColor(
							R.color.footer_select_red));
					view_line1.setBackgroundColor(getResources().getColor(
							R.color.footer_select_red));

					common_Login_TextView.setTextColor(getResources().getColor(
							R.color.footer_gray));
					view_line2.setBackgroundColor(getResources().getColor(
							R.color.footer_gray));

					check_num.setVisibility(View.VISIBLE);

					// Restores the hint and phone-style keypad on the SMS code field each time
					// this tab is chosen.
					sign_checkNum.setHint("请输入短信验证码");
					sign_checkNum.setInputType(InputType.TYPE_CLASS_PHONE);

					input_password_mark_layout.setVisibility(View.VISIBLE);
					input_password_mark_layout5.setVisibility(View.GONE);

			}
		});

		// 4.点击获取验证码
		check_num.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
				.setLenght(30 * 1000);
		// Pressing the button validates the number again, since the watcher only controls
		// clickability and does not guard this path. An empty number gets one toast, and a number
		// that fails isMobileNO gets another and returns without sending.
		check_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取用户输入的手机号，然后作为短信参数发送请求

				ApiClient2 codeClient = new ApiClient2();
				String inputPhoneNumber = input_phoneNum.getText().toString()
						.trim();
				if (TextUtils.isEmpty(inputPhoneNumber)) {
					Toast.makeText(LoginActivity.this, "电话号码不能为空！",
							Toast.LENGTH_LONG).show();
				} else {
					if (!StringUtils
							.isMobileNO(inputPhoneNumber)) {
						Toast.makeText(LoginActivity.this, "电话号码输入位数错误！",
								Toast.LENGTH_LONG).show();
						return;
					}
					// The send below reads codeClient.url_t and params_t, so this call must come
					// first on the same client instance to prepare the request.
					codeClient.get_secode(inputPhoneNumber, "5");
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST, codeClient.url_t,
							codeClient.params_t,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException error, String msg) {
									UIHelper.ToastMessage(LoginActivity.this.getApplicationContext(), "网络连接失败");
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseinfo) {

									try {
										JSONObject obj = new JSONObject(responseinfo.result);
										System.out.println(responseinfo.result);

										// org.json getInt throws if "error" is absent, which lands
										// in the catch and only prints the stack trace. When error
										// is 0 no UI change happens; otherwise the server's
										// error_description is shown.
										if (obj.getInt("error")==0) {
											obj.getJSONObject("result");

										}else {
											UIHelper.ToastMessage(LoginActivity.this.getApplicationContext(), obj.getString("error_description"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
				}
			}
		});

		// 5.返回
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 6.提交
		user_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Branches on the mode chosen by the tabs; each branch validates its inputs and
				// stops with a toast and break at the first failure.
				switch (type){
					case AUTH_SELOGIN:
						// 提交“手机号”和“验证码”到服务器，有返回才进行下一个界面，就是登录success
						// 先获取输入框的内容 input_phoneNum sign_checkNum
						String inputPhoneNumber = input_phoneNum.getText().toString()
								.trim();
						String sign_checkNum_string = sign_checkNum.getText()
								.toString().trim();
						if (TextUtils.isEmpty(inputPhoneNumber)) {
							Toast.makeText(LoginActivity.this, "电话号码不能为空！",
									Toast.LENGTH_LONG).show();
							break;
						} else if (!StringUtils
								.isMobileNO(inputPhoneNumber)) {
							Toast.makeText(LoginActivity.this,
									"电话号码输入位数错误！", Toast.LENGTH_LONG).show();
							break;
						}

						if (TextUtils.isEmpty(sign_checkNum_string)) {
							Toast.makeText(LoginActivity.this, "验证码不能为空！",
									Toast.LENGTH_LONG).show();
							break;
						}
						// 发送数据给服务器，返回对应账号的信息
						ApiClient2 loginClient = new ApiClient2();
						// Prepares the SMS login request with the phone, the code, the app key
						// from ExampleUtil and the literal "1"; the HttpUtils call below posts
						// loginClient's url_t and params_t.
						loginClient.auth_selogin(inputPhoneNumber, sign_checkNum_string,
								ExampleUtil.getAppKey(getApplicationContext()),
								"1");
						HttpUtils httpUtils = new HttpUtils();
						httpUtils.send(HttpRequest.HttpMethod.POST, loginClient.url_t,
								loginClient.params_t,
								new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException error, String msg) {
										UIHelper.ToastMessage(LoginActivity.this.getApplicationContext(), "网络连接失败");
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseinfo) {

										try {
											JSONObject obj = new JSONObject(responseinfo.result);
											System.out.println(responseinfo.result);

											// On error 0 the result fields are copied into
											// AppConfig. getString throws JSONException if id,
											// name, gender, mobile or hasPwd is missing, which
											// skips the remaining writes, the broadcast and
											// finish. Values already written stay in AppConfig.
											// optString yields an empty string for a missing owner
											// or avatar instead of throwing.
											if (obj.getInt("error")==0) {
												JSONObject result = obj.getJSONObject("result");
												appConfig.set("userid", result.getString("id"));
												appConfig.set("name", result.getString("name"));
												appConfig.set("gender", result.getString("gender"));
												appConfig.set("mobile", result.getString("mobile"));
												appConfig.set("hasPwd", result.getString("hasPwd"));
												appConfig.set("owner", result.optString("owner"));
												appConfig.set("avatar", result.optString("avatar"));

												// Notifies receivers of this action that user data
												// changed, then closes the screen. Result code 5 is
												// set only when the launching intent carried the
												// extra "b".
												sendBroadcast(new Intent(
														"com.calmero.howonder_app.PERSONAL_ACTION"));
												if (getIntent().hasExtra("b")) {
													setResult(5);
												}
												finish();


											}else {
												UIHelper.ToastMessage(LoginActivity.this.getApplicationContext(), obj.getString("error_description"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								});

						break;
					case AUTH_LOGIN:

						// 提交“手机号”和“密码”到服务器，有返回才进行下一个界面，就是登录success
						// 先获取输入框的内容 input_phoneNum sign_checkNum5
						String inputPhoneNumber0 = input_phoneNum.getText().toString()
								.trim();
						// In password mode the secret comes from sign_checkNum5, not
						// sign_checkNum.
						String password = sign_checkNum5.getText()
								.toString().trim();
						if (TextUtils.isEmpty(inputPhoneNumber0)) {
							Toast.makeText(LoginActivity.this, "电话号码不能为空！",
									Toast.LENGTH_LONG).show();
							break;
						} else if (!StringUtils
								.isMobileNO(inputPhoneNumber0)) {
							Toast.makeText(LoginActivity.this,
									"电话号码输入位数错误！", Toast.LENGTH_LONG).show();
							break;
						}

						if (TextUtils.isEmpty(password)) {
							Toast.makeText(LoginActivity.this, "密码不能为空！",
									Toast.LENGTH_LONG).show();
							break;
						}

						// 发送数据给服务器，密码以MD5形式提交
						ApiClient2 loginClient2 = new ApiClient2();

						try {
							// The password is hashed with MD5.encryptMD5 before being handed to
							// auth_login; if hashing throws, the exception is only printed and
							// auth_login is not called.
							loginClient2.auth_login(inputPhoneNumber0, MD5.encryptMD5(password));
						} catch (Exception e) {
							e.printStackTrace();
						}

						HttpUtils httpUtils0 = new HttpUtils();
						httpUtils0.send(HttpRequest.HttpMethod.POST, loginClient2.url_t,
								loginClient2.params_t,
								new RequestCallBack<String>() {
									@Override
									public void onFailure(HttpException error, String msg) {
										UIHelper.ToastMessage(LoginActivity.this.getApplicationContext(), "网络连接失败");
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseinfo) {

										try {
											JSONObject obj = new JSONObject(responseinfo.result);
											System.out.println(responseinfo.result);

											if (obj.getInt("error")==0) {
												// Re-fetches the config object before writing.
												// Unlike the SMS branch, this branch does not store
												// "avatar", so a previously saved avatar value is
												// left unchanged.
												appConfig = AppConfig.getAppConfig(getApplicationContext());
												JSONObject result = obj.getJSONObject("result");
												appConfig.set("userid", result.getString("id"));
												appConfig.set("name", result.getString("name"));
												appConfig.set("gender", result.getString("gender"));
												appConfig.set("mobile", result.getString("mobile"));
												appConfig.set("hasPwd", result.getString("hasPwd"));
												appConfig.set("owner", result.optString("owner"));

												sendBroadcast(new Intent(
														"com.calmero.howonder_app.PERSONAL_ACTION"));
												// Same exit as the SMS branch: result 5 only for
												// callers that passed extra "b", then finish.
												if (getIntent().hasExtra("b")) {
													setResult(5);
												}
												finish();


											}else {
												UIHelper.ToastMessage(LoginActivity.this.getApplicationContext(), obj.getString("error_description"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								});

						break;
					default:
						break;
				}




			}
		});

	}

	/**
	 * Binds the shared views and pre-fills the phone field from the saved "mobile". The
	 * TextWatcher is attached only after this method returns, so setText here does not trigger it,
	 * and the code button's enabled state has to be set directly.
	 */
	@Override
	protected void findViews() {
		fast_Login_Text = (TextView) findViewById(R.id.fast_login_TextView);
		common_Login_TextView = (TextView) findViewById(R.id.common_login_TextView);
		view_line1 = findViewById(R.id.view_line1);
		view_line2 = findViewById(R.id.view_line2);
		input_phoneNum = (EditText) findViewById(R.id.input_phoneNum);
		sign_checkNum = (EditText) findViewById(R.id.sign_checkNum);
		check_num = (TimeButton) findViewById(R.id.check_num);
		header_back = (ImageView) findViewById(R.id.header_back);
		user_submit = (Button) findViewById(R.id.user_submit);
		// 有保存的手机号时直接填入，并启用验证码按钮
		String mobile = appConfig.get("mobile");

		// With no saved number the code button starts grey and unclickable; with one, the number
		// is filled in and the button is enabled without re-checking isMobileNO.
		if (TextUtils.isEmpty(mobile)){
			check_num.setClickable(false);
			check_num.setTextColor(getResources().getColor(R.color.bg_Gray));
		}else{
			input_phoneNum.setText(mobile);
			check_num.setClickable(true);
			check_num.setTextColor(getResources().getColor(R.color.bg_Black));
		}



	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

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
		// The countdown button gets its own onDestroy call before the base class finishes
		// destroying the activity.
		check_num.onDestroy();
		super.onDestroy();

	}

}
