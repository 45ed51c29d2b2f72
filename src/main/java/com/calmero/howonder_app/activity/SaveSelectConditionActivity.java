/*
 * Collects a user's nationality, on-site attendance and marriage answers through four linked radio
 * groups, sends them as numeric codes and shows the list the server returns. onCheckedChanged
 * turns each checked button into the nationality, attend and marriage codes plus a child position
 * in checkedIndexes, then posts a message so handler shows, hides and clears the dependent groups.
 * Submit posts the codes, and a reply with error 0 stores checkedIndexes under "save" and the
 * result array under "save_content" in AppConfig. onCreate reads both back while state is 0 and
 * then sets state to 1.
 */
package com.calmero.howonder_app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存国籍等信息的类
 */
public class SaveSelectConditionActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	// 展示选择的信息
	LinearLayout condition_ll;

	/**
	 * Row holding attend_radioGroup; message 4 (mainland) hides it and message 5 (any other
	 * nationality) shows it.
	 */
	RelativeLayout attend_radioGroup_rl;

	/**
	 * Row holding marriage_radioGroup; message 4 shows it for mainland, message 3 shows it after a
	 * foreign user answers yes to attendance, and messages 5 and 6 hide it.
	 */
	RelativeLayout marriage_radioGroup_rl;

	/**
	 * Row with the first-marriage question; message 1 shows it only when a mainland user picks
	 * married, and messages 0, 4 and 5 hide it.
	 */
	RelativeLayout isfirst_marriage_radioGroup_rl;

	/**
	 * Each submit calls put_user_condition on this client and then posts to its url_t with its
	 * params_t.
	 */
	ApiClient2 apiClient2 = new ApiClient2();

	RadioGroup nationality_radioGroup;

	RadioGroup attend_radioGroup;

	RadioGroup marriage_radioGroup;

	RadioGroup isfirst_marriage_radioGroup;

	Button submit_select_condition;
	// 国籍
	String nationality = "0";
	// 婚姻
	String marriage = "0";

	/**
	 * Attendance code sent on submit: "1" for scene_yes, "2" for scene_no, and "0" while
	 * unanswered or after a nationality change.
	 */
	String attend = "0";
	// 国籍 id
	int nationality_num = 0;
	// 婚姻id
	int marriage_num = 0;

	int attend_num = 0;

	ImageView header_back;

	/**
	 * Converts checkedIndexes to and from the JSON int array kept under "save".
	 */
	Gson gson = new Gson();

	/**
	 * Created with the activity on the main thread, so its messages run there after
	 * onCheckedChanged returns; the codes and checkedIndexes are already updated when the views
	 * change.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Guard for the restore phase; state stays 0 until onCreate has rechecked the saved
			// buttons.
			if (state == 0) {
				return;
			}
			if (state == 1) {
				// Each handled message first empties condition_ll, dropping the list from the last
				// reply once the answers change.
				condition_ll.removeAllViews();
			}
			switch (msg.what) {
			// A marriage answer that needs no follow-up: hide and clear the first-marriage
			// question.
			case 0:
				isfirst_marriage_radioGroup_rl.setVisibility(View.GONE);
				// clearCheck fires onCheckedChanged again, but getCheckedRadioButtonId is then -1,
				// so it reaches the default branch and changes no code.
				isfirst_marriage_radioGroup.clearCheck();
				break;
			// Mainland married: ask whether it is the first marriage.
			case 1:
				isfirst_marriage_radioGroup_rl.setVisibility(View.VISIBLE);
				isfirst_marriage_radioGroup.clearCheck();
				break;
			// Foreign user answered yes to attendance: reveal the marriage question, unchecked.
			case 3:
				marriage_radioGroup_rl.setVisibility(View.VISIBLE);
				marriage_radioGroup.clearCheck();
				break;
			// Mainland nationality: skip the attendance question and ask marriage directly,
			// resetting both marriage groups.
			case 4:
				System.out.println(attend_radioGroup_rl.getVisibility() + "--"
						+ marriage_radioGroup_rl.getVisibility() + "--"
						+ isfirst_marriage_radioGroup_rl.getVisibility());
				if (marriage_radioGroup_rl.getVisibility() == View.GONE) {
					marriage_radioGroup_rl.setVisibility(View.VISIBLE);
				} else {
					marriage_radioGroup_rl.setVisibility(View.VISIBLE);
				}
				attend_radioGroup_rl.setVisibility(View.GONE);

				isfirst_marriage_radioGroup_rl.setVisibility(View.GONE);
				isfirst_marriage_radioGroup.clearCheck();
				marriage_radioGroup.clearCheck();
				break;
			// Other nationalities: ask attendance first and hide and clear all three lower groups,
			// matching the codes onCheckedChanged has just reset.
			case 5:
				attend_radioGroup_rl.setVisibility(View.VISIBLE);
				marriage_radioGroup_rl.setVisibility(View.GONE);
				isfirst_marriage_radioGroup_rl.setVisibility(View.GONE);
				marriage_radioGroup.clearCheck();
				attend_radioGroup.clearCheck();
				isfirst_marriage_radioGroup.clearCheck();
				break;
			// No marriage question follows this attendance answer: hide and clear it.
			case 6:
				marriage_radioGroup_rl.setVisibility(View.GONE);
				marriage_radioGroup.clearCheck();
				break;
			}

		}
	};
	TextView prepared_text1;

	ProgressBar bar;

	AppConfig appConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		setContentView(R.layout.save_select_condition);
		// A progress bar is laid over the layout and starts hidden.
		bar = new ProgressBar(this);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		bar.setLayoutParams(params2);
		addContentView(bar, params1);
		bar.setVisibility(View.GONE);
		// findViews assigns the groups, so it must run before the listeners are attached.
		findViews();
		// Listeners are attached while state is still 0, so the restore below can check buttons
		// without onCheckedChanged applying its resets.
		nationality_radioGroup.setOnCheckedChangeListener(this);
		attend_radioGroup.setOnCheckedChangeListener(this);
		marriage_radioGroup.setOnCheckedChangeListener(this);
		isfirst_marriage_radioGroup.setOnCheckedChangeListener(this);
		// 获取上一次缓存的选择,恢复到初始一致
		if (!TextUtils.isEmpty(appConfig.get("save"))) {
			System.out.println(appConfig.get("save"));
			// Restores the four child positions saved after the last successful submit; with no
			// saved value all stay -1.
			checkedIndexes = gson.fromJson(appConfig.get("save"), int[].class);
		}
		// Rebuilds the result list from the last successful reply: a string element becomes a
		// plain numbered line, and each key of an object element becomes a red numbered line whose
		// tap toasts that key's value. For ["a", {"b":"c"}] this shows "1.a" and "2.b", and
		// tapping "2.b" shows "c".
		if (!TextUtils.isEmpty(appConfig.get("save_content"))) {
			// A parse failure stops the loop silently and leaves whatever lines were already
			// added.
			try {
				JSONArray jsonArray = new JSONArray(
						appConfig.get("save_content"));
				String str = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					Object object = jsonArray.get(i);
					if (object instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) object;
						Iterator<String> iterator = jsonObject.keys();
						while (iterator.hasNext()) {
							final TextView textView = new TextView(this);
							final String key = iterator.next();
							final String value = jsonObject.get(key).toString();
							str = str + (i + 1) + "." + key + "\n";
							textView.setText((i + 1) + "." + key);
							textView.setTextColor(Color.RED);
							textView.setClickable(true);
							textView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Toast.makeText(
											SaveSelectConditionActivity.this,
											value, Toast.LENGTH_LONG).show();
								}
							});
							condition_ll.addView(textView);
						}
					} else if (object instanceof String) {
						TextView textView = new TextView(this);
						str = str + (i + 1) + "." + object + "\n";
						textView.setText((i + 1) + "." + object);
						condition_ll.addView(textView);
					}
				}
			} catch (Exception e) {
			}

		}
		// This runs while state is 0, so setChecked triggers no resets or handler messages, and
		// visibility and the codes are set directly instead, as onCheckedChanged would set them.
		// Each stored value is a child position, so the buttons must be direct children of their
		// group, in the same order.
		if (checkedIndexes[0] != -1) {
			RadioButton radioButton = (RadioButton) nationality_radioGroup
					.getChildAt(checkedIndexes[0]);
			radioButton.setChecked(true);
			nationality = "" + (checkedIndexes[0] + 1);
		}
		if (checkedIndexes[1] != -1) {
			RadioButton radioButton = (RadioButton) attend_radioGroup
					.getChildAt(checkedIndexes[1]);
			radioButton.setChecked(true);
			attend = "" + (checkedIndexes[1] + 1);
			attend_radioGroup_rl.setVisibility(View.VISIBLE);
		} else
			attend_radioGroup_rl.setVisibility(View.GONE);
		if (checkedIndexes[2] != -1) {
			RadioButton radioButton = (RadioButton) marriage_radioGroup
					.getChildAt(checkedIndexes[2]);
			radioButton.setChecked(true);
			// Restores the marriage code from the child position: 0 gives "1", 1 gives "0" for
			// mainland (the first-marriage answer then decides) or "4" otherwise, 2 gives "5", and
			// 3 gives "6", as onCheckedChanged assigns them.
			marriage = new String[] { "1", nationality.equals("1") ? "0" : "4", "5", "6" }[checkedIndexes[2]];
			marriage_radioGroup_rl.setVisibility(View.VISIBLE);
		} else
			marriage_radioGroup_rl.setVisibility(View.GONE);
		if (checkedIndexes[3] != -1) {
			RadioButton radioButton = (RadioButton) isfirst_marriage_radioGroup
					.getChildAt(checkedIndexes[3]);
			radioButton.setChecked(true);
			// A first-marriage answer overrides the code above: position 0 gives "2" and 1 gives
			// "3". Saved [0,-1,1,1] yields nationality "1", then marriage "0", then "3".
			marriage = "" + (checkedIndexes[3] + 2);
			isfirst_marriage_radioGroup_rl.setVisibility(View.VISIBLE);
		} else
			isfirst_marriage_radioGroup_rl.setVisibility(View.GONE);
		// From here on, checks go through onCheckedChanged and handler.
		state = 1;
	}

	@Override
	protected void findViews() {
		condition_ll = (LinearLayout) findViewById(R.id.condition_ll);
		attend_radioGroup_rl = (RelativeLayout) findViewById(R.id.select_scene_rl);
		// 是否添加婚姻
		marriage_radioGroup_rl = (RelativeLayout) findViewById(R.id.marriage_radioGroup_rl);
		// 是否添加第一次婚姻
		isfirst_marriage_radioGroup_rl = (RelativeLayout) findViewById(R.id.isfirst_marriage_radioGroup_rl);
		// The three dependent rows start hidden; onCreate then shows those that have a restored
		// answer.
		attend_radioGroup_rl.setVisibility(View.GONE);
		marriage_radioGroup_rl.setVisibility(View.GONE);
		attend_radioGroup_rl.setVisibility(View.GONE);
		isfirst_marriage_radioGroup_rl.setVisibility(View.GONE);
		// 国籍选择
		nationality_radioGroup = (RadioGroup) findViewById(R.id.nationality_radioGroup);
		attend_radioGroup = (RadioGroup) findViewById(R.id.scene_radioGroup);
		// 婚姻选择
		marriage_radioGroup = (RadioGroup) findViewById(R.id.marriage_radioGroup);
		isfirst_marriage_radioGroup = (RadioGroup) findViewById(R.id.isfirst_marriage_radioGroup);
		submit_select_condition = (Button) findViewById(R.id.submit_select_condition);
		// Submit sends whatever codes are current, and unanswered levels go as "0".
		submit_select_condition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println(nationality + "--" + attend + "--"
						+ marriage);
				// The POST below is built from apiClient2.url_t and params_t, so this call has to
				// come before it.
				apiClient2.put_user_condition(appConfig.get("userid"),
						nationality, attend, marriage);

				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpMethod.POST, apiClient2.url_t,
						apiClient2.params_t, new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A network failure only shows a toast; nothing is stored and the
								// list is unchanged.
								UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
							}

							@Override
							public void onSuccess(ResponseInfo<String> rinfo) {
								// A malformed reply is dropped silently; if parsing fails after
								// the saves, the stored values and a partly drawn list remain.
								try {
									System.out.println(rinfo.result);
									JSONObject jsonObject = new JSONObject(
											rinfo.result);
									// Only error 0 is stored. checkedIndexes are saved as they are
									// when the reply arrives, and the result array is saved as
									// received so onCreate can redraw it.
									if (jsonObject.getInt("error") == 0) {
										JSONArray jsonArray = jsonObject
												.getJSONArray("result");
										appConfig.set("save",
												gson.toJson(checkedIndexes));
										appConfig.set("save_content",
												jsonArray.toString());
										String str = "";
										// The list is rebuilt the same way onCreate restores it
										// from "save_content".
										condition_ll.removeAllViews();
										for (int i = 0; i < jsonArray.length(); i++) {
											Object object = jsonArray.get(i);
											if (object instanceof JSONObject) {
												JSONObject jsonObject2 = (JSONObject) object;
												Iterator<String> iterator = jsonObject2
														.keys();
												while (iterator.hasNext()) {
													final TextView textView = new TextView(
															SaveSelectConditionActivity.this);
													final String key = iterator
															.next();
													final String value = jsonObject2
															.get(key)
															.toString();
													str = str + (i + 1) + "."
															+ key + "\n";
													textView.setText((i + 1)
															+ "." + key);
													textView.setTextColor(Color.RED);
													textView.setClickable(true);
													textView.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															Toast.makeText(
																	SaveSelectConditionActivity.this,
																	value,
																	Toast.LENGTH_LONG)
																	.show();
														}
													});
													condition_ll
															.addView(textView);
												}
											} else if (object instanceof String) {
												TextView textView = new TextView(
														SaveSelectConditionActivity.this);
												str = str + (i + 1) + "."
														+ object + "\n";
												textView.setText((i + 1) + "."
														+ object);
												condition_ll.addView(textView);
											}
										}

									}
								} catch (Exception e) {

								}
							}
						});
			}
		});
		// The back arrow closes the screen without submitting.
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setClickable(true);
		header_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	/**
	 * One slot per group, in the order nationality, attend, marriage, first marriage; -1 means
	 * unanswered, otherwise the checked button's child position, which onCreate restores from.
	 */
	int[] checkedIndexes = { -1, -1, -1, -1 };
	/**
	 * 0 while onCreate restores checks and 1 afterwards; onCheckedChanged and handler both ignore
	 * events while it is 0.
	 */
	int state = 0;

	/**
	 * Maps the checked button to the codes sent on submit and to checkedIndexes. Choosing a higher-level
	 * option resets every level below it to "0" and -1, so stale lower answers are never sent or
	 * restored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (state == 0)
			return;
		// Reads the group's current check rather than checkedId; after clearCheck it is -1 and
		// reaches default.
		int id = group.getCheckedRadioButtonId();
		switch (id) {
		// Nationality codes are the button position plus one, "1" for mainland up to "5" for
		// foreign; mainland skips attendance through message 4, and the rest ask it through
		// message 5.
		case R.id.mainland:
			nationality = "1";
			attend = "0";
			marriage = "0";
			handler.sendEmptyMessage(4);
			checkedIndexes[0] = 0;
			checkedIndexes[1] = -1;
			checkedIndexes[2] = -1;
			checkedIndexes[3] = -1;
			break;
		case R.id.hong_kong:
			nationality = "2";
			attend = "0";
			marriage = "0";
			handler.sendEmptyMessage(5);
			checkedIndexes[0] = 1;
			checkedIndexes[1] = -1;
			checkedIndexes[2] = -1;
			checkedIndexes[3] = -1;
			break;
		case R.id.macao:
			nationality = "3";
			attend = "0";
			marriage = "0";
			handler.sendEmptyMessage(5);
			checkedIndexes[0] = 2;
			checkedIndexes[1] = -1;
			checkedIndexes[2] = -1;
			checkedIndexes[3] = -1;
			break;
		case R.id.taiwan:
			nationality = "4";
			attend = "0";
			marriage = "0";
			handler.sendEmptyMessage(5);
			checkedIndexes[0] = 3;
			checkedIndexes[1] = -1;
			checkedIndexes[2] = -1;
			checkedIndexes[3] = -1;
			break;
		case R.id.foreign:
			nationality = "5";
			attend = "0";
			marriage = "0";
			handler.sendEmptyMessage(5);
			checkedIndexes[0] = 4;
			checkedIndexes[1] = -1;
			checkedIndexes[2] = -1;
			checkedIndexes[3] = -1;
			break;
		// Only a foreign user goes on to the marriage question; Hong Kong, Macao and Taiwan stop
		// here, and any other nationality hides marriage.
		case R.id.scene_yes:
			attend = "1";
			marriage = "0";
			checkedIndexes[1] = 0;
			checkedIndexes[2] = -1;
			checkedIndexes[3] = -1;
			if (nationality.equals("5"))
				handler.sendEmptyMessage(3);
			else {
				if (nationality.equals("2") || nationality.equals("3")
						|| nationality.equals("4")) {
					// 港澳台:不显示其他选项
				} else
					handler.sendEmptyMessage(6);
			}
			break;
		// Answering no hides the marriage question whatever the nationality.
		case R.id.scene_no:
			attend = "2";
			marriage = "0";
			handler.sendEmptyMessage(6);
			checkedIndexes[1] = 1;
			checkedIndexes[2] = -1;
			checkedIndexes[3] = -1;
			break;
		// Unmarried, divorced and apart_dead are final codes "1", "5" and "6", and each hides the
		// first-marriage question.
		case R.id.unmarriage:
			marriage = "1";
			handler.sendEmptyMessage(0);
			checkedIndexes[2] = 0;
			checkedIndexes[3] = -1;
			break;
		// For a non-mainland nationality, married is final code 4. For mainland, the
		// first-marriage question is shown and marriage is "0" until first_yes sets 2 or first_no
		// sets 3.
		case R.id.has_marriaged:
			checkedIndexes[2] = 1;
			checkedIndexes[3] = -1;
			marriage = "0";
			if (nationality.equals("2") || nationality.equals("3")
					|| nationality.equals("4") || nationality.equals("5")) {
				marriage = "4";
				handler.sendEmptyMessage(0);
			} else
				handler.sendEmptyMessage(1);
			break;
		case R.id.divorced:
			checkedIndexes[2] = 2;
			checkedIndexes[3] = -1;
			marriage = "5";
			handler.sendEmptyMessage(0);
			break;
		case R.id.apart_dead:
			checkedIndexes[2] = 3;
			checkedIndexes[3] = -1;
			marriage = "6";
			handler.sendEmptyMessage(0);
			break;
		// Mainland first-marriage answers: first marriage gives "2", otherwise "3"; no view
		// changes are needed.
		case R.id.first_yes:
			checkedIndexes[3] = 0;
			marriage = "2";
			break;
		case R.id.first_no:
			checkedIndexes[3] = 1;
			marriage = "3";
			break;
		default:
			break;
		}
	}
}
