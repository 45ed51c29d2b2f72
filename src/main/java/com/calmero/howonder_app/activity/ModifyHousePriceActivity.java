/*
 * Price adjustment request screen whose reason spinner is filled from R.array.modify_resaon.
 * Selecting the reason "听取经纪人意见" shows the agent-name field and its tip, and any other reason
 * hides both. onCreate calls findViews right after setContentView; initViews and setListeners are
 * empty, and the back button finishes the activity through onClick.
 */
package com.calmero.howonder_app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calmero.howonder_app.R;

/**
 * 调价申请页面
 */
public class ModifyHousePriceActivity extends BaseActivity implements View.OnClickListener{
	Spinner resaon_spinner = null;
	ArrayAdapter<CharSequence> reasons = null;
	/**
	 * Text of the latest selected reason; null until the spinner reports a selection.
	 */
	String tempReason = null;
	TextView your_agent;
	TextView your_agentName_tip;
	ImageView header_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_house_price);
		// Must follow setContentView, because findViewById only finds views in the inflated
		// layout.
		findViews();
		resaon_spinner.setPrompt("调价原因：");
		reasons = ArrayAdapter.createFromResource(this, R.array.modify_resaon,
				android.R.layout.simple_spinner_item);
		resaon_spinner.setAdapter(reasons);
		resaon_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The reason is read as the text of the selected array item.
						tempReason = parent.getItemAtPosition(position).toString();
						// An exact text match against the array item, so changing that item's text
						// in the resource stops the agent fields from appearing.
						if(tempReason.equals("听取经纪人意见")){

							your_agent.setVisibility(View.VISIBLE);
							your_agentName_tip.setVisibility(View.VISIBLE);
						}else{
							your_agent.setVisibility(View.GONE);
							your_agentName_tip.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});


	}

	/**
	 * 初始化控件
	 */

	@Override
	protected void findViews(){
		resaon_spinner = (Spinner) findViewById(R.id.resaon_spinner);
		your_agent = (TextView)findViewById(R.id.your_agentName);
		your_agentName_tip = (TextView)findViewById(R.id.your_agentName_tip);
		header_back = (ImageView) findViewById(R.id.header_back);
		// The activity is the click listener, and onClick dispatches by view id.
		header_back.setOnClickListener(this);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	public void onClick(View v) {
		// Only the back button's id acts; any other view id is ignored.
		int id = v.getId();
		switch (id) {
			case R.id.header_back:
				finish();
				break;
			default:
				break;
		}

	}
}
