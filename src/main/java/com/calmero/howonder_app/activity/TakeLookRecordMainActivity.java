/*
 * Hosts two switchable tabs on one screen, each backed by a fragment placed in fragment_content
 * and built from the houseid passed in the launching intent. onCreate reads houseid, binds the tab
 * views, and picks up any fragments restored under the tags "record" and "order". It then opens
 * tab 0. A tab click restyles both labels and underlines and calls setTabSelection. That method,
 * in one transaction, hides every existing fragment and then shows or lazily adds the chosen one.
 */
package com.calmero.howonder_app.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmero.howonder_app.R;
import com.calmero.howonder_app.fragment.TakeLookOrderFragment;
import com.calmero.howonder_app.fragment.TakeLookRecordFragment;

public class TakeLookRecordMainActivity extends BaseActivity implements View.OnClickListener{
	
	TextView take_look_order_text;
	TextView take_look_text;
	View take_look_order_line;
	View take_look_line;
	RelativeLayout take_look_order_layout;
	RelativeLayout take_look_layout;
	ImageView header_back;
	/**
	 * Read from the "houseid" intent extra, so it is null when the extra is absent; it is passed
	 * unchanged to each fragment constructor.
	 */
	public String houseid;


	 /**
	  * Both stay null until their tab is first chosen or a restored instance is found by tag; null
	  * here means "not yet added" to hideFragments and setTabSelection.
	  */
	 private TakeLookRecordFragment takeLookRecordFragment;
	 private TakeLookOrderFragment takeLookOrderFragment;
	 FragmentManager fragmentManager;

	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_look_panel);
		houseid=getIntent().getStringExtra("houseid");
		findViews();
		// Must be assigned before the tag lookups and setTabSelection below, which both use it.
		fragmentManager = getFragmentManager();
		// 界面重建时取回系统恢复的Fragment，不再重复添加
		takeLookRecordFragment = (TakeLookRecordFragment) fragmentManager.findFragmentByTag("record");
		takeLookOrderFragment = (TakeLookOrderFragment) fragmentManager.findFragmentByTag("order");
	    // After recreation this shows the restored record fragment rather than adding a second
	    // one, and hides a restored order fragment if there is one.
	    setTabSelection(0);
	}



	@Override
	protected void findViews() {
		take_look_layout=(RelativeLayout)findViewById(R.id.take_look_layout);
		take_look_order_layout = (RelativeLayout)findViewById(R.id.take_look_order_layout);
		take_look_layout.setOnClickListener(this);
		take_look_order_layout.setOnClickListener(this);
		take_look_text = (TextView)findViewById(R.id.take_look_text);
		take_look_order_text = (TextView)findViewById(R.id.take_look_order_text);
		take_look_line = findViewById(R.id.take_look_line);
		take_look_order_line = findViewById(R.id.take_look_order_line);
		
		header_back=(ImageView)findViewById(R.id.header_back);
		header_back.setOnClickListener(this);
		
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void setListeners() {
		
	}

	/**
	 * Each tab branch paints its own label and underline red and shows the line, turns the other
	 * pair gray and hides its line, then switches fragments; any other view id does nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.take_look_layout){
			take_look_text.setTextColor(getResources().getColor(R.color.footer_select_red));
			take_look_line.setBackgroundColor(getResources().getColor(R.color.footer_select_red));
			take_look_line.setVisibility(View.VISIBLE);
			take_look_order_text.setTextColor(getResources().getColor(R.color.footer_gray));
			take_look_order_line.setBackgroundColor(getResources().getColor(R.color.footer_gray));
			take_look_order_line.setVisibility(View.INVISIBLE);
			setTabSelection(0);
		}else if(v.getId()==R.id.take_look_order_layout){
			take_look_text.setTextColor(getResources().getColor(R.color.footer_gray));
			take_look_line.setBackgroundColor(getResources().getColor(R.color.footer_gray));
			take_look_line.setVisibility(View.INVISIBLE);
			take_look_order_text.setTextColor(getResources().getColor(R.color.footer_select_red));
			take_look_order_line.setBackgroundColor(getResources().getColor(R.color.footer_select_red));
			take_look_order_line.setVisibility(View.VISIBLE);
			setTabSelection(1);
		} else if (v.getId() == R.id.header_back) {
			finish();
			
		}}





/**
	       * 根据传入的index参数来设置选中的tab页。
	       * 
	       * @param index
	       *            每个tab页对应的下标。0表示带看记录，1表示带看订单。
	      */
	      public void setTabSelection(int index) {
	          // Hiding both fragments and then showing or adding the target happen in one
	          // transaction, so they are applied together on commit.
	          FragmentTransaction transaction = fragmentManager.beginTransaction();
	          //隐藏所有Fragment
	          hideFragments(transaction);
	          // An index other than 0 or 1 leaves both fragments hidden and adds nothing.
	          switch (index) {
	          case 0:
	              if (takeLookRecordFragment == null) {
	                  // 如果takeLookRecordFragment为空，则创建一个并添加到界面上
	              	takeLookRecordFragment = new TakeLookRecordFragment(houseid);
	             	// onCreate looks up this same tag after recreation; if the two strings differ,
	             	// a duplicate fragment would be added.
	             	transaction.add(R.id.fragment_content, takeLookRecordFragment, "record");
	              } else {
	                  // 如果takeLookRecordFragment不为空，则直接将它显示出来
	            	  transaction.show(takeLookRecordFragment);
	              }
	             break;
	          case 1:
	              if (takeLookOrderFragment == null) {
	                  // 如果takeLookOrderFragment为空，则创建一个并添加到界面上
	            	  takeLookOrderFragment = new TakeLookOrderFragment(houseid);
	            	  transaction.add(R.id.fragment_content, takeLookOrderFragment, "order");
	              } else {
	                  // 如果takeLookOrderFragment不为空，则直接将它显示出来
	            	  transaction.show(takeLookOrderFragment);
	              }
	            break;
	         
	          }
	          // commit() schedules the changes on the main thread rather than applying them
	          // immediately.
	          transaction.commit();
	      }

	      
	      /**
	       * 将所有的Fragment都置为隐藏状态。
	       * 
	       * @param transaction
	       *            用于对Fragment执行操作的事务
	      */
	      private void hideFragments(FragmentTransaction transaction) {
	          // On the first call both fields are null, so the transaction only adds a fragment.
	          if (takeLookRecordFragment != null) {
	              transaction.hide(takeLookRecordFragment);
	          }
	          if (takeLookOrderFragment != null) {
	              transaction.hide(takeLookOrderFragment);
	          }
	      }


}
