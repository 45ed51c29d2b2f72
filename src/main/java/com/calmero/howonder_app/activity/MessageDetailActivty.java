/*
 * Shows one notice passed in by the list screen and reports it to the server. onCreate reads id,
 * type, userid, title, content and the formatted time from string extras and puts the last three
 * into the text views. It then POSTs through ApiClient2.put_user_notice_info with "4" as the last
 * argument, sending its url_t and params_t. The response is printed and its error field read, but
 * nothing on screen changes and failures are ignored.
 */
package com.calmero.howonder_app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivty extends Activity {
    TextView message_system_time;
    TextView message_system_type;
    TextView message_system_info;
    String title;
    String type;
    String userid;
    String content;
    String id;
    String created_at_show;
    ImageView header_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);
        id = getIntent().getStringExtra("id");
        // Read as a string because the list screen sends type+"".
        type = getIntent().getStringExtra("type");
        userid = getIntent().getStringExtra("userid");
        created_at_show = getIntent().getStringExtra("created_at_show");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        message_system_time = (TextView)findViewById(R.id.message_system_time);
        message_system_type = (TextView)findViewById(R.id.message_system_type);
        message_system_info = (TextView)findViewById(R.id.message_system_info);
        header_back = (ImageView)findViewById(R.id.header_back);
        header_back.setClickable(true);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        message_system_time.setText(created_at_show);
        // The notice title goes into the view named message_system_type.
        message_system_type.setText(title);
        message_system_info.setText(content);

        ApiClient2 apiClient2 = new ApiClient2();
        // The report is sent each time onCreate runs, including when the activity is recreated.
        apiClient2.put_user_notice_info(userid,id,type,"4");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,apiClient2.url_t,apiClient2.params_t,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    System.err.println(responseInfo.result);
                    JSONObject object = new JSONObject(responseInfo.result);
                    // The error value is discarded, and a JSON parse failure is silently caught.
                    object.getInt("error");
                } catch (JSONException e) {
                }
            }
        });
    }
}
