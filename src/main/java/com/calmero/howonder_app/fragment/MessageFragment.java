/*
 * Shows a fixed list of four message categories and, for a logged-in user, fills in their unread
 * counts, latest time and latest text from one server request. onCreateView hides the list,
 * attaches the adapter and calls dodata, which either opens LoginActivity or rebuilds the rows
 * through getData. The shared maps list feeds both the adapter and the click listener, so a row's
 * position is also its index in maps and in the response handling. When the login screen returns,
 * onActivityResult switches the host MainActivity's tab depending on whether a userid now exists.
 */
package com.calmero.howonder_app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.activity.LoginActivity;
import com.calmero.howonder_app.activity.MainActivity;
import com.calmero.howonder_app.activity.MessageActivty;
import com.calmero.howonder_app.config.AppConfig;
import com.calmero.howonder_app.net.ApiClient2;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {

	ListView messageListView;
	MessageAdapter adapter;
	/**
	 * Row data keyed by bg, img, count, title, info, type and time. getData appends four rows in a
	 * fixed order, and onSuccess and the adapter address them by index 0 to 3.
	 */
	List<HashMap<String, Object>> maps = new ArrayList<>();
	/**
	 * client and httpUtils are reused for every request; client keeps the URL built by its most
	 * recent call in url_t.
	 */
	ApiClient2 client = new ApiClient2();
	HttpUtils httpUtils = new HttpUtils();
	View view2;
	/**
	 * Set in onCreate, which runs before onCreateView, so dodata and the click handlers can read
	 * "userid" from it.
	 */
	AppConfig appConfig;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appConfig = AppConfig.getAppConfig(getActivity());
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume");
	}



	@Override
	public void onPause() {
		super.onPause();
		System.out.println("onPause");
	}


    /**
     * A null userid hides the list and opens LoginActivity with request code 3, which
     * onActivityResult matches. Otherwise the list gets its entry animation, and maps is emptied
     * before getData adds its four rows, so repeated calls do not stack duplicate rows. An
     * empty-string userid takes the second branch, where getData shows the default rows but sends
     * no request.
     */
    public void dodata() {
    	if (appConfig.get("userid") == null) {
    		messageListView.setVisibility(View.GONE);
    		Intent intent = new Intent(getActivity(),LoginActivity.class);
    		startActivityForResult(intent, 3);
    	}else{
    		initView(messageListView);//动画
    		maps.clear();
    		// 获取数据
    		getData();
    	}
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 3){
			if(TextUtils.isEmpty(appConfig.get("userid"))){
				((MainActivity)getActivity()).setTabSelection(0);
			}else {
				((MainActivity)getActivity()).setTabSelection(1);
			}
		}
	}	
	
	
	
	@Override
	public void onStart() {
		
		super.onStart();
		System.out.println("onStart");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list stays hidden until getData makes it visible. The adapter is attached before
		// dodata so that the response callback's notifyDataSetChanged has an adapter to refresh.
		View view = inflater.inflate(R.layout.message_layout2, container, false);
		messageListView = (ListView) view.findViewById(R.id.message_list);
		messageListView.setVisibility(View.GONE);
		setAdapter();
		dodata();
		return view;
	}

	
	
	/**
	 * Method for Setting the Height of the ListView from a fixed item height.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Every row is counted as 100 dp plus one divider, whatever its real content. For example,
		// 4 rows at density 3.0 with a 2 px divider give 4 × (300 + 2) = 1208 px. A list without
		// an adapter is left unchanged.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		int totalHeight = 0;
		int itemHeight = 100;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			totalHeight += Dp2Px(this.getActivity(), itemHeight) + listView.getDividerHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}
	
	public static int Dp2Px(Context context, float dipValue) {
		// Scales dp by the display density and adds 0.5 before the int cast to round to the
		// nearest pixel. For example, 100 dp at density 1.5 gives 150.5, which becomes 150.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	private void setAdapter() {
		adapter = new MessageAdapter();
		messageListView.setAdapter(adapter);
		// Clicks check login again, treating a null and an empty userid alike. This login launch
		// has no request code, so onActivityResult does not react to it.
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (appConfig.get("userid")==null||appConfig.get("userid").equals("")) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}else {
					Intent intent = new Intent(getActivity(), MessageActivty.class);
					// type was stored as an Integer in getData (1, 3, 4 or 5), so the cast unboxes
					// it. position indexes maps directly because the adapter shows maps in order.
					intent.putExtra("type", (int) maps.get(position).get("type"));
					startActivity(intent);
				}
			}
		});
	}

	private void getData() {
		// Each row starts with count "0", an empty time and default info text, in the order sys,
		// reduce, warning, repent; the response handler relies on that order.
		HashMap<String, Object> sysRow = new HashMap<String, Object>();
		sysRow.put("bg", Color.parseColor("#ff7f5a"));
		sysRow.put("img", R.drawable.content_system_icon);
		sysRow.put("count", "0");
		sysRow.put("title", "系统消息");
		sysRow.put("info", "小积分大用处!保洁，搬家随你兑");
		sysRow.put("type", 1);
		sysRow.put("time", "");
		maps.add(sysRow);
		HashMap<String, Object> reduceRow = new HashMap<String, Object>();
		reduceRow.put("bg", Color.parseColor("#ffab31"));
		reduceRow.put("img", R.drawable.content_sale_icon1);
		reduceRow.put("count", "0");
		reduceRow.put("title", "降价中心");
		reduceRow.put("info", "30天内降价提醒，优质房源不可错过");
		reduceRow.put("type", 3);
		reduceRow.put("time", "");
		maps.add(reduceRow);
		HashMap<String, Object> warningRow = new HashMap<String, Object>();
		warningRow.put("bg", Color.parseColor("#21ccb9"));
		warningRow.put("img", R.drawable.content_early_icon);
		warningRow.put("count", "0");
		warningRow.put("title", "预警中心");
		warningRow.put("info", "不要让心仪的房子擦肩而过");
		warningRow.put("type", 4);
		warningRow.put("time", "");
		maps.add(warningRow);
		HashMap<String, Object> repentRow = new HashMap<String, Object>();
		repentRow.put("bg", Color.parseColor("#454289"));
		repentRow.put("img", R.drawable.content_regret_icon1);
		repentRow.put("count", "0");
		repentRow.put("title", "懊悔中心");
		repentRow.put("info", "错过了，就是一辈子");
		repentRow.put("type", 5);
		repentRow.put("time", "");
		maps.add(repentRow);
		// The default rows become visible at once, before any network reply.
		messageListView.setVisibility(View.VISIBLE);
		if (appConfig.get("userid") != null && !appConfig.get("userid").equals("")) {
			// Must come before send, which reads client.url_t.
			client.get_notice_count(appConfig.get("userid"));
			httpUtils.send(HttpRequest.HttpMethod.GET, client.url_t,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						System.out.println(responseInfo.result) ;
						// Expects an object under result holding sys, reduce, warning and repent.
						// getInt throws if total is absent or not numeric, and the catch then
						// leaves every row unchanged.
						JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("result");
						jsonObject.getInt("total");
						JSONObject jsonsys = jsonObject.getJSONObject("sys");
						// num is stored as a string because the adapter compares count with "0".
						// optString returns "" for a missing key, which counts as non-zero, so
						// time and info are overwritten too. If a later category object is
						// missing, earlier rows stay updated but the adapter is not notified.
						maps.get(0).put("count", jsonsys.optString("num"));
						if (!jsonsys.optString("num").equals("0")) {
							maps.get(0).put("time", jsonsys.optString("time"));
							maps.get(0).put("info", jsonsys.optString("msg"));
						}
						JSONObject reduce = jsonObject.getJSONObject("reduce");
						maps.get(1).put("count", reduce.optString("num"));
						if (!reduce.optString("num").equals("0")) {
							maps.get(1).put("time", reduce.optString("time"));
							maps.get(1).put("info", reduce.optString("msg"));
						}
						JSONObject warning = jsonObject.getJSONObject("warning"); 
						maps.get(2).put("count", warning.optString("num"));
						if (!warning.optString("num").equals("0")) {
							maps.get(2).put("time", warning.optString("time"));
							maps.get(2).put("info", warning.optString("msg"));
						}
						JSONObject repent = jsonObject.getJSONObject("repent");
						maps.get(3).put("count", repent.optString("num"));
						// Unlike the other three categories, num is read here with getString,
						// which throws when the key is absent.
						if (!repent.getString("num").equals("0")) {
							maps.get(3).put("time", repent.optString("time"));
							maps.get(3).put("info", repent.optString("msg"));
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * ListView弹出动画
	 * @param messageListView
	 */
	static public void initView(ListView messageListView) {
		// A fade-in and a 50 px upward slide, each lasting 200 ms.
		AnimationSet set = new AnimationSet(false);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(0, 0, 50, 0);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.3f);
		animation.setDuration(200);

		// A delay of 1 offsets each child's start by one full animation duration, so rows appear
		// one after another; the third row starts at 400 ms.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 1);
		messageListView.setLayoutAnimation(controller);

	}

	/**
	 * getCount follows maps.size(), so rows added to or changed in maps show up after
	 * notifyDataSetChanged.
	 */
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return maps.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// For a new row view, the children are looked up once and cached in a ViewHolder
			// stored as the tag. A recycled view gets its holder back from that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.message_item2, null);
				viewHolder.message_item_img = (ImageView) convertView
						.findViewById(R.id.message_item_img);
				viewHolder.message_item_title = (TextView) convertView
						.findViewById(R.id.message_item_title);
				viewHolder.message_item_info = (TextView) convertView
						.findViewById(R.id.message_item_info);
				viewHolder.message_item_time = (TextView) convertView
						.findViewById(R.id.message_item_time);
				viewHolder.message_item_count = (TextView) convertView
						.findViewById(R.id.message_item_count);
				viewHolder.message_item_img_right = (ImageView) convertView
						.findViewById(R.id.message_item_img_right);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.message_item_title.setText((String) maps.get(position)
					.get("title"));
			viewHolder.message_item_img.setImageResource((int) maps
					.get(position).get("img"));
			viewHolder.message_item_info.setText((String) maps.get(position)
					.get("info"));
			// Both branches set all three visibilities because a recycled view may still carry the
			// other state. A count of "0" shows only the right-hand image.
			if (maps.get(position).get("count").equals("0")) {
				viewHolder.message_item_time.setVisibility(View.GONE);
				viewHolder.message_item_count.setVisibility(View.GONE);
				viewHolder.message_item_img_right.setVisibility(View.VISIBLE);
			} else {
				viewHolder.message_item_img_right.setVisibility(View.GONE);
				viewHolder.message_item_time.setVisibility(View.VISIBLE);
				viewHolder.message_item_count.setVisibility(View.VISIBLE);
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				// time holds Unix seconds as text, multiplied by 1000 for Date's milliseconds and
				// shown as hours:minutes in the device time zone; for example, "3600" shows as
				// 01:00 under UTC.
				final String time = format.format(new Date(Long.parseLong((String) maps.get(position).get("time"))*1000));
				viewHolder.message_item_time.setText(time);
				viewHolder.message_item_count.setText((String) maps
						.get(position).get("count"));
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	class ViewHolder {

		ImageView message_item_img;
		TextView message_item_title, message_item_info,
				message_item_count, message_item_time;
		ImageView message_item_img_right;

	}

}
