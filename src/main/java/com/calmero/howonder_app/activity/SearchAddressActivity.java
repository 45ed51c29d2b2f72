/*
 * Lets the user type an address within the district passed in as "districtid", shows server
 * matches while they type, and returns the chosen text to the caller. MyTextWatcher2 sends a match
 * request on every edit and refills the shared maps list that the SimpleAdapter displays. Tapping
 * a match copies its name into the field, which starts a new search for that name. Pressing Done
 * or Enter with non-empty text puts it under "address" on the launching intent and finishes with
 * result code 1.
 */
package com.calmero.howonder_app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通過地址列表搜索地址類
 */
public class SearchAddressActivity extends BaseActivity implements
		OnClickListener {
	SimpleAdapter adapter;
	// 地址列表
	List<Map<String, Object>> agentNormalList;
	// 匹配地址列表
	ListView agentNormalListView;
	ImageView search_agent_header_back;

	TextView search_agent_cancel;
	// 地址输入编辑框
	EditText search_agent_editText;
	// 区域id
	String districtid;

	/**
	 * This list is shared with adapter and the watcher. Both clear and refill it, and the adapter
	 * reads it directly.
	 */
	ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passed unchanged to every match request, and null if the caller sets no such extra.
		districtid = getIntent().getStringExtra("districtid");
		setContentView(R.layout.search_address_list);
		search_agent_cancel = (TextView) findViewById(R.id.search_agent_cancel);
		// Cancel finishes without setResult, so the caller gets no address.
		search_agent_cancel.setVisibility(View.VISIBLE);
		search_agent_cancel.setClickable(true);
		search_agent_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViews();
		// Only each map's "name" is displayed; "id" is stored but not shown.
		adapter = new SimpleAdapter(SearchAddressActivity.this, maps,
				R.layout.spinner_item, new String[] { "name" },
				new int[] { R.id.spinner_item_tv });
		agentNormalListView.setAdapter(adapter);

		agentNormalListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				System.out.println(maps.get(position).get("name"));
				// Setting the text fires afterTextChanged, so the list is cleared and refetched
				// for the chosen name.
				search_agent_editText.setText(maps.get(position).get("name"));
			}
		});
		search_agent_editText.addTextChangedListener(new MyTextWatcher2(
				districtid, maps, adapter));
		search_agent_editText.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Empty input only warns; returning false leaves the action to the
						// editor's default handling.
						if (TextUtils.isEmpty(v.getText().toString())) {
							Toast.makeText(getApplicationContext(), "未输入！",
									Toast.LENGTH_SHORT).show();
							return false;
						} else {
							// The condition reads as DONE, or a non-null event whose key is Enter;
							// any other action returns false.
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| event != null
									&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
								// The address is put on the intent that started this screen, so
								// its existing extras such as districtid go back with it.
								Intent intent = getIntent();
								intent.putExtra("address", v.getText().toString());
								setResult(1,intent);
								finish();
							}else
								return false;
						}
						return true;
					}
				});
	}

	/**
	 * Sends one match request per text change. A reply whose text is no longer the input is
	 * dropped; any other reply clears and refills maps.
	 */
	class MyTextWatcher2 implements TextWatcher {

		ListView listView;
		ApiClient2 apiClient2 = new ApiClient2();
		private String districtid;
		ArrayList<HashMap<String, String>> maps;
		SimpleAdapter adapter;

		public String getDistrictid() {
			return districtid;
		}

		public void setDistrictid(String districtid) {
			this.districtid = districtid;
		}

		public MyTextWatcher2(String districtid,
				ArrayList<HashMap<String, String>> maps, SimpleAdapter adapter) {
			this.districtid = districtid;
			this.adapter = adapter;
			this.maps = maps;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Old matches are cleared at once, so the list stays empty until a current reply
			// arrives, and for good if the request fails.
			maps.clear();
			adapter.notifyDataSetChanged();
			// Keeps the cursor at the end, including after a match's name is set from the list.
			search_agent_editText.setSelection(s.toString().length());
			apiClient2.get_match_list(districtid, s.toString());
			// Captured so the reply can be compared with the field text when it arrives.
			final String keyword = s.toString();

			HttpUtils httpUtils = new HttpUtils();
			// The GET uses apiClient2.url_t, so get_match_list is called just before it.
			httpUtils.send(HttpMethod.GET, apiClient2.url_t,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> rinfo) {
							// 输入已经变了：这是旧文字的回复
							if (!keyword.equals(search_agent_editText.getText().toString())) {
								return;
							}
							try {
								System.out.println(rinfo.result);
								JSONObject resultObject = new JSONObject(
										rinfo.result);
								JSONArray jsonArray = resultObject
										.getJSONArray("result");
								// Cleared here too, so two replies for the same text replace
								// rather than append to each other.
								maps.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									// A match missing "id" or "name" throws, and the list keeps
									// only the matches added before it.
									map.put("id", jsonObject.getString("id"));
									map.put("name",
											jsonObject.getString("name"));
									maps.add(map);
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		}

	}

	@Override
	protected void findViews() {
		agentNormalListView = (ListView) findViewById(R.id.recommand_agent_listView_normal);
		search_agent_editText = (EditText) findViewById(R.id.search_agent_editText);

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	public void onClick(View v) {
		// Tapping a view with the edit box's id opens SearchAgentPopActivity.
		switch (v.getId()) {
		case R.id.search_agent_editText:
			Intent intent = new Intent();
			intent.setClass(this, SearchAgentPopActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
