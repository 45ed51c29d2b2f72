/*
 * Backs an expandable filter list with three fixed groups. Each group has exactly one child row,
 * which lays out every option of that group as a grid of equal-width text views, COLUMNS per row.
 * The options come from three string arrays loaded once in the constructor, and selected keeps one
 * chosen index per group. Tapping an option stores its index and calls notifyDataSetChanged, which
 * rebuilds the child with the new choice in red.
 */
package com.calmero.howonder_app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmero.howonder_app.R;

/**
 * 房源筛选：固定的三组（区域、总价、户型），每组一行子项，列出该组的全部选项
 * （R.array.quyu / zongjia / huxing），点选的一项标红，默认“不限”。
 */
public class FilterAdapter extends BaseExpandableListAdapter {

	private static final int COLUMNS = 4;// 每行放几个选项
	private Context context;
	private String[] groups = { "区域", "总价", "户型" };
	private String[][] choices;
	/**
	 * Java zero-fills this array, so option 0 of every group starts out selected.
	 */
	private int[] selected = new int[groups.length];// 各组选中的选项

	public FilterAdapter(Context context) {
		this.context = context;
		Resources res = context.getResources();
		// The array order must match groups, since both are indexed by the same groupPosition.
		choices = new String[][] { res.getStringArray(R.array.quyu),
				res.getStringArray(R.array.zongjia), res.getStringArray(R.array.huxing) };
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole option array for the group, because the single child row stands for
		// all of its options.
		return choices[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// childPosition is always 0 here, since each group has exactly one child.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.filter_name)).setText(groups[groupPosition]);
		((ImageView) convertView.findViewById(R.id.filter_img))
				.setImageResource(isExpanded ? R.drawable.icon_43343434 : R.drawable.icon_435);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_list_item2, parent, false);
		}
		LinearLayout flowlayout = (LinearLayout) convertView.findViewById(R.id.flowlayout);
		// A recycled child view still holds its old rows, so they are cleared before the grid is
		// rebuilt.
		flowlayout.removeAllViews();
		// 8 dp of vertical padding converted to pixels, e.g. 16 px at density 2.0.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		LinearLayout row = null;
		for (int i = 0; i < choices[groupPosition].length; i++) {
			// A new row starts at each multiple of COLUMNS; e.g. 10 options give rows of 4, 4 and
			// 2, and the last row's weightSum of 4 keeps its two cells at quarter width instead of
			// stretching them.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setWeightSum(COLUMNS);
				flowlayout.addView(row);
			}
			TextView choice = new TextView(context);
			choice.setText(choices[groupPosition][i]);
			choice.setGravity(Gravity.CENTER);
			choice.setPadding(0, padding, 0, padding);
			choice.setTextColor(context.getResources().getColor(
					i == selected[groupPosition] ? R.color.footer_select_red : R.color.pesonal_text_black));
			final int index = i;
			choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// groupPosition and index are captured as finals, so each listener updates
					// only its own group; notifyDataSetChanged then recolours the old and the new
					// choice.
					selected[groupPosition] = index;
					notifyDataSetChanged();
				}
			});
			row.addView(choice, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Taps are handled by the option views themselves, not by the child row.
		return false;
	}
}
