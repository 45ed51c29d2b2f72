/*
 * Shows a transparent screen with a search field and a cancel button that closes it. Each tap on
 * the field opens a custom dialog showing an agent's star level, with a round progress bar
 * animated by a background thread. The dialog's confirm button sends a POST and, when the JSON
 * reply has error 0, opens SuccessSubmitHouseResourcesActivity with the returned result as
 * "houseid". onCreate must run findViews before setListeners, because setListeners uses the field
 * that findViews looks up.
 */
package com.calmero.howonder_app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.appWiget.RoundProgressBar;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAgentPopActivity extends BaseActivity implements View.OnClickListener{
	EditText search_agent_pop_editText;
	Button cancel_button;
	/**
	 * Holds the bar of the most recently opened dialog, because every tap on the search field
	 * reassigns it.
	 */
	RoundProgressBar mRoundProgressBar_portrait;
	ImageView agent_star;
	/**
	 * Target value for the bar, 40 per star level, written by the switch in onClick. It stays 0
	 * until a known level is chosen.
	 */
	int starProgress = 0;
	TextView dialog_text_star;
	String houseid;
	String brokerid;
	AppConfig appConfig;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		// The theme is set before the layout is inflated so that the inflated views take the
		// Transparent style.
		setTheme(R.style.Transparent);
		setContentView(R.layout.search_agent_pop);
		findViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		search_agent_pop_editText = (EditText) findViewById(R.id.search_agent_pop_editText);
		cancel_button = (Button)findViewById(R.id.cancel_button);
		// Cancel finishes the whole activity, not only a dialog.
		cancel_button.setOnClickListener(new View.OnClickListener() {
			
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
		// The activity is its own listener, so every tap on the field runs onClick and opens a new
		// dialog on top of any already shown.
		search_agent_pop_editText.setOnClickListener(this);

	}
	final int Level1 = 1;
	final int Level2 = 2;
	final int Level3 = 3;
	final int Level4 = 4;
	final int Level5 = 5;
	final int Level6 = 6;
	final int Level7 = 7;
	final int Level8 = 8;
	final int Level9 = 9;
	@Override
	public void onClick(View v) {
		LayoutInflater inflater = LayoutInflater.from(SearchAgentPopActivity.this);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.select_agent_dialog, null);
		Dialog dialog = new AlertDialog.Builder(SearchAgentPopActivity.this)
		.create();
		// show() comes before setContentView because an AlertDialog builds its own content the
		// first time it is shown, and that would replace a layout set earlier.
		dialog.show();
		dialog.getWindow().setContentView(layout);
		//确定：
		Button positiveButton = (Button) layout.findViewById(R.id.dialog_positive_button);
		mRoundProgressBar_portrait = (RoundProgressBar) layout.findViewById(R.id.roundProgressBar_portrait);
		agent_star = (ImageView) layout.findViewById(R.id.agent_star);
		dialog_text_star = (TextView) layout.findViewById(R.id.dialog_text_star);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new ApiClient2 is made on each confirm tap, and its url_t and params_t are
				// sent as they stand.
				ApiClient2 apiClient2 = new ApiClient2();
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							//转成json对象：
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							System.out.println(responseInfo.result);
							// error 0 means success, and the "result" string is forwarded as the
							// house id. Any other code shows error_description in a toast. A
							// malformed reply only prints a stack trace, so the user sees nothing.
							if (jsonObject.getInt("error")==0) {
								
								String result = jsonObject.getString("result");
								Intent intent = new Intent(SearchAgentPopActivity.this, SuccessSubmitHouseResourcesActivity.class);
								intent.putExtra("houseid", result);
								Toast.makeText(getApplicationContext(), "ok", Toast.LENGTH_SHORT).show();
								startActivity(intent);
							
							}else {
								String error_description = jsonObject.getString("error_description");
								UIHelper.ToastMessage(getApplicationContext(), error_description);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
							}

					@Override
					public void onFailure(HttpException error, String msg) {
							// Any transport failure gives the same network-failure toast, whatever
							// the message.
							UIHelper.ToastMessage(getApplicationContext(), "网络连接失败");
						}
				});
			}
		});
		//取消:
		Button negativeButton = (Button) layout.findViewById(R.id.dialog_negative_button);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this dialog closes; the screen and its search field stay open.
				dialog.dismiss();
			}
		});
		// starLevel is fixed at 8, so case 8 runs: the target becomes 320 (8 × 40) and the
		// eight-star image and text are shown. A level of 3 would give 120. Levels outside 1–9
		// leave starProgress at its previous value.
		int starLevel=8;
		switch (starLevel) {
		case 1:
			starProgress = 40;
			agent_star.setImageResource(R.drawable.content_star_one);
			dialog_text_star.setText("1星经纪人");
			break;
		case 2:
			starProgress = 80;
			agent_star.setImageResource(R.drawable.content_star_two);
			dialog_text_star.setText("2星经纪人");
			break;
		case 3:
			starProgress = 120;
			agent_star.setImageResource(R.drawable.content_star_three);
			dialog_text_star.setText("3星经纪人");
			break;
		case 4:
			starProgress = 160;
			agent_star.setImageResource(R.drawable.content_star_four);
			dialog_text_star.setText("4星经纪人");
			break;case 5:
				starProgress = 200;
				agent_star.setImageResource(R.drawable.content_star_five);
				dialog_text_star.setText("5星经纪人");
				break;
		case 6:
			starProgress = 240;
			agent_star.setImageResource(R.drawable.content_star_six);
			dialog_text_star.setText("6星经纪人");
			break;
		case 7:
			starProgress = 280;
			agent_star.setImageResource(R.drawable.content_star_seven);
			dialog_text_star.setText("7星经纪人");
			break;
		case 8:
			starProgress = 320;
			agent_star.setImageResource(R.drawable.content_star_eight);
			dialog_text_star.setText("8星经纪人");
			break;case 9:
				starProgress = 360;
				agent_star.setImageResource(R.drawable.content_star_nine);
				dialog_text_star.setText("9星经纪人");
				break;
		default:
			break;
		}
		// Raises progress by 10 every 100 ms until it passes starProgress. For 320, starting from
		// 0, that is 33 steps, about 3.3 seconds. Each dialog's thread counts from 0 on its own
		// bar, so a second tap animates its dialog as the first did.
		final RoundProgressBar bar = mRoundProgressBar_portrait;
		// Both sources are fields that a later tap overwrites. The final copies tie this thread to
		// this dialog's bar and target.
		final int target = starProgress;
		new Thread(new Runnable() {

			@Override
			public void run() {
				int progress = 0;
				// The check comes before the increment, so the last value set is the first step
				// above the target. For 320, progress goes 10, 20, … 320, and then 330 is set
				// before the loop ends.
				while (progress <= target) {
					progress += 10;
					Log.e("LOGCAT", bar+"");
					bar.setProgress(progress);
					
					try {
						// An interrupt is only printed, and the loop goes on to the next step.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

}
