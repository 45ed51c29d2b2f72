/*
 * Shows the user's favourite, blocked or contacted brokers in a swipe-menu list, chosen by the
 * "type" intent extra, and lets the user delete one after confirming. onCreate reads the type,
 * sets the header, binds the adapter to the shared agentNormalList and calls getListData, which
 * fetches the list over GET and appends it. A delete can start from a row's swipe menu or from a
 * Handler message sent by the adapter; both store the row index in position_t and call dialog(),
 * which posts the delete and removes the broker locally on success. The header submit button flips
 * type between its odd and even value and rebuilds the adapter.
 */
package com.calmero.howonder_app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.adapter.BrokerNormalAdapter;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.entity.Broker;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 经纪人列表
 */
public class BrokerListActivity extends Activity {
    TextView header_text;
    TextView header_submit;
    ImageView header_back;

    BrokerNormalAdapter agentNormalAdapter;
    SwipeMenuListView agentNormalListView;

    /**
     * Shared with every adapter built here; getListData appends to it and dialog removes from it,
     * so the adapter only needs notifyDataSetChanged after either.
     */
    List<Broker> agentNormalList = new ArrayList<Broker>();
    AppConfig appConfig;
    String result = null;
    /**
     * Holds 1 to 6 once set: the intent gives 2, 4 or 6 and the header toggle moves it one step to
     * the odd value and back; it picks both the header text and the endpoints.
     */
    int type;
    int mCurrentItem = 0;
    TextView add_agent, agent_tv;
    /**
     * Row index of the pending delete, written by the swipe listener, the menu click and the
     * Handler, and read when the delete is confirmed.
     */
    int position_t;
    private static int refreshCnt = 0;

    EditText search_agent_editText;

    String headerString;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used to start FilterAgentActivity; the result code is not
        // checked, so any return from it reloads. The list is cleared first because getListData
        // appends.
        if (requestCode == 1) {
            agentNormalList.clear();
            getListData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_list);
        // Runs before type is read; it only wires views and listeners, and header_text is assigned
        // inside it before use below.
        findViews();

