/*
 * Binds a list of agent records, each a map of string keys to values, to rows of the
 * search_agent_item layout. Each getView call reuses or inflates a row and caches its child views
 * in a ViewHolder. It then starts a background thread that fetches the portrait and posts it back
 * to the row, and turns the record's role and level into a star picture and a progress value. The
 * type field decides whether a favorite record shows the chosen text or the choose button. Taps
 * are passed to the supplied Handler as what 2 for the button and what 1 for the row body, with
 * the position as obj.
 */
package com.calmero.howonder_app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.appWiget.RoundProgressBar;
import com.calmero.howonder_app.util.AsyncImageLoader;

import java.util.List;
import java.util.Map;

public class SearchAgentAdapter extends BaseAdapter {
	AsyncImageLoader asyncImageLoader;
	LayoutInflater layoutInflator;
	/**
	 * Held by reference, not copied, so getCount and getView read the caller's list as it is at
	 * each call; every map must hold Integer values under "level" and "role".
	 */
	List<Map<String, Object>> agentData;
	Context context;
	/**
	 * getView calls handleMessage on it directly, so a tap is handled at once on the thread
	 * running the click listener rather than queued.
	 */
	Handler handler;
	private String houseid;
	/**
	 * Only zero lets a record with favorite equal to 1 show the chosen text; any other value
	 * always shows the choose button.
	 */
	private int type = 0;	
	
	/**
	 * Rewritten with the current row's address on each bind; the worker thread uses the final
	 * local copy taken right after, so a later bind cannot change which address a running fetch
	 * loads.
	 */
	String urlimg ="";

	public SearchAgentAdapter(Context context, List<Map<String, Object>> data, int type, Handler handler) {

		asyncImageLoader = new AsyncImageLoader(context);
		this.context = context;
		layoutInflator = LayoutInflater.from(context);
		this.agentData = data;

		this.type = type;
		this.handler = handler;
	}

	public String getHouseid() {
		return houseid;
	}

