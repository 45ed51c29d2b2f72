/*
 * Hosts two tab pages, "all" and "detail", as fragments in R.id.spread_content and switches
 * between them by hiding and showing rather than replacing. A tap on a tab header recolours its
 * title and underline, then calls setTabSelection, which hides every fragment already created and
 * adds or shows the chosen one in one transaction. Fragments are added with the tags "all" and
 * "detail" so onCreate can find the copies the system restores after recreation and not add them
 * twice. The first tab is selected when the activity starts.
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
import com.calmero.howonder_app.fragment.BrokerSpreadActionAllFragment;
import com.calmero.howonder_app.fragment.BrokerSpreadActionDetailFragment;

/**
 * @description 经纪人行动main
 */
public class BrokerSpreadActionMainActivity extends BaseActivity implements
        View.OnClickListener {
    RelativeLayout agent_spread_all_layout;// 全部行动
    RelativeLayout spread_deatil_layout;// 行动明细

    TextView spread_all_text;// 全部标题
    TextView spread_deatil_text;// 明细标题
    View spread_all_line;// 全部横线
    View spread_detial_line;// 明细横线

    /**
     * Null means not yet added; setTabSelection relies on this to decide between add and show.
     */
    BrokerSpreadActionAllFragment spreadAllFragemnt;
    BrokerSpreadActionDetailFragment spreadDetailFragment;
    FragmentManager fragmentManager;

    ImageView header_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_spread_action);
        fragmentManager = getFragmentManager();
        // 界面重建时取回系统恢复的Fragment，不再重复添加
        spreadAllFragemnt = (BrokerSpreadActionAllFragment) fragmentManager.findFragmentByTag("all");
        spreadDetailFragment = (BrokerSpreadActionDetailFragment) fragmentManager.findFragmentByTag("detail");

        findViews();
        // Page 0 starts visible; the header colours it matches come from the layout, not from this
        // code.
        setTabSelection(0);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void findViews() {
        agent_spread_all_layout = (RelativeLayout) findViewById(R.id.agent_spread_all_layout);
        spread_deatil_layout = (RelativeLayout) findViewById(R.id.spread_deatil_layout);

        agent_spread_all_layout.setOnClickListener(this);
        spread_deatil_layout.setOnClickListener(this);

        spread_all_text = (TextView) findViewById(R.id.spread_all_text);
        spread_deatil_text = (TextView) findViewById(R.id.spread_deatil_text);

        spread_all_line = findViewById(R.id.spread_all_line);
        spread_detial_line = findViewById(R.id.spread_detial_line);

        header_back = (ImageView) findViewById(R.id.header_back);
        header_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab branch sets the colours of both tabs so only the chosen one is highlighted,
        // then switches the page.
        if (v.getId() == R.id.agent_spread_all_layout) {
            spread_all_text.setTextColor(getResources().getColor(R.color.footer_select_red));
            spread_all_line.setBackgroundColor(getResources().getColor(R.color.footer_select_red));
            spread_all_line.setVisibility(View.VISIBLE);

            spread_deatil_text.setTextColor(getResources().getColor(R.color.footer_gray));
            spread_detial_line.setBackgroundColor(getResources().getColor(R.color.footer_select_red));
            spread_detial_line.setVisibility(View.INVISIBLE);
            // 选择第一项
            setTabSelection(0);


        } else if (v.getId() == R.id.spread_deatil_layout) {
            spread_all_text.setTextColor(getResources().getColor(R.color.footer_gray));
            spread_all_line.setBackgroundColor(getResources().getColor(R.color.footer_gray));
            spread_all_line.setVisibility(View.INVISIBLE);

            spread_deatil_text.setTextColor(getResources().getColor(R.color.footer_select_red));
            spread_detial_line.setBackgroundColor(getResources().getColor(R.color.footer_select_red));
            spread_detial_line.setVisibility(View.VISIBLE);
            // 选择第二项
            setTabSelection(1);

        } else if (v.getId() == R.id.header_back) {
            finish();
        }

    }

    /**
     * 根据传入的index参数来设置选中的tab页
     *
     * @param index 被点击的按钮的index
     */
    public void setTabSelection(int index) {

        // All hides, adds and shows go into this one transaction, so the switch appears as a
        // single change once committed.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 每次选中按钮之前把所有的fragment隐藏
        hideFragments(transaction);
        switch (index) {
            case 0:
                // 当点击了第一项
                if (spreadAllFragemnt == null) {
                    spreadAllFragemnt = new BrokerSpreadActionAllFragment();
                    transaction.add(R.id.spread_content, spreadAllFragemnt, "all");
                } else {
                    transaction.show(spreadAllFragemnt);
                }
                break;
            case 1:
                if (spreadDetailFragment == null) {
                    spreadDetailFragment = new BrokerSpreadActionDetailFragment();
                    transaction.add(R.id.spread_content, spreadDetailFragment, "detail");
                } else {
                    transaction.show(spreadDetailFragment);
                }
                break;

            default:
                break;
        }
        // commit is carried out later by the FragmentManager, not during this call.
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments already created are hidden; a null one has nothing on screen.
        if (spreadAllFragemnt != null) {
            transaction.hide(spreadAllFragemnt);
        }
        if (spreadDetailFragment != null) {
            transaction.hide(spreadDetailFragment);
        }

    }

}
