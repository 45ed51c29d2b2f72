/*
 * Shows a paged list of notices of one kind and opens a detail screen for a tapped row; the kind
 * comes from the "type" extra. Pull-to-refresh and load-more on XListView2 post messages 1 and 2
 * to mHandler, which set the page number in start and call getData. getData sends a GET built by
 * ApiClient2 with a page size of 10 and appends each parsed notice as a map to list, which the
 * SimpleAdapter reads directly. After a response, message 3 switches between the list and the
 * empty-data text. onCreate starts the first request before it builds the adapter; the response
 * callback runs later, once onCreate has set adapter.
 */
package com.calmero.howonder_app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.view.XListView2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivty extends Activity {
    ImageView header_back;

    XListView2 listView;
    /**
     * Notice kind from the intent, 0 when the extra is absent; it picks the row layout in onCreate
     * and is sent as a string to the server and to the detail screen.
     */
    int type = 0;
    SimpleAdapter adapter = null;
    /**
     * Rows shared by getData, which appends pages, by handler case 1, which clears them, by the
     * adapter and by the item click handler, which indexes them.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    ApiClient2 apiClient2 = new ApiClient2();
    HttpUtils httpUtils = new HttpUtils();
    /**
     * Builds created_at_show: date and time, two spaces, then the full weekday name in the device
     * locale.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss  EEEE");
    AppConfig appConfig;
    /**
     * Progress overlay inflated once in onCreate, shown while a request runs and hidden on success
     * or failure.
     */
    View progressView;

    int mCurrentItem = 0;
    TextView message_null;

    /**
     * Runs list events on the main thread: 1 refreshes from page 1, 2 loads the next page, 3
     * updates the empty-state views.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:// 下拉刷新
                    // Page 1 and an emptied list make the refresh replace the old rows instead of
                    // appending to them; the next load-more then asks for page 2.
                    start = 1;
                    refreshCnt = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    getData();
                    onLoad();
                    // Each refresh sets load-more from the footer: turned off while the footer is
                    // visible, on otherwise.
                    if(listView.getFooterView().getVisibility() == View.VISIBLE){
                        listView.setPullLoadEnable(false);
                    }else{
                        listView.setPullLoadEnable(true);
                    }
                    break;
                case 2://上拉加载
                    // Example: after a refresh refreshCnt is 1, so this load-more requests page 2;
                    // if page 2 comes back empty, refreshCnt falls back to 1 and the next
                    // load-more again asks for page 2.
                    start = ++refreshCnt;
                    getData();
                    // Unlike the refresh path, the load-more indicators are only stopped after a
                    // one-second delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLoad();
                        }
                    }, 1000);
                    break;
                case 3:
                    // Sent after a successful or empty response, so a list with no rows hides the
                    // ListView and shows the no-data text in its place.
                    if(list.size()>0){
                        listView.setVisibility(View.VISIBLE);
                        message_null.setVisibility(View.GONE);
                    }else{
                        listView.setVisibility(View.GONE);
                        message_null.setVisibility(View.VISIBLE);
                        message_null.setText("无数据！");
                    }
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Last page loaded into this list; a refresh sets it back to 1. A failure or an empty page
     * decrements it so the next load-more asks for the same page again.
     */
    private int refreshCnt = 1;//记录上拉加载的页数
    /**
     * Page number read by the next getData call; the handler sets it before calling getData.
     */
    private int start = 1;//开始刷新的页
    /**
     * Ends both the pull-to-refresh and the load-more indicators.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppConfig.getAppConfig(getApplicationContext());
        setContentView(R.layout.message_layout);
        // The progress overlay fills the whole content frame, anchored at the top centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
        params.topMargin = 0;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        if (progressView == null) {
            progressView = LayoutInflater.from(this).inflate(R.layout.myprogressbar, null);
            addContentView(progressView, params);
        }

        message_null = (TextView) findViewById(R.id.message_null);
        listView = (XListView2) findViewById(R.id.message_list);
        listView.setXListViewListener(new XListView2.IXListViewListener() {
            @Override
            public void onRefresh() {
                mHandler.sendEmptyMessage(1);
            }
            @Override
            public void onLoadMore() {
                mHandler.sendEmptyMessage(2);
            }
        });
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The initial load-more state follows the footer, the same way it does after each refresh.
        if(listView.getFooterView().getVisibility() == View.VISIBLE){
            listView.setPullLoadEnable(false);
        }

        header_back = (ImageView)findViewById(R.id.header_back);
        header_back.setClickable(true);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //判断当前处于哪一项
        header_back.setVisibility(View.VISIBLE);
        type = getIntent().getIntExtra("type", 0);

        // The request is asynchronous, so its callback runs after this method has created the
        // adapter below.
        getData();

        // Each of types 1, 3, 4 and 5 picks its own row layout; only type 1 binds title, content
        // and time, while the others bind content alone into message_depreciate_info.
        switch (type){
            case 1:
                adapter = new SimpleAdapter(MessageActivty.this,list,R.layout.message_system_item,new String[]{"title","content","created_at_show"},new int[]{R.id.message_system_type,R.id.message_system_info,R.id.message_system_time});
                break;
            case 3:
                adapter = new SimpleAdapter(MessageActivty.this,list,R.layout.message_depreciate_item,new String[]{"content"},new int[]{R.id.message_depreciate_info});
                break;
            case 4:
                adapter = new SimpleAdapter(MessageActivty.this,list,R.layout.message_warm_item,new String[]{"content"},new int[]{R.id.message_depreciate_info});
                break;
            case 5:
                adapter = new SimpleAdapter(MessageActivty.this,list,R.layout.message_regret_item,new String[]{"content"},new int[]{R.id.message_depreciate_info});
                break;
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                if(list != null && list.size()>0){
                    // The click position is one ahead of the list index, so position 1 reads list
                    // element 0.
                    String id = (String) list.get(index - 1).get("id");
                    String title = (String) list.get(index - 1).get("title");
                    String content = (String) list.get(index - 1).get("content");
                    String created_at_show = (String) list.get(index - 1).get("created_at_show");

                    Intent intent = new Intent(MessageActivty.this,MessageDetailActivty.class);
                    intent.putExtra("title",title);
                    intent.putExtra("content",content);
                    intent.putExtra("id",id);
                    intent.putExtra("created_at_show", created_at_show);
                    // Sent as a string because the detail screen reads it with getStringExtra.
                    intent.putExtra("type",type+"");
                    intent.putExtra("userid",appConfig.get("userid"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Requests one page for the current user and type, with 10 items per page starting at page
     * start; get_notice is called before url_t is read for the GET.
     */
    private void getData() {
        apiClient2.get_notice(appConfig.get("userid"), type + "", "10", start + "");
        httpUtils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request leaves list unchanged and sends no message 3, so the screen
                // keeps its current rows.
                refreshCnt --;
                UIHelper.ToastMessage(getApplicationContext(),"失败");
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progressView.setVisibility(View.GONE);
                try {
                    System.out.println(responseInfo.result);
                    JSONObject object = new JSONObject(responseInfo.result);
                    // An error value of 0 means the result array is read; any other value shows
                    // the server's error_description instead.
                    int error = object.getInt("error");
                    if (error == 0) {
                        JSONArray jsonArray = object.getJSONArray("result");
                        // An empty page returns early, skipping notifyDataSetChanged and the final
                        // message 3, so message 3 is sent here instead.
                        if(jsonArray == null || jsonArray.length()==0){
                            refreshCnt --;
                            mHandler.sendEmptyMessage(3);
                            Toast.makeText(MessageActivty.this.getApplicationContext(),"无数据！",1000).show();
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Each field is read with getString; a missing key throws
                            // JSONException, which ends the loop, and rows already added from this
                            // page stay in list without an adapter refresh.
                            map.put("id",jsonObject.getString("id"));
                            map.put("title", jsonObject.getString("title"));
                            map.put("content", jsonObject.getString("content"));
                            map.put("jump_type",jsonObject.getString("jump_type"));
                            map.put("jump_id",jsonObject.getString("jump_id"));
                            map.put("status",jsonObject.getString("status"));
                            map.put("created_at",jsonObject.getString("created_at"));
                            // created_at is taken as seconds and scaled to milliseconds for Date,
                            // so "60" becomes 60000 ms.
                            String timeStr = format.format(new Date(Long.parseLong(jsonObject.getString("created_at")) * 1000));
                            map.put("created_at_show", timeStr);
                            list.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        UIHelper.ToastMessage(getApplicationContext(),object.getString("error_description"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a filled page, a non-zero error or a JSON parse failure, so the
                // empty-state views are refreshed in each of those cases.
                mHandler.sendEmptyMessage(3);
            }
        });
    };
}
