/*
 * Renders Broker objects as rows with portrait, team, name, three score texts, sold count and a
 * star badge, and wires each row to actions. The caller's type decides the controls: 0 hides the
 * checkbox, while 2, 4 or 6 turn the right-hand button into a call action behind a confirmation
 * dialog. Tapping a row opens BrowserActivity with the broker's url. A long press sends the
 * position to the caller's Handler as message 1. Portraits load through AsyncImageLoader, with the
 * ImageView tag used to drop results meant for an earlier row.
 */
package com.calmero.howonder_app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.activity.BrowserActivity;
import com.calmero.howonder_app.entity.Broker;
import com.calmero.howonder_app.util.AsyncImageLoader;
import com.calmero.howonder_app.util.ImageCallback;

import java.util.List;

public class BrokerNormalAdapter extends BaseAdapter {

	LayoutInflater layoutInflator;
	Context context;
	List<Broker> agentData;
	/**
	 * Defaults to 0; setType changes it, and rows drawn after that use the new value.
	 */
	private int type=0;
	/**
	 * Only stored and returned by its accessors; getView does not read it.
	 */
	private String houseid;
	AsyncImageLoader asyncImageLoader;
	/**
	 * Supplied by the caller and called directly on every long press.
	 */
	Handler mHandler;

	public BrokerNormalAdapter(Context context, List<Broker> agentData,
			int type, Handler mHandler) {

		super();
		// One loader per adapter, shared by every row.
		asyncImageLoader = new AsyncImageLoader(context);
		this.context = context;
		layoutInflator = LayoutInflater.from(context);
		this.agentData = agentData;
		this.type = type;
		this.mHandler = mHandler;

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

	public int getCount() {
		return agentData.size();
	}

	public Object getItem(int position) {
		return agentData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflator.inflate(
					R.layout.recommand_agent_normal_item, null);
			viewHolder.recommand_agent_layout_2 = (RelativeLayout) convertView
					.findViewById(R.id.recommand_agent_layout_2);
			viewHolder.agent_team = (TextView) convertView
					.findViewById(R.id.agent_team);
			viewHolder.agent_portrait = (ImageView) convertView
					.findViewById(R.id.agent_portrait);
			viewHolder.agent_star=(ImageView)convertView
					.findViewById(R.id.agent_star);
			viewHolder.agent_name = (TextView) convertView
					.findViewById(R.id.agent_name);
			viewHolder.agent_choose_checkbox = (CheckBox) convertView
					.findViewById(R.id.agent_choose_checkbox);
			viewHolder.choose_agent_button_icon = (Button) convertView
					.findViewById(R.id.choose_agent_button_icon);
			viewHolder.already_sell_content = (TextView) convertView
					.findViewById(R.id.already_sell_content);
			viewHolder.zonghe_content = (TextView) convertView
					.findViewById(R.id.zonghe_content);
			viewHolder.fuwu_content = (TextView) convertView
					.findViewById(R.id.fuwu_content);
			viewHolder.zhuanye_content = (TextView) convertView
					.findViewById(R.id.zhuanye_content);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Captured as final so the anonymous callback can set it. Loading is skipped when the
		// image URL is null or empty. The tag holds the URL of the broker this row shows now, so a
		// late callback for a broker the recycled row showed before is ignored.
		final ImageView imageView = viewHolder.agent_portrait;
		imageView.setTag(agentData.get(position).getImg());
		if(!TextUtils.isEmpty(agentData.get(position).getImg())){
		asyncImageLoader.loadDrawable(
				agentData.get(position).getImg(), new ImageCallback() {
					public void imageLoaded(Bitmap bitmap,  
							String imageUrl) {
						// A null tag never matches, so a row rebound to a broker without an image
						// ignores late results.
						if (imageUrl.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
		}
		viewHolder.agent_portrait.setImageResource(R.drawable.all_propait);	//默认头像

		viewHolder.agent_team.setText(agentData.get(position).getTeam());
		viewHolder.agent_name.setText(agentData.get(position).getName());
		viewHolder.zonghe_content.setText(agentData.get(position).getImpression());
		viewHolder.fuwu_content.setText(agentData.get(position).getService());
		viewHolder.zhuanye_content.setText(agentData.get(position).getProfession());
		viewHolder.already_sell_content.setText(agentData.get(position).getSolds());
		// The button and checkbox are made non-focusable and non-clickable so that taps on them do
		// not stop the row layout's listeners. The call types below attach a listener to the
		// button again.
		viewHolder.choose_agent_button_icon.setFocusable(false);
		viewHolder.choose_agent_button_icon.setClickable(false);
		viewHolder.agent_choose_checkbox.setFocusable(false);
		viewHolder.agent_choose_checkbox.setClickable(false);
		
		
		if (type == 0)
			viewHolder.agent_choose_checkbox.setVisibility(View.GONE);

		// Only these three types get the call dialog; for example, type 4 can call, while types 0
		// and 3 cannot.
		if (type == 2 || type == 4 || type == 6) {
			viewHolder.choose_agent_button_icon
					.setBackgroundResource(R.drawable.content_contract_agentright);
			viewHolder.agent_choose_checkbox.setVisibility(View.GONE);
			viewHolder.choose_agent_button_icon
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							// The name and number appear on separate lines of the message.
							builder.setMessage("拨打经纪人 "
									+ agentData.get(position).getName() + "\n"
									+ agentData.get(position).getTel());
							builder.setTitle("联系经纪人");
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int which) {
											// The number is read again when the user confirms,
											// from the list as it stands then, rather than
											// captured when the row was drawn.
											String tel = agentData
													.get(position).getTel();

											// Only a null number gets the toast; an empty string
											// still builds a "tel:" URI. ACTION_CALL dials without
											// showing the dialer and needs the CALL_PHONE
											// permission.
											if (tel != null) {
												Intent i = new Intent(Intent.ACTION_CALL,
														Uri.parse("tel:" + tel));
												context.startActivity(i);
											} else {
												Toast.makeText(context,
														"无联系方式",
														Toast.LENGTH_SHORT).show();
											}
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int which) {

											dialog.dismiss();
										}
									});

							builder.create().show();

						}
					});
			viewHolder.choose_agent_button_icon.setClickable(true);
		}

