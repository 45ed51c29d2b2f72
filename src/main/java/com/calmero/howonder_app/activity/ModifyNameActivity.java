/*
 * An Android screen that edits one profile item, chosen by the "type" intent extra: name (2),
 * gender (3), mobile number (4), changed password (5) or new password (6), while type 1 only hides
 * the submit button. onCreate shows the matching section and pre-fills it from AppConfig. A submit
 * click has a fresh ApiClient2 prepare url_t and params_t, then posts them with xUtils HttpUtils.
 * When the reply's "error" is 0 the new value is stored in AppConfig, a PERSONAL_ACTION broadcast
 * is sent and the screen closes. The phone change instead needs two successful submits, tracked by
 * the step field.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.appWiget.TimeButton;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
	Button submit_modify_phoneNum;
	EditText input_username,input_old_password,
	input_new_password,input_new_password_again,input_newPhone,input_new_checkCode,input_oldPhone,input_old_checkCode;
	TimeButton check_num_1,check_num_2;
	ImageView header_back;
	TextView header_text;
	String userid;
	RelativeLayout male_layout, female_layout;
	ImageView maleImage, femaleImage;
	String gender;
	AppConfig appConfig;
	/**
	 * Section selector read from the intent; it is 0 when the extra is absent, which matches no
	 * case, so no section is shown and title stays null.
	 */
	int type = 0;
	String title;
	/**
	 * Phone-change stage, 1 while verifying the current number and 2 once that succeeded;
	 * findViews resets it to 1.
	 */
	int step;
	/**
	 * Verification code taken from whichever code field belongs to the current step.
	 */
	String new_secode;
	/**
	 * ll_1 holds the current-number stage and ll_2 the new-number stage; only one is visible at a
	 * time.
	 */
	LinearLayout modify_phone_ll_1,modify_phone_ll_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_name);
		
		modify_phone_ll_1 = (LinearLayout) findViewById(R.id.modify_phone_ll_1);
		modify_phone_ll_2 = (LinearLayout) findViewById(R.id.modify_phone_ll_2);
		// The new-number stage stays hidden until the first phone submit succeeds.
		modify_phone_ll_2.setVisibility(View.GONE);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		
		// Must run before the switch, which uses input_oldPhone, submit_modify_phoneNum and
		// header_text; findViews also hides all four sections, so the switch below reveals exactly
		// one.
		findViews();
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 1:
			// Type 1 leaves every section hidden and removes the submit button, so nothing can be
			// sent.
			submit_modify_phoneNum.setVisibility(View.GONE);
			break;

		case 2:
			title = "修改姓名";
			findViewById(R.id.modify_name_ll).setVisibility(View.VISIBLE);
			break;
		case 3:
			title = "修改性别";
			findViewById(R.id.modify_sex_ll).setVisibility(View.VISIBLE);
			break;
		case 4:
			title = "修改手机号";
			// The current number comes from the saved "mobile" value and is locked, so the code
			// requested by check_num_1 goes to that number.
			input_oldPhone.setText(appConfig.get("mobile"));
			input_oldPhone.setEnabled(false);
			findViewById(R.id.modify_phone_ll).setVisibility(View.VISIBLE);
			break;
		case 5:
			title = "修改密码";
			// Types 5 and 6 share the password section but hide different tip views.
			findViewById(R.id.modify_password_tip).setVisibility(View.GONE);
			findViewById(R.id.modify_password_ll).setVisibility(View.VISIBLE);
			break;
		case 6:
			title = "创建密码";
			findViewById(R.id.modify_password_tip_rl).setVisibility(View.GONE);
			findViewById(R.id.modify_password_ll).setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		header_text.setText(title);
		userid = appConfig.get("userid");
		input_username.setText(appConfig.get("name"));
		gender = appConfig.get("gender");
		// Any value other than "m" shows the female checkmark.
		if (gender.equals("m")) {
			maleImage.setVisibility(View.VISIBLE);
			femaleImage.setVisibility(View.INVISIBLE);
		}else{
			maleImage.setVisibility(View.INVISIBLE);
			femaleImage.setVisibility(View.VISIBLE);
		}
		
		submit_modify_phoneNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new client per click, so url_t and params_t hold only this click's request.
				ApiClient2 apiClient2 = new ApiClient2();
				switch (type) {
				case 2:
					// Name and gender share one call; the field not being changed is passed as
					// null.
					apiClient2.put_user_info(userid, input_username.getText().toString(), null);
					break;
				case 3:
					apiClient2.put_user_info(userid, null, gender);
					break;
				case 4:
					// 第一步用原号码收到的验证码，第二步用新号码收到的验证码
					new_secode = (step == 1 ? input_old_checkCode : input_new_checkCode).getText().toString();
					// The new number is sent at both steps; step becomes the string "1" or "2",
					// e.g. step 2 sends "2".
					apiClient2.put_user_mobile(userid, input_newPhone.getText().toString(), new_secode,  step+"");
					break;
				case 5:
					// The checks run in order and only the first failure is toasted, e.g. empty
					// old password plus mismatched new ones shows just the empty-old-password
					// message; put_user_password is called only when all pass.
					if (TextUtils.isEmpty(input_old_password.getText().toString()))
						UIHelper.ToastMessage(getApplicationContext(), "旧密码为空");
					else if (TextUtils.isEmpty(input_new_password.getText().toString()))
						UIHelper.ToastMessage(getApplicationContext(), "新密码为空");
					else if (TextUtils.isEmpty(input_new_password_again.getText().toString()))
						UIHelper.ToastMessage(getApplicationContext(), "重复新密码为空");
					else if(!input_new_password.getText().toString().equals(input_new_password_again.getText().toString())) 
						UIHelper.ToastMessage(getApplicationContext(), "两次输入新密码不一致");
					else{
						apiClient2.put_user_password(userid, input_old_password.getText().toString(),input_new_password.getText().toString());
					}

					break;
				case 6:
					// Same checks as type 5 without the old password, since this path creates a
					// password through post_user_password.
					if (TextUtils.isEmpty(input_new_password.getText().toString()))
						UIHelper.ToastMessage(getApplicationContext(), "新密码为空");
					else if (TextUtils.isEmpty(input_new_password_again.getText().toString()))
						UIHelper.ToastMessage(getApplicationContext(), "重复新密码为空");
					else if(!input_new_password.getText().toString().equals(input_new_password_again.getText().toString())) 
						UIHelper.ToastMessage(getApplicationContext(), "两次输入新密码不一致");
					else{
						apiClient2.post_user_password(userid, input_new_password.getText().toString());
					}
					break;

				default:
					break;
				}
				
				// A request goes out only if the ApiClient2 call set a non-empty url_t.
				if(!TextUtils.isEmpty(apiClient2.url_t)){
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t, apiClient2.params_t,
							new RequestCallBack<String>() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								System.out.println(responseInfo.result);
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// "error" 0 means success; any other value shows the server's
								// error_description and keeps the screen open.
								if(jsonObject.getInt("error")==0){
									switch (type) {
									case 2:
										// The stored name is read from the field when the reply
										// arrives, not when submit was pressed.
										appConfig.set("name", input_username.getText().toString());
										break;
									case 3:
										appConfig.set("gender", gender);
										break;
									case 4:
										// A successful step 1 stores nothing; "mobile" changes
										// only after step 2 succeeds.
										if(step == 1){
										}else if(step == 2){
											appConfig.set("mobile", input_newPhone.getText().toString());
										}
										break;
									case 5:
										// Both password flows mark the account as having a
										// password.
										appConfig.set("hasPwd", "1");
										break;
									case 6:
										appConfig.set("hasPwd", "1");
										break;
									default:
										break;
									}
									// The first phone step only verifies the old number; then show the new-number step
									if(type==4 && step == 1){
										step = 2;
										modify_phone_ll_2.setVisibility(View.VISIBLE);
										modify_phone_ll_1.setVisibility(View.GONE);
									}else{
										UIHelper.ToastMessage(getApplicationContext(), "修改成功！");
										// Sent after every completed save, so receivers of this
										// action can reload profile data.
										sendBroadcast(new Intent("com.calmero.howonder_app.PERSONAL_ACTION"));
										finish();	
									}
								}else{
									UIHelper.ToastMessage(getApplicationContext(), jsonObject.getString("error_description"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// step is untouched on failure, so a retry repeats the same stage.
							UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
						}
					});
				}
			}
		});
	}


	@Override
	protected void findViews() {
		check_num_1 = (TimeButton) findViewById(R.id.check_num_1);
		// Every new screen starts the phone change at step 1; step is sent to the server as "1" or
		// "2" and decides what a success response does.
		step = 1;
		check_num_2 = (TimeButton) findViewById(R.id.check_num_2);
		// Requests a code for the number in input_oldPhone, the one locked in onCreate for type 4.
		check_num_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiClient2 client = new ApiClient2();
				// Requests a code for the current number; a success is silent, only a nonzero
				// error or a network failure is shown.
				client.get_secode(input_oldPhone.getText().toString(), "5");
				HttpUtils httpUtils=new HttpUtils();
				// The callback runs after the request returns, so a quick second tap sends another
				// request.
				httpUtils.send(HttpRequest.HttpMethod.POST, client.url_t, client.params_t, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							System.out.println(responseInfo.result);
							if(jsonObject.getInt("error") != 0){
								UIHelper.ToastMessage(getApplicationContext(), jsonObject.getString("error_description"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
					}
				});
				
			}
		});
		check_num_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiClient2 client = new ApiClient2();
				// Same request as check_num_1 but for the number typed in input_newPhone, whose
				// code goes into input_new_checkCode at step 2.
				client.get_secode(input_newPhone.getText().toString(), "5");
				HttpUtils httpUtils=new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, client.url_t, client.params_t, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							System.out.println(responseInfo.result);
							if(jsonObject.getInt("error") != 0){
								UIHelper.ToastMessage(getApplicationContext(), jsonObject.getString("error_description"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
					}
				});
			}
		});
		
		submit_modify_phoneNum = (Button) findViewById(R.id.submit_modify_phoneNum);
		input_username = (EditText) findViewById(R.id.input_username);
		input_old_password = (EditText) findViewById(R.id.input_old_password);
		input_new_password=(EditText) findViewById(R.id.input_new_password);
		input_new_password_again=(EditText) findViewById(R.id.input_new_password_again);
		input_newPhone=(EditText) findViewById(R.id.input_newPhone);
		input_new_checkCode=(EditText) findViewById(R.id.input_new_checkCode);
		input_oldPhone=(EditText) findViewById(R.id.input_oldPhone);
		input_old_checkCode=(EditText) findViewById(R.id.input_old_checkCode);
		input_old_checkCode.setTag("old");
		input_new_checkCode.setTag("new");
		header_back = (ImageView) findViewById(R.id.header_back);
		// The back arrow, like the two gender rows, is handled by this activity's onClick.
		header_back.setOnClickListener(this);
		header_text = (TextView) findViewById(R.id.header_text);

		male_layout = (RelativeLayout) findViewById(R.id.male_layout);
		female_layout = (RelativeLayout) findViewById(R.id.female_layout);
		male_layout.setOnClickListener(this);
		female_layout.setOnClickListener(this);

		maleImage = (ImageView) findViewById(R.id.male_right);
		femaleImage = (ImageView) findViewById(R.id.femmale_right);
		// All sections start hidden; onCreate then makes the one for the current type visible.
		findViewById(R.id.modify_name_ll).setVisibility(View.GONE);
		findViewById(R.id.modify_sex_ll).setVisibility(View.GONE);
		findViewById(R.id.modify_phone_ll).setVisibility(View.GONE);
		findViewById(R.id.modify_password_ll).setVisibility(View.GONE);
	}

	/**
	 * Left empty; findViews does all view setup for this screen.
	 */
	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	/**
	 * Tapping a gender row only moves the checkmark and sets gender; AppConfig gets the new value
	 * only after a type 3 submit succeeds.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.male_layout) {
			maleImage.setVisibility(View.VISIBLE);
			femaleImage.setVisibility(View.INVISIBLE);
			gender = "m";
		}else if(v.getId() == R.id.female_layout){
			maleImage.setVisibility(View.INVISIBLE);
			femaleImage.setVisibility(View.VISIBLE);
			gender = "f";
		}else if(v.getId() == R.id.header_back){
			finish();
		}

	}

}
