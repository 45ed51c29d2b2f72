/*
 * Shows one house's details as a list of name/value rows and lets the user file a report on that
 * house. onCreate reads the house id from the intent, starts getListData, then wires the back
 * arrow, the list adapter and the report button. getListData sends a GET request and, when the
 * reply's "error" field is zero, appends rows to maps, the list the adapter reads, then refreshes
 * the view. The report button sends a POST and closes the screen when the reply's "error" field is
 * zero.
 */
package com.calmero.howonder_app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckReportActivity extends Activity{

	AppConfig appConfig;
	/**
	 * Backing list of the SimpleAdapter: each entry is a map with a "name" label and a "value"
	 * text, bound to check_name and check_value in each row.
	 */
	ArrayList<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;
	ListView listView;
	/**
	 * One ApiClient2 is shared by both requests; each request reads url_t (and params_t for the
	 * POST) from it right after the matching ApiClient2 call, so that call must come first.
	 */
	ApiClient2 apiClient2 = new ApiClient2();
	String houseid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.check_report_list);
		// houseid comes from the launching intent and is sent with both the detail request and the
		// report.
		houseid = getIntent().getStringExtra("houseid");	
		appConfig = AppConfig.getAppConfig(getApplicationContext());
		getListData();
		ImageView header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setClickable(true);
		header_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		listView = (ListView) findViewById(R.id.check_report_listview);	
		adapter = new SimpleAdapter(this, maps, R.layout.check_report_list_item,
				new String[] {"name","value"}, 
				new int[] {R.id.check_name,R.id.check_value});
		listView.setAdapter(adapter);
		Button report_button = (Button) findViewById(R.id.report_button);
		report_button.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The report is tied to the user id stored in AppConfig and to this screen's
				// houseid.
				apiClient2.post_user_house_report(appConfig.get("userid"), houseid);
			    HttpUtils httpUtils = new HttpUtils();
			    httpUtils.send(HttpRequest.HttpMethod.POST, apiClient2.url_t, apiClient2.params_t, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {					
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// A zero "error" field means success: a short toast is shown and the
							// screen closes; any other code shows the raw response body as the
							// toast instead, and an unparsable body is only logged.
							if (json.getInt("error") == 0) {
								Toast.makeText(getApplicationContext(), "报错成功！", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(), responseInfo.result, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
					}				
			    });
			}
		});
	}
	
	/**
	 * Fetches the house record and turns it into list rows; rows go into maps, which the adapter
	 * built in onCreate wraps, so notifyDataSetChanged is enough to show them once they arrive.
	 */
	public void getListData(){		
		apiClient2.get_user_house_info(appConfig.get("userid"),houseid);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.send(HttpRequest.HttpMethod.GET, apiClient2.url_t,
		        new RequestCallBack<String>() {
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	System.out.println(responseInfo.result);  	   	          
		            	JSONObject json;
		            	int error;
		            	try {
							json =new JSONObject(responseInfo.result);
							error = json.getInt("error");
							// A non-zero error code leaves the list as it was, with no message.
							if (error == 0) {
								JSONObject jsonObject = json.getJSONObject("result");	
								// The id is read but not kept; a missing key here or below still
								// throws JSONException, which skips adding every row.
								jsonObject.getString("id");
								String project = jsonObject.getString("project");
								// Units are appended as text: a price of "120" becomes "120万", a
								// buildingArea of "89" becomes "89m²" and a unitPrice of "13500"
								// becomes "13500元/平".
								String price = jsonObject.getString("price") + "万";
								String district = jsonObject.getString("district");	
								String street = jsonObject.getString("street");	
								String housingType = jsonObject.getString("housingType");	
								String buildingArea = jsonObject.getString("buildingArea") + "m²";	
								String towards = jsonObject.getString("towards");	
								String unitPrice = jsonObject.getString("unitPrice") + "元/平";								
								// Rows are appended in fixed order: project, price, district,
								// street, housing type, area, orientation, unit price; each
								// successful response adds eight more rows, since maps is never
								// cleared.
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", "项目");
								map.put("value", project);
								maps.add(map);
								Map<String, Object> map1 = new HashMap<String, Object>();
								map1.put("name", "价钱");
								map1.put("value", price);
								maps.add(map1);
								Map<String, Object> map2 = new HashMap<String, Object>();
								map2.put("name", "区域");
								map2.put("value", district);
								maps.add(map2);
								Map<String, Object> map3 = new HashMap<String, Object>();
								map3.put("name", "街道");
								map3.put("value", street);
								maps.add(map3);
								Map<String, Object> map4 = new HashMap<String, Object>();
								map4.put("name", "房屋类型");
								map4.put("value", housingType);
								maps.add(map4);
								Map<String, Object> map5 = new HashMap<String, Object>();
								map5.put("name", "面积");
								map5.put("value", buildingArea);
								maps.add(map5);
								Map<String, Object> map6 = new HashMap<String, Object>();
								map6.put("name", "朝向");
								map6.put("value", towards);
								maps.add(map6);
								Map<String, Object> map7 = new HashMap<String, Object>();
								map7.put("name", "单价");
								map7.put("value", unitPrice);
								maps.add(map7);
								adapter.notifyDataSetChanged();								
							}
						} catch (JSONException e) {						
							e.printStackTrace();
						}			           	  	            	
		            }
		            @Override
		            public void onFailure(HttpException error, String msg) {
		            	Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
		            }
		});
	}
}