		viewHolder.recommand_agent_layout_2
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						Intent intent = new Intent(context,
								BrowserActivity.class);
						// getUrl() is passed as is, null included.
						intent.putExtra("url", agentData.get(position).getUrl());
						context.startActivity(intent);

					}
				});

		viewHolder.recommand_agent_layout_2
				.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {

						// The handler receives what=1 with the boxed position as obj. Returning
						// true consumes the long press, so lifting the finger does not also run
						// the click listener above.
						mHandler.sendMessage(mHandler.obtainMessage(1,position));
						return true;
					}
				});

		viewHolder.recommand_agent_layout_2.setClickable(true);
		viewHolder.recommand_agent_layout_2.setFocusable(true);
		
		
		
		
		
		// A level with no matching case below leaves agent_star showing whatever image it already
		// had.
		int starLevel=Integer.valueOf(agentData.get(position).getLevel());
		
		int role=agentData.get(position).getRole();
		
		// The role chooses the badge set: role 1 covers levels 1 to 9, and roles 2 and 3 cover
		// levels 1 to 6. For example, role 2 with level 7, or any other role, sets no image.
		if(role==1){	//经纪人
			switch(starLevel){
			case 1:viewHolder.agent_star.setImageResource(R.drawable.small_content_star_one);break;
			case 2:viewHolder.agent_star.setImageResource(R.drawable.small_content_star_two);break;
			case 3:viewHolder.agent_star.setImageResource(R.drawable.small_content_star_three);break;
			case 4:viewHolder.agent_star.setImageResource(R.drawable.small_content_star_four);break;
			case 5:viewHolder.agent_star.setImageResource(R.drawable.small_content_star_five);break;
			case 6:viewHolder.agent_star.setImageResource(R.drawable.small_content_star_six);break;
			case 7:viewHolder.agent_star.setImageResource(R.drawable.small_content_star_seven);break;
			case 8:viewHolder.agent_star.setImageResource(R.drawable.small_content_star_eight);break;
			case 9:viewHolder.agent_star.setImageResource(R.drawable.small_content_star_nine);break;
			}
		}
		if(role==2){	//店长
			switch(starLevel){
			case 1:viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_one);break;
			case 2:viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_two);break;
			case 3:viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_three);break;
			case 4:viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_four);break;
			case 5:viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_five);break;
			case 6:viewHolder.agent_star.setImageResource(R.drawable.content_managerstar_six);break;
			}
		}
		if(role==3){	//总监
			switch(starLevel){
			case 1:viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_one);break;
			case 2:viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_two);break;
			case 3:viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_three);break;
			case 4:viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_four);break;
			case 5:viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_five);break;
			case 6:viewHolder.agent_star.setImageResource(R.drawable.content_directorstar_six);break;
			}
		}
		
		
		
		return convertView;
	}

	/**
	 * Created once per inflated row and stored as its tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {

		RelativeLayout recommand_agent_layout_2;
		TextView agent_team;
		ImageView agent_portrait;
		ImageView agent_star;
		TextView agent_name;
		CheckBox agent_choose_checkbox;
		Button choose_agent_button_icon;
		TextView already_sell_content;
		TextView fuwu_content;
		TextView zhuanye_content;
		TextView zonghe_content;

	}

}