	public void setHouseid(String houseid) {
		this.houseid = houseid;
	}	
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return agentData.size();
	}

	@Override
	public Object getItem(int position) {
		return agentData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A null convertView means no recycled row is available; otherwise the holder kept in the
		// row's tag is reused, so the findViewById lookups run once per row view, not once per
		// bind.
		if (convertView == null) {
			viewHolder = new ViewHolder();
						
			convertView = layoutInflator.inflate(R.layout.search_agent_item,	null);
				
			viewHolder.agent_layout_2 = (RelativeLayout) convertView.findViewById(R.id.agent_layout_2);	
			viewHolder.agent_team = (TextView) convertView.findViewById(R.id.agent_team);
			viewHolder.agent_portrait = (ImageView) convertView.findViewById(R.id.agent_portrait);
			
			viewHolder.agent_star = (ImageView) convertView.findViewById(R.id.agent_star);
			viewHolder.agent_name = (TextView) convertView.findViewById(R.id.agent_name);
			viewHolder.choose_agent_button_icon = (Button) convertView.findViewById(R.id.choose_agent_button_icon);			
			viewHolder.choose_agent_text = (TextView) convertView.findViewById(R.id.choose_agent_text);

			viewHolder.already_sell_content = (TextView) convertView.findViewById(R.id.already_sell_content);			
			viewHolder.zonghe_content = (TextView) convertView.findViewById(R.id.zonghe_content);
			viewHolder.fuwu_content = (TextView) convertView.findViewById(R.id.fuwu_content);
			viewHolder.zhuanye_content = (TextView) convertView.findViewById(R.id.zhuanye_content);
			
			viewHolder.roundProgressBar_portrait = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar_portrait);		

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The portrait's own tag holds the image address, apart from the row view's tag that holds
		// the ViewHolder; a null "img" stores a null tag, so a fetch still running for the old
		// address no longer matches.
		final ImageView agent_portrait  = viewHolder.agent_portrait;
		// 行会被复用：tag 记下这一行现在的头像地址，之前的加载晚到时不再设上
		agent_portrait.setTag(agentData.get(position).get("img"));
		//获取图像地址
		if((String)agentData.get(position).get("img") != null){

			// "img" must be a String when present, or the cast above throws ClassCastException.
			urlimg = (String)agentData.get(position).get("img");
			final String imageUrl = urlimg;
			// 加载完成前先显示默认头像，不留上一位经纪人的
			agent_portrait.setImageResource(R.drawable.all_propait);
			
			// A new thread starts on every bind with an address, also when the same row is bound
			// again; the tag check below only decides whether its bitmap is shown.
			new Thread() {    
	            public void run() {                  
	            	final Bitmap bitmap = asyncImageLoader.loadImageFromUrl(imageUrl);
	            	// 视图只能在主线程更新
	                agent_portrait.post(new Runnable() {
	                	public void run() {
	                		// Example: a row bound for address A is rebound for B before A's
	                		// bitmap arrives; the tag now holds B, so A's result is dropped and
	                		// only B's fetch sets the image.
	                		if (imageUrl.equals(agent_portrait.getTag()))
	                			agent_portrait.setImageBitmap(bitmap);
	                	}
	                });

	            }
	        }.start();
		}else{
			viewHolder.agent_portrait.setImageResource(R.drawable.all_propait);
		}		
					
	
		//控制是否被选定
		if(agentData.get(position).get("favorite") != null){
			// "favorite" must be an Integer when present; both visibilities are set in every
			// branch, so a recycled row never keeps the previous record's state.
			if((Integer)agentData.get(position).get("favorite") == 1 && type == 0){
				viewHolder.choose_agent_text.setVisibility(View.VISIBLE);
				viewHolder.choose_agent_button_icon.setVisibility(View.GONE);
			}else{
				viewHolder.choose_agent_text.setVisibility(View.GONE);
				viewHolder.choose_agent_button_icon.setVisibility(View.VISIBLE);				
			}
		}else{
			viewHolder.choose_agent_text.setVisibility(View.GONE);
			viewHolder.choose_agent_button_icon.setVisibility(View.VISIBLE);
		}			

		// Each value is cast to CharSequence, so these six keys must hold text or null; a number
		// stored under "solds" would throw ClassCastException.
		viewHolder.agent_name.setText((CharSequence) agentData.get(position).get("name"));		
		viewHolder.agent_team.setText((CharSequence) agentData.get(position).get("team"));
		viewHolder.zonghe_content.setText((CharSequence) agentData.get(position).get("impression"));
		viewHolder.fuwu_content.setText((CharSequence) agentData.get(position).get("service"));
		viewHolder.zhuanye_content.setText((CharSequence) agentData.get(position).get("profession"));
		viewHolder.already_sell_content.setText((CharSequence) agentData.get(position).get("solds"));
		
		// Stays 0 when the role or level matches no case below, and the star image is then not set
		// on this bind.
		int starProgress = 0;
		// Unboxing throws NullPointerException if "level" or "role" is missing.
		int star_level = (Integer) agentData.get(position).get("level");
		int role = (Integer) agentData.get(position).get("role");

		//经纪人星级判断
		if(role == 1){
			// Progress is 40 times the level: level 3 gives 120, and level 9, the highest for role
			// 1, gives 360.
			switch (star_level) {
			case 1:
				starProgress = 40;		
				viewHolder.agent_star.setImageResource(R.drawable.small_content_star_one);
				break;
			case 2:
				starProgress = 80;		
				viewHolder.agent_star.setImageResource(R.drawable.small_content_star_two);
				break;
			case 3:
				starProgress = 120;		
				viewHolder.agent_star.setImageResource(R.drawable.small_content_star_three);
				break;
			case 4:
				starProgress = 160;
				viewHolder.agent_star.setImageResource(R.drawable.small_content_star_four);
				break;
			case 5:
				starProgress = 200;
				viewHolder.agent_star.setImageResource(R.drawable.small_content_star_five);
				break;
			case 6:
				starProgress = 240;
				viewHolder.agent_star.setImageResource(R.drawable.small_content_star_six);
				break;
			case 7:
				starProgress = 280;
				viewHolder.agent_star.setImageResource(R.drawable.small_content_star_seven);
				break;
			case 8:
				starProgress = 320;
				viewHolder.agent_star.setImageResource(R.drawable.small_content_star_eight);
				break;
			case 9:
				starProgress = 360;
				viewHolder.agent_star.setImageResource(R.drawable.small_content_star_nine);
				break;
				default:
					break;
			}
		}
		//经纪人经理判断
		if(role == 2){
			// Roles 2 and 3 accept only levels 1 to 6, so their progress peaks at 240; higher
			// levels fall to default.
			switch (star_level) {
			case 1:
				starProgress = 40;		
				viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_one);
				break;
			case 2:
				starProgress = 80;		
				viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_two);
				break;
			case 3:
				starProgress = 120;		
				viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_three);
				break;
			case 4:
				starProgress = 160;		
				viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_four);
				break;
			case 5:
				starProgress = 200;		
				viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_five);
				break;
			case 6:
				starProgress = 240;		
				viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_six);
				break;
				default:
					break;
			}
		}
		//经纪人主任判断
		if(role == 3){
			switch (star_level) {
			case 1:
				starProgress = 40;		
				viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_one);
				break;
			case 2:
				starProgress = 80;		
				viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_two);
				break;
			case 3:
				starProgress = 120;		
				viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_three);
				break;
			case 4:
				starProgress = 160;		
				viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_four);
				break;
			case 5:
				starProgress = 200;		
				viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_five);
				break;
			case 6:
				starProgress = 240;		
				viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_six);
				break;
				default:
					break;
			}
		}		
		
		// 给Button添加单击事件 添加Button之后ListView将失去焦点
		final String url = (String) agentData.get(position).get("url");
		
		viewHolder.roundProgressBar_portrait.setProgress(starProgress);
		// The listeners are replaced on every bind of this row view, so the captured position and
		// url always belong to the current record.
		viewHolder.choose_agent_button_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// What 2 with the boxed position as obj marks a tap on the choose button; the
				// position is also printed to standard output.
				handler.handleMessage(Message.obtain(handler, 2, position));
				System.out.println(position+"");
			}
		});
		viewHolder.choose_agent_button_icon.setClickable(true);		

		viewHolder.agent_layout_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or null "url" shows a toast and sends nothing, so the handler gets what
				// 1 only for records with a link; url was read at bind time.
				if (TextUtils.isEmpty(url)) {
					Toast.makeText(context, "无效url", Toast.LENGTH_LONG).show();
				} else {
					handler.handleMessage(Message.obtain(handler, 1, position));
				}
			}
		});
		
		viewHolder.agent_layout_2.setClickable(true);		

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so rebinding skips the lookups; one instance lives
	 * in each row view's tag.
	 */
	class ViewHolder {
		RelativeLayout agent_layout_2;
		
		TextView agent_team;
		ImageView agent_portrait;
		ImageView agent_star;
		TextView agent_name;
		Button choose_agent_button_icon;
		TextView choose_agent_text;
		
		TextView already_sell_content;
		
		TextView zonghe_content;
		TextView fuwu_content;
		TextView zhuanye_content;		
		RoundProgressBar roundProgressBar_portrait;
	}
}