        // With no "type" extra this is 0, which matches no case in any switch.
        type = getIntent().getIntExtra("type", 0);
        appConfig = AppConfig.getAppConfig(getApplicationContext());
        add_agent = (TextView) findViewById(R.id.add_agent);
        agent_tv = (TextView) findViewById(R.id.agent_tv);
        switch (type) {
            case 2: {
                headerString = "收藏的经纪人";
                // Only the favourites list shows the add button, whose result triggers the reload
                // in onActivityResult.
                add_agent.setVisibility(View.VISIBLE);
                //搜索经纪人
                add_agent.setClickable(true);
                add_agent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BrokerListActivity.this, FilterAgentActivity.class);
                        startActivityForResult(intent, 1);
                    }
                });
            }

            break;
            case 4: {
                headerString = "屏蔽的经纪人";
            }

            break;
            case 6:

                headerString = "联系的经纪人";

                break;
            default:
                break;
        }

        // Hidden until a non-empty response arrives in getListData.
        agentNormalListView.setVisibility(View.GONE);

        header_text.setText(headerString);
        // The adapter gets mHandler so a row can ask for deletion with a message whose what is 1
        // and whose obj is the row position.
        agentNormalAdapter = new BrokerNormalAdapter(BrokerListActivity.this, agentNormalList, type, mHandler);
        agentNormalListView.setAdapter(agentNormalAdapter);

        getListData();

    }

    public void getListData() {
        HttpUtils httpUtils = new HttpUtils();
        ApiClient2 apiClient2 = new ApiClient2();
        // Stays shown until a response succeeds; onFailure below changes nothing, so the text
        // remains.
        agent_tv.setText("请稍等！");
        // This switch sets apiClient2.url_t, so it must run before the send below. An odd type (edit
        // mode) reads the same list as the even type above it.
        switch (type) {
            case 1:
            case 2: {
                apiClient2.get_user_favorite_broker(appConfig.get("userid"));
            }

            break;
            case 3:
            case 4: {
                apiClient2.get_user_shield_broker(appConfig.get("userid"));
            }
            break;
            case 5:
            case 6:
                apiClient2.get_user_contact_broker(appConfig.get("userid"));
                break;
            default:
                break;
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    System.out.println(responseInfo.result);
                    JSONObject jsonObject = new JSONObject(responseInfo.result);

                    Gson gson = new Gson();

                    // Gson turns the "result" array into Broker objects; if the key is missing,
                    // getJSONArray throws, the catch prints it and the screen is left as it was.
                    List<Broker> agents = gson.fromJson(jsonObject.getJSONArray("result").toString(),
                            new TypeToken<List<Broker>>() {
                            }.getType());
                    // Appends rather than replaces, so a reload must clear the list first or rows
                    // repeat.
                    agentNormalList.addAll(agents);
                    // Example: a response with "result": [] leaves the size at 0, so the list is
                    // hidden and agent_tv shows "无数据！".
                    if (agentNormalList.size() > 0) {
                        agentNormalListView.setVisibility(View.VISIBLE);
                        agent_tv.setVisibility(View.GONE);
                    } else {
                        agentNormalListView.setVisibility(View.GONE);
                        agent_tv.setVisibility(View.VISIBLE);
                        agent_tv.setText("无数据！");
                    }

                    agentNormalAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    protected void findViews() {
        agentNormalListView = (SwipeMenuListView) findViewById(R.id.agent_listview);

        // 每一行的滑动菜单：一个删除项
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        agentNormalListView.setMenuCreator(creator);

        agentNormalListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        // The index is stored before dialog() because the confirm handler reads
                        // position_t rather than taking it as an argument.
                        position_t = position;
                        dialog();
                    }
                });

        // set SwipeListener
        agentNormalListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                position_t = position;
                System.out.println("onSwipeStart");
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                position_t = position;
                System.out.println("onSwipeEnd");
            }
        });

        header_back = (ImageView) findViewById(R.id.header_back);
        header_back.setClickable(true);
        header_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_submit = (TextView) findViewById(R.id.header_submit);
        header_submit.setClickable(true);
        header_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: type 2 turns into 1 and the button reads "完成"; pressing again gives 2
                // and "编辑".
                if (type % 2 == 1) {
                    type++;
                    header_submit.setText("编辑");
                } else if (type % 2 == 0) {
                    type--;
                    header_submit.setText("完成");
                }

                Log.e("TAG", type + "");

                // The adapter takes type only at construction, so a new one is built and set to
                // make the rows follow the new mode.
                agentNormalAdapter = new BrokerNormalAdapter(
                        BrokerListActivity.this, agentNormalList, type, mHandler);

                agentNormalListView.setAdapter(agentNormalAdapter);

            }
        });
        header_text = (TextView) findViewById(R.id.header_text);
    }

    private int dp2px(int dp) {
        // Converts dp to pixels with the screen density and truncates; at density 2.0, 90 dp gives
        // 180 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Asks for confirmation, then posts a delete for the row at position_t. The endpoint is picked
     * by type: 1 and 2 favourites, 3 and 4 blocked, 5 and 6 contacted (odd values are edit mode).
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认删除吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println(position_t + "");

                        ApiClient2 apiClient2 = new ApiClient2();

                        // position_t is read here at confirm time; the broker it names is kept, so
                        // the row removed later is this one even if position_t changes meanwhile.
                        final Broker broker = agentNormalList.get(position_t);
                        switch (type) {
                            case 1:
                            case 2:
                                apiClient2.delete_user_favorite_broker(appConfig.get("userid"), broker.getId());
                                break;
                            case 3:
                            case 4:
                                apiClient2.delete_user_shield_broker(appConfig.get("userid"), broker.getId());
                                break;
                            case 5:
                            case 6:
                                apiClient2.delete_user_contact_broker(appConfig.get("userid"), broker.getId());
                                break;
                            default:
                                break;
                        }


                        HttpUtils httpUtils = new HttpUtils();
                        // params_t and url_t were filled by the delete call in the switch above;
                        // with type 0 neither was set here.
                        httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A network failure closes the dialog and also finishes the
                                // activity.
                                dialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JSONObject result;

                                try {
                                    System.out.println(responseInfo.result);
                                    // The row is removed locally only when the server reports
                                    // success in its "error" field.
                                    result = new JSONObject(responseInfo.result);
                                    if (result.getInt("error") == 0) {
                                        // Removes by object, not by index, so the broker captured
                                        // at confirm time is the one dropped.
                                        agentNormalList.remove(broker);
                                        agentNormalAdapter.notifyDataSetChanged();
                                        UIHelper.ToastMessage(getApplicationContext(), "操作成功！");
                                    } else {
                                        UIHelper.ToastMessage(getApplicationContext(), responseInfo.result);
                                    }
                                    // Reached for both a zero and a non-zero "error"; a response
                                    // that is not valid JSON skips it and goes to the catch.
                                    dialog.dismiss();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
        builder.create().show();
    }

    /**
     * Created as a field, so it binds to the thread that builds the activity, the main thread, and
     * dialog() runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // msg.obj must be an Integer row position; any other type throws
                    // ClassCastException here.
                    position_t = (Integer) msg.obj;
                    dialog();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private int start = 0;
}
