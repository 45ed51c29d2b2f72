/*
 * Collects a reason for changing the broker of a house and posts it with the user, house and
 * broker ids. The broker and house ids come from intent extras and the user id from AppConfig. The
 * reason is the text of the checked radio button, the first one by default, or the typed text when
 * "其他" is chosen. On tapping next, an empty typed reason for "其他" shows a toast and sends nothing;
 * otherwise one POST is made and its response is printed and parsed.
 */
package com.calmero.howonder_app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calmero.howonder_app.R;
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
 * @description 更换经纪人理由
 */
public class ChangeAgentReasonActivity extends BaseActivity implements
        View.OnClickListener {
    RadioGroup change_agent_reason_radioGroup;
    EditText elseReason_editText;
    ImageView header_back;
    Button next_step;
    String reason;

    /**
     * brokerid and houseid are null if the starting intent did not carry those extras.
     */
    String brokerid, userid, houseid;

    AppConfig appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppConfig must be loaded before userid is read from it on the next lines.
        appConfig = AppConfig.getAppConfig(getApplicationContext());
        brokerid = getIntent().getStringExtra("brokerid");
        userid = appConfig.get("userid");
        houseid = getIntent().getStringExtra("houseid");
        setContentView(R.layout.change_agent_resaon);
        // Called after setContentView so the findViewById calls inside find the layout's views.
        findViews();
    }

    @Override
    protected void findViews() {
        elseReason_editText = (EditText) findViewById(R.id.elseReason_editText);
        change_agent_reason_radioGroup = (RadioGroup) findViewById(R.id.change_agent_reason_radioGroup);
        change_agent_reason_radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Keeps reason equal to the text of whichever button is checked.
                        RadioButton radiobutton = (RadioButton) findViewById(group
                                .getCheckedRadioButtonId());
                        reason = radiobutton.getText().toString();
                    }

                });

        // The first child of the group must be a RadioButton or this cast throws; reason is set
        // directly as well because setChecked fires the listener above with the same value.
        RadioButton radioButton = (RadioButton) change_agent_reason_radioGroup
                .getChildAt(0);
        reason = radioButton.getText().toString();
        radioButton.setChecked(true);

        next_step = (Button) findViewById(R.id.next_step);
        next_step.setOnClickListener(this);

        header_back = (ImageView) findViewById(R.id.header_back);
        header_back.setClickable(true);
        header_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back: {
                finish();
                break;
            }
            case R.id.next_step: {

                // Choosing "其他" with an empty box shows a toast and leaves the switch before any
                // request is built.
                if (reason.equals("其他")
                        && TextUtils.isEmpty(elseReason_editText.getText()
                        .toString())) {
                    Toast.makeText(getApplicationContext(), "请填写原因", Toast.LENGTH_SHORT)
                            .show();
                    break;
                } else if (reason.equals("其他")
                        && !TextUtils.isEmpty(elseReason_editText.getText()
                        .toString())) {
                    // Example: with "其他" checked and "太慢" typed, reason becomes "太慢" and that text
                    // is what gets sent.
                    reason = elseReason_editText.getText().toString();
                }
                ApiClient2 apiClient2 = new ApiClient2();
                // Fills apiClient2.url_t and params_t, which the send below reads, so it must come
                // first.
                apiClient2.put_user_house_broker_reason(userid, houseid,
                        brokerid, reason);

                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t,
                        apiClient2.params_t, new RequestCallBack<String>() {

                            // A failed request does nothing; the activity stays open and shows no
                            // message.
                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {

                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                System.out.println(responseInfo.result);
                                JSONObject result;
                                try {
                                    // The parsed object is not read afterwards; a body that is not
                                    // JSON only prints a stack trace.
                                    result = new JSONObject(responseInfo.result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                break;
            }
        }

    }

    /**
     * Empty overrides; this activity does all its view setup in findViews.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }
}
