/*
 * Lets the user search for brokers by name or phone, or by service area, shows the results in a
 * paged list, and confirms a chosen broker in a dialog. Edits to the search box reach
 * MyTextWatcher2.afterTextChanged, which resets the page and the shared maps list. In name or
 * phone mode it calls get_broker with the typed keyword. In area mode it fetches matching
 * districts into match_listview, and tapping one searches brokers by that district's id. Adapter
 * rows post messages to handler, which records position and either opens a detail page, whose
 * result returns through onActivityResult, or calls dialog_show. The dialog's confirm button, once
 * a stored userid exists, either submits a house with the broker or favorites the broker.
 */
package com.calmero.howonder_app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.UIHelper;
import com.calmero.howonder_app.adapter.MyAdapter;
import com.calmero.howonder_app.adapter.SearchAgentAdapter;
import com.calmero.howonder_app.appWiget.RoundProgressBar;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.calmero.howonder_app.util.AsyncImageLoader;
import com.calmero.howonder_app.view.XListView2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAgentActivity extends BaseActivity {

	ListView match_listview;
	SearchAgentAdapter searchAgentAdapter;
	/**
	 * Read from the intent extra "type" with default 1 and passed to the adapter; 1 hides the
	 * search-mode selector and makes the dialog submit a house, while any other value makes it
	 * favorite the broker.
	 */
	int type = 1;
	EditText search_agent_editText;
	TextView search_agent_type;
	TextView search_agent_cancel;
	ImageView search_agent_header_back;
	TextView recommand_agent_tip;
	RelativeLayout search_agent_title_rl;
	/**
	 * Broker rows shared by reference with searchAgentAdapter and MyTextWatcher2, so clearing or
	 * adding here changes the list after notifyDataSetChanged.
	 */
	List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
	/**
	 * One-based page sent to get_broker; each text change resets it to 1, load-more increments it
	 * and a failed later page steps it back.
	 */
	int page = 1;
	Dialog dialog;
	RoundProgressBar mRoundProgressBar_portrait;
	ImageView agent_star;
	/**
	 * Derived from the broker level in dialog_show at 40 per level, e.g. level 3 gives 120; a
	 * level outside 1 to 9 keeps the previous value.
	 */
	int starProgress = 0;
	TextView dialog_text_star;
	EditText search_agent_pop_editText;
	/**
	 * These constants serve three roles: handler message codes (1 opens details, 2 selects a
	 * broker), search-mode values for type_t and broker star levels.
	 */
	final int Level1 = 1;
	final int Level2 = 2;
	final int Level3 = 3;
	final int Level4 = 4;
	final int Level5 = 5;
	final int Level6 = 6;
	final int Level7 = 7;
	final int Level8 = 8;
	final int Level9 = 9;

	Button cancel_button;
	ImageView round_agent_portrait;
	String name;
	XListView2 agentNormalListView;
	/**
	 * Search mode: 1 is name or phone, 3 is district lookup, and 2 is a transient state set when a
	 * district is tapped and consumed by the next text change; get_broker sends it as a string.
	 */
	int type_t = 1;
	String searchStr;
	AppConfig appConfig;
	ApiClient2 apiClient2;
	/**
	 * Id of the district last tapped in match_listview; used as the keyword while type_t is 2.
	 */
	String district_match_id;
	MyAdapter match_listview_adapter;
	String address;
	String district;
	String price;
	String brokerid;
	/**
	 * Latest search term; get_broker's success callback compares its own argument with this field
	 * to drop responses to older terms.
	 */
	String keyword;
	AsyncImageLoader asyncImageLoader;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 matches startActivityForResult in the handler's details case, so position
		// still points at the row that was opened.
		if (requestCode==3) {
			if(data==null){
				return;
			}
			String favorite_broker_state = data.getStringExtra("favorite_broker_state");
			String shield_broker_state = data.getStringExtra("shield_broker_state");
			// The detail page returns the favorite flag as a numeric string; it is stored as an
			// Integer to match the optInt value put in by get_broker.
			if(!TextUtils.isEmpty(favorite_broker_state)){
				Map<String, Object> map = maps.get(position);
				map.put("favorite", Integer.parseInt(favorite_broker_state));
				maps.set(position, map);
			}
			// A shield state of "1" removes the row from the shared list.
			if(shield_broker_state.equals("1")){
				maps.remove(position);
			}
			System.out.println(type+"--"+favorite_broker_state+"--"+shield_broker_state);
			searchAgentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncImageLoader = new AsyncImageLoader(this);
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		type = getIntent().getIntExtra("type", 1);
		price = getIntent().getStringExtra("price");
		district = getIntent().getStringExtra("districtid");
		address = getIntent().getStringExtra("address");
		name = getIntent().getStringExtra("name");
		setContentView(R.layout.search_agent_list);
		search_agent_type = (TextView) findViewById(R.id.search_agent_type);
		search_agent_type.setVisibility(View.VISIBLE);
		search_agent_type.setClickable(true);
		search_agent_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choice 0 maps to type_t 1 and choice 1 maps to type_t 3.
				final String[] items = new String[] { "姓名/电话", "服务区域" };
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchAgentActivity.this);
				int checkedItem = 0;
				// Preselects the choice whose label matches the current selector text, falling
				// back to 0 when neither matches.
				if (search_agent_type.getText().toString().equals(items[0])) {
					checkedItem = 0;
				} else if (search_agent_type.getText().toString().equals(items[1])) {
					checkedItem = 1;
				}
				builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						search_agent_type.setText(items[which]);
						if (which == 0) {
							type_t = 1;
						} else if (which == 1) {
							type_t = 3;
						}
						if (type_t == Level1) {
							agentNormalListView.setVisibility(View.VISIBLE);
							match_listview.setVisibility(View.GONE);
							search_agent_editText.setHint("输入经纪人姓名/手机号码");
						} else if (type_t == Level3) {
							agentNormalListView.setVisibility(View.GONE);
							match_listview.setVisibility(View.VISIBLE);
							search_agent_editText.setHint("输入服务区域");
						}
						// Clearing the text fires MyTextWatcher2.afterTextChanged, which resets
						// page; in mode 1 it only empties the list, while in mode 3 it requests
						// districts for the empty string.
						search_agent_editText.setText("");
						maps.clear();
						searchAgentAdapter.notifyDataSetChanged();
					}
				});
				builder.create().show();
			}
		});
		// With type 1 the selector is hidden, so searching stays in name or phone mode, the
		// initial type_t of 1.
		if (type == 1) {
			search_agent_type.setVisibility(View.GONE);
		}
		search_agent_cancel = (TextView) findViewById(R.id.search_agent_cancel);
		search_agent_cancel.setVisibility(View.VISIBLE);
		search_agent_cancel.setClickable(true);
		search_agent_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recommand_agent_tip = (TextView) findViewById(R.id.recommand_agent_tip);
		recommand_agent_tip.setVisibility(View.GONE);
		search_agent_title_rl = (RelativeLayout) findViewById(R.id.search_agent_title_rl);
		search_agent_title_rl.setVisibility(View.GONE);

		// Must run before the adapter and listener setup below, since it assigns
		// agentNormalListView, match_listview and search_agent_editText.
		findViews();
		searchAgentAdapter = new SearchAgentAdapter(this, maps, type, handler);
		agentNormalListView.setPullLoadEnable(true);
		agentNormalListView.setPullRefreshEnable(false);
		agentNormalListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				maps.clear();
				getListData();
			}
			@Override
			public void onLoadMore() {
				// Load-more stays off until get_broker's success or failure callback turns it back
				// on, so a second page is not requested while one is pending.
				agentNormalListView.setPullLoadEnable(false);
				page++;
				getListData();
			}
		});
		agentNormalListView.setAdapter(searchAgentAdapter);
		// Creating the watcher also creates apiClient2, which get_broker needs; the watcher shares
		// maps and the adapter, so its clears empty this list.
		search_agent_editText.addTextChangedListener(new MyTextWatcher2(maps, searchAgentAdapter));
		// The footer stays hidden until more than five rows are loaded.
		agentNormalListView.getFooterView().setVisibility(View.GONE);
	}

	/**
	 * Repeats the search for the current keyword at the current page.
	 */
	public void getListData() {
		get_broker(keyword);
	}

	/**
	 * 初始化显示控件
	 */
	@Override
	protected void findViews() {
		agentNormalListView = (XListView2) findViewById(R.id.recommand_agent_listView_normal);
		match_listview = (ListView) findViewById(R.id.match_listview);
		search_agent_editText = (EditText) findViewById(R.id.search_agent_editText);
		search_agent_editText.setFocusable(true);
		search_agent_header_back = (ImageView) findViewById(R.id.search_agent_header_back);
		// type_t starts at 1, so on creation the broker list shows and the district list is
		// hidden.
		if (type_t == 1) {
			agentNormalListView.setVisibility(View.VISIBLE);
			match_listview.setVisibility(View.GONE);
			search_agent_editText.setHint("输入经纪人姓名/手机号码");

		} else if (type_t == 3) {
			agentNormalListView.setVisibility(View.GONE);
			match_listview.setVisibility(View.VISIBLE);
			search_agent_editText.setHint("输入服务区域");
		}
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setListeners() {
	}

	/**
	 * Index in maps of the row last acted on; -1 until the handler gets its first message, then
	 * read by onActivityResult, onResume, dialog_show and the dialog callbacks.
	 */
	int position = -1;

	/**
	 * The adapter sends messages whose obj is the row index as an Integer.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Level1:// 详情
				Intent intent = new Intent(SearchAgentActivity.this, BrowserActivity.class);
				position = (Integer) msg.obj;
				intent.putExtra("url", (String) maps.get(position).get("url"));
				intent.putExtra("type", 5);
				// The favorite flag is passed as a string so the detail page can hand it back in
				// the form onActivityResult parses.
				intent.putExtra("favorite_broker_state", ""+(Integer)maps.get(position).get("favorite"));
				startActivityForResult(intent, 3);
				break;
			case Level2:// 选择经纪人

				position = (Integer) msg.obj;
				brokerid = (String) maps.get(position).get("id");
				dialog_show();

				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen scrolls back to the last row opened.
		if (position != -1) {
			agentNormalListView.setSelection(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void get_broker(String keyword) {

		// Fills apiClient2.url_t from the userid or "0" when none is stored, type_t, the keyword,
		// fixed arguments and page.
		apiClient2.get_broker(TextUtils.isEmpty(appConfig.get("userid")) ? "0" : appConfig.get("userid"), type_t + "", keyword, "", "1", "10", page + "");
		HttpUtils httpUtils = new HttpUtils();
		// url_t is read right after get_broker fills it; apiClient2 is shared, so a later call
		// overwrites it.
		httpUtils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t, new RequestCallBack<String>() {
			// Progress overlay for this request, added full-screen at start and hidden when the
			// request ends; every request adds its own overlay.
			View view;

			@Override
			public void onStart() {
				super.onStart();
				FrameLayout.LayoutParams layoutParames = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				layoutParames.topMargin = 0;
				layoutParames.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				if (view == null) {
					view = LayoutInflater.from(SearchAgentActivity.this).inflate(R.layout.myprogressbar, null);
					addContentView(view, layoutParames);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				agentNormalListView.setPullLoadEnable(true);
				// 这一页没取到，下次上拉仍取这一页
				if (page > 1) {
					// For example, load-more moves page from 2 to 3 and the request fails, so page
					// returns to 2; page 1 is never lowered.
					page--;
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				agentNormalListView.setPullLoadEnable(true);
				System.out.println(responseInfo.result);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				// 输入已经变了：旧关键词的回应不再加进列表
				if (!TextUtils.equals(keyword, SearchAgentActivity.this.keyword)) {
					// The parameter shadows the field: after typing "ab" then "abc", a late
					// response for "ab" no longer matches keyword and is discarded.
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// A non-zero error code leaves the list unchanged without any message.
					if (jsonObject.getInt("error") == 0) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						// An empty result still shows the toast on later pages, when the keyword
						// simply has no more rows.
						if (jsonArray.length() == 0) {
							Toast.makeText(getApplicationContext(), "无数据！", Toast.LENGTH_LONG).show();
						}
						Map<String, Object> map = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject broker = jsonArray.getJSONObject(i);
							map = new HashMap<String, Object>();
							map.put("id", broker.getString("id"));
							map.put("name", broker.getString("name"));
							map.put("impression", broker.getString("impression"));
							map.put("profession", broker.getString("profession"));
							map.put("service", broker.getString("service"));
							map.put("solds", broker.getString("solds"));
							// Every row gets the same fixed label text rather than one from the
							// response.
							map.put("label1", "很好");
							map.put("level", broker.getInt("level"));
							map.put("tel", broker.getString("tel"));
							// favorite becomes 0 when absent, and img is set only when present, so
							// dialog_show may read a null image url.
							map.put("favorite", broker.optInt("favorite"));
							if (broker.has("img")) {
								map.put("img", broker.getString("img"));
							}
							map.put("team", broker.optString("team"));
							map.put("url", broker.optString("url"));
							map.put("role", broker.optInt("role"));
							maps.add(map);
						}

						// Counts all loaded rows across pages: a first page of 10 rows shows the
						// footer, one of 3 rows hides it.
						if (maps.size() > 5) {
							agentNormalListView.getFooterView().setVisibility(View.VISIBLE);
						} else
							agentNormalListView.getFooterView().setVisibility(View.GONE);
						searchAgentAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Builds the confirmation dialog for the row at position; the handler must have set position
	 * and brokerid first.
	 */
	public void dialog_show() {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.select_agent_dialog, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(linearLayout);
		Button positiveButton = (Button) linearLayout.findViewById(R.id.dialog_positive_button);
		mRoundProgressBar_portrait = (RoundProgressBar) linearLayout.findViewById(R.id.roundProgressBar_portrait);
		agent_star = (ImageView) linearLayout.findViewById(R.id.agent_star);
		round_agent_portrait = (ImageView) linearLayout.findViewById(R.id.round_agent_portrait);


		// The portrait is downloaded off the main thread and the bitmap is posted back with
		// runOnUiThread; position is read when the thread runs.
		new Thread(){
			@Override
			public void run() {
				String urlimg = (String) maps.get(position).get("img");

				final Bitmap bm = asyncImageLoader.loadImageFromUrl(urlimg);
				// 视图只能在主线程中更新
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						round_agent_portrait.setImageBitmap(bm);
					}
				});
			}
		}.start();


		dialog_text_star = (TextView) linearLayout.findViewById(R.id.dialog_text_star);
		TextView dialog_agent_name = (TextView) linearLayout.findViewById(R.id.dialog_agent_name);

		// A level outside 1 to 9 matches no case, leaving the star image and text from the layout
		// and starProgress from the last dialog.
		int starLevel = (Integer) maps.get(position).get("level");
		switch (starLevel) {
		case Level1:
			starProgress = 40;
			agent_star.setImageResource(R.drawable.content_star_one);
			dialog_text_star.setText("1星经纪人");
			break;
		case Level2:
			starProgress = 80;
			agent_star.setImageResource(R.drawable.content_star_two);
			dialog_text_star.setText("2星经纪人");
			break;
		case Level3:
			starProgress = 120;
			agent_star.setImageResource(R.drawable.content_star_three);
			dialog_text_star.setText("3星经纪人");
			break;
		case Level4:
			starProgress = 160;
			agent_star.setImageResource(R.drawable.content_star_four);
			dialog_text_star.setText("4星经纪人");
			break;
		case Level5:
			starProgress = 200;
			agent_star.setImageResource(R.drawable.content_star_five);
			dialog_text_star.setText("5星经纪人");
			break;
		case Level6:
			starProgress = 240;
			agent_star.setImageResource(R.drawable.content_star_six);
			dialog_text_star.setText("6星经纪人");
			break;
		case Level7:
			starProgress = 280;
			agent_star.setImageResource(R.drawable.content_star_seven);
			dialog_text_star.setText("7星经纪人");
			break;
		case Level8:
			starProgress = 320;
			agent_star.setImageResource(R.drawable.content_star_eight);
			dialog_text_star.setText("8星经纪人");
			break;
		case Level9:
			starProgress = 360;
			agent_star.setImageResource(R.drawable.content_star_nine);
			dialog_text_star.setText("9星经纪人");
			break;
		}
		// Every dialog animates from zero. Each thread keeps its own progress, target and bar, so
		// an earlier dialog's thread does not change this one's.
		final RoundProgressBar bar = mRoundProgressBar_portrait;
		final int target = starProgress;
		// Steps of 10 every 100 ms while progress is at most target, so the last value set is
		// target plus 10; e.g. target 40 sets 10, 20, 30, 40, 50.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int progress = 0;
				while (progress <= target) {
					progress += 10;
					bar.setProgress(progress);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		dialog_agent_name.setText((String) maps.get(position).get("name"));
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiClient2 apiClient = new ApiClient2();
				HttpUtils httpUtils = new HttpUtils();
				// Type 1 submits a house built from the intent's price, districtid, address and
				// name together with the chosen brokerid.
				if (type == 1) {// 发布房源
					// Without a stored userid the login screen opens and the dialog stays up.
					if(appConfig.get("userid")==null){
						startActivity(new Intent(SearchAgentActivity.this, LoginActivity.class));
					}else{
						apiClient.post_user_house(appConfig.get("userid"), price, district, address, name, "0", "1", brokerid);
						// A fresh ApiClient2 is filled by post_user_house, so url_t and params_t
						// here do not touch apiClient2.
						httpUtils.send(HttpRequest.HttpMethod.POST, apiClient.url_t, apiClient.params_t, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(responseInfo.result);
									System.out.println(responseInfo.result);
									if (jsonObject.getInt("error") == 0) {
										jsonObject.getString("result");
										Intent intent = new Intent(SearchAgentActivity.this, SuccessSubmitHouseResourcesActivity.class);
										// The success text quotes the chosen row's name and tel,
										// read when the response arrives.
										String success_tip = "恭喜您房屋提交成功！\n您的专属经纪人："
												+ (String) maps.get(position).get("name")+"\n电话："
													+ (String) maps.get(position).get("tel") + "\nTa将在15分钟内与您联系。\n若超时未联系，您可以主动跟经纪人联系\n或拨打客服中心电话4000000000。\n您也可以在“我的房源”中更换经纪人。";
										intent.putExtra("success_tip", success_tip);
										startActivity(intent);
									} else {
										UIHelper.ToastMessage(getApplicationContext(), jsonObject.getString("error_description"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} else {// 收藏经纪人
					if(appConfig.get("userid")==null){
						startActivity(new Intent(SearchAgentActivity.this, LoginActivity.class));
					}else{
						// Any other type favorites the chosen broker for the stored userid.
						apiClient.post_user_favorite_broker(appConfig.get("userid"), brokerid);
						System.out.println("brokerid"+brokerid);
						httpUtils.send(HttpRequest.HttpMethod.POST, apiClient.url_t, apiClient.params_t, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								// This branch closes the dialog in both callbacks.
								dialog.dismiss();
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								dialog.dismiss();
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(responseInfo.result);
									System.out.println(responseInfo.result);
									if (jsonObject.getInt("error") == 0) {
										UIHelper.ToastMessage(getApplicationContext(), "收藏经纪人成功！");
										Intent intent = new Intent(SearchAgentActivity.this, SuccessSubmitBrokerActivity.class);
										String success_tip = "恭喜您,选择经纪人成功！\n您的专属经纪人："
												+ (String) maps.get(position).get("name") + "\n电话："
												+ (String) maps.get(position).get("tel") + "\nTa将在15分钟内与您联系。\n若超时未联系，您可以主动跟经纪人联系\n或拨打客服中心电话4000000000。";
										intent.putExtra("success_tip", success_tip);
										startActivity(intent);
										// Marks the row as favorited locally so the adapter shows
										// it without another request.
										maps.get(position).put("favorite", 1);
										searchAgentAdapter.notifyDataSetChanged();
									} else {
										UIHelper.ToastMessage(getApplicationContext(), jsonObject.getString("error_description"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}
				}
			}
		});
		Button negativeButton = (Button) linearLayout.findViewById(R.id.dialog_negative_button);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 后台跟EditText的输入结合起来需要一个TextWatcher监听
	 *
	 */
	class MyTextWatcher2 implements TextWatcher {
		private int editStart;
		private int editEnd;
		private EditText mEditText;
		List<Map<String, Object>> maps;
		ListView listView;
		SearchAgentAdapter adapter;
		private String districtid;
		private CharSequence temp;

		public String getDistrictid() {
			return districtid;
		}

		public void setDistrictid(String districtid) {
			this.districtid = districtid;
		}

		/**
		 * Assigns the activity's apiClient2 field, which get_broker and the district lookup both
		 * use.
		 */
		public MyTextWatcher2(List<Map<String, Object>> maps, SearchAgentAdapter searchAgentAdapter) {
			apiClient2 = new ApiClient2();
			this.adapter = searchAgentAdapter;
			this.maps = maps;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(final Editable s) {
			// Every edit restarts from page 1 with an empty list.
			page = 1;
			maps.clear();
			// Mode 2 shows the broker list just as mode 1 does.
			if (type_t == Level1 || type_t == 2) {
				agentNormalListView.setVisibility(View.VISIBLE);
				match_listview.setVisibility(View.GONE);
				search_agent_editText.setHint("输入经纪人姓名/手机号码");

			} else if (type_t == Level3) {
				agentNormalListView.setVisibility(View.GONE);
				match_listview.setVisibility(View.VISIBLE);
				search_agent_editText.setHint("输入服务区域");
			}
			// Empty text clears the list without sending a request.
			if (type_t == Level1) {
				if (!TextUtils.isEmpty(s.toString())) {
					// 搜索经纪人
					keyword = s.toString();
					get_broker(keyword);
				} else {
					maps.clear();
					adapter.notifyDataSetChanged();
				}
			} else if (type_t == 2) {
				// get_broker reads type_t when it builds the url, so this request goes out with
				// mode 2 and the district id as keyword; type_t then returns to 3 so the next edit
				// looks up districts again.
				if (district_match_id != null) {
					keyword = district_match_id;
					get_broker(keyword);
					type_t = 3;
				} else {
					type_t = 3;
					agentNormalListView.setVisibility(View.GONE);
					match_listview.setVisibility(View.VISIBLE);
				}
			} else if (type_t == Level3) {

				// In area mode each edit requests the districts matching the typed text.
				apiClient2.get_broker_district_match_list(s.toString());

				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t, new RequestCallBack<String>() {
					View view;

					@Override
					public void onStart() {
						super.onStart();
						FrameLayout.LayoutParams layoutParames = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
						layoutParames.topMargin = 0;
						layoutParames.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						if (view == null) {
							view = LayoutInflater.from(SearchAgentActivity.this).inflate(R.layout.myprogressbar, null);
							addContentView(view, layoutParames);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						// Resets the broker list's loading state whether or not the lookup
						// succeeds.
						agentNormalListView.stopLoadMore();
						agentNormalListView.stopRefresh();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						// The broker list is made visible after a successful lookup, alongside the
						// district list.
						agentNormalListView.setVisibility(View.VISIBLE);
						agentNormalListView.stopLoadMore();
						agentNormalListView.stopRefresh();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getInt("error") == 0) {
								JSONArray jsonArray = jsonObject.getJSONArray("result");
								Map<String, String> map = null;
								// This local list shadows the field and holds district id and name
								// pairs; it is final so the item click listener can read it.
								final List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject districtObject = jsonArray.getJSONObject(i);
									map = new HashMap<String, String>();
									map.put("id", districtObject.optString("id"));
									map.put("name", districtObject.optString("name"));
									maps.add(map);
								}

								match_listview_adapter = new MyAdapter(getApplicationContext(), maps);
								match_listview.setAdapter(match_listview_adapter);

								match_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
										// type_t becomes 2 before setText so the watcher fired by
										// setText takes the district branch and searches by
										// district_match_id.
										type_t = 2;
										match_listview.setVisibility(View.GONE);
										district_match_id = maps.get(itemPosition).get("id");
										String district_name = maps.get(itemPosition).get("name");
										search_agent_editText.setText(district_name);
										// Moves the cursor to the end of the inserted district
										// name.
										search_agent_editText.setSelection(district_name.length());
									}
								});
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
		}
	}
}
