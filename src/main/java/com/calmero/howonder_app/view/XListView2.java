/*
 * Extends ListView with a header that opens as the user drags down at the top and a footer that
 * lifts as the user drags up at the end. onTouchEvent turns each move into a change of the
 * header's layout height or the footer content's bottom margin, scaled down by OFFSET_RADIO, and
 * on release decides whether to start a refresh or a load, telling the IXListViewListener through
 * onRefresh or onLoadMore. mPullRefreshing and mPullLoading stay true until the caller calls
 * stopRefresh or stopLoadMore, which return header and footer to rest.
 */
package com.calmero.howonder_app.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmero.howonder_app.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部（xlistview_header）平时高度为 0，在顶部下拉超过其内容高度后松开即刷新（onRefresh）。
 * 底部（xlistview_footer，getFooterView()）平时隐藏：在末尾上拉时露出，拉过一定距离松开，
 * 或点击它，即加载更多（onLoadMore），加载中也显示；stopLoadMore 后再隐藏。调用者也可以
 * 自己设置底部的显示与否（如数据多于一页时一直显示“查看更多”），此时本控件不再把它隐藏。
 */
public class XListView2 extends ListView {

	/**
	 * Example: a 90 px finger move changes the header height or footer margin by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;// 手指移动距离与头/底部拉开距离之比
	/**
	 * Compared with the footer content's bottom margin, so an upward move of more than 90 px (50 ×
	 * 1.8) arms a load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;// 上拉超过此距离（px）松开即加载

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	/**
	 * -1 means no gesture in progress; reset on release so the next gesture measures from its own
	 * first event.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * On by default, while pull loading starts off and must be turned on with setPullLoadEnable.
	 */
	private boolean mEnablePullRefresh = true;
	/**
	 * True from the release that starts a refresh until stopRefresh; meanwhile the header is held
	 * at its content height and later releases do not call onRefresh again.
	 */
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until resetFooter; while true, pulls, clicks and releases cannot
	 * start another load.
	 */
	private boolean mPullLoading;
	/**
	 * Lets resetFooter hide only a footer this view made visible; a footer the caller showed stays
	 * visible.
	 */
	private boolean mFooterShownBySelf;// 底部是否由本控件（上拉、加载中）显示出来

	public XListView2(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// 包一层：ListView 会把高度为 0 的头部按内容高度量，放在 LinearLayout 里才真正为 0
		LinearLayout headerWrapper = new LinearLayout(context);
		// Height 0 keeps the header out of sight until a pull; headerHeight and setHeaderHeight
		// work on these params.
		headerWrapper.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerWrapper, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Starts GONE; showFooter makes it visible during an upward pull or a load.
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click starts a load under the same rule as a release: loading enabled and none
				// running.
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		// 包一层，底部隐藏时这一行高度为 0
		LinearLayout footerWrapper = new LinearLayout(context);
		footerWrapper.addView(mFooterView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footerWrapper, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Closes a header that may be open; mPullRefreshing is left as it is.
			setHeaderHeight(0);
		}
	}

	/** 开启时同时结束未结束的加载，底部回到平常状态 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// resetFooter clears mPullLoading, restores the hint and hides a footer this view had
			// shown; disabling leaves the footer untouched.
			resetFooter();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Time of the finished refresh as hours and minutes, e.g. "14:05"; not updated when no
			// refresh was running.
			mHeaderTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		}
		setHeaderState(STATE_NORMAL);
		// Closes the header even if a refresh held it open at content height.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		resetFooter();
	}

	/**
	 * The caller may set this view's visibility itself; a footer made visible that way is not
	 * hidden by resetFooter.
	 */
	public View getFooterView() {
		return mFooterView;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A child view may take ACTION_DOWN, so the first event seen here can be a move; seeding
		// mLastY then makes its delta 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header wins when the list is at its first row and the header is open or the
			// finger moves down, so an upward move on an open header shrinks it before the list
			// scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerMargin() > 0 || deltaY < 0)) {
				// -deltaY makes an upward move grow the margin; getCount() includes the header and
				// footer rows, so the footer row must be in view.
				updateFooterMargin(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:// 松开
			mLastY = -1;
			// Only an open header matters here; it starts a refresh when taller than its content
			// and refreshing is enabled and not already running.
			if (headerHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && headerHeight() > headerContentHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Example: with content height 60 px, release at 80 px starts a refresh and holds
				// the header at 60; release at 40 px closes it to 0.
				setHeaderHeight(mPullRefreshing ? headerContentHeight() : 0);
			}
			if (footerMargin() > 0) {
				// A margin over 50 starts a load; a shorter pull resets the footer, hiding it
				// again if this view showed it.
				if (mEnablePullLoad && !mPullLoading && footerMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				} else if (!mPullLoading) {
					resetFooter();
				}
				// The margin always returns to 0 on release; the footer itself stays visible while
				// loading.
				setFooterMargin(0);
			}
			break;
		}
		// The event is always passed on so normal scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		mPullLoading = true;
		showFooter();
		// The progress bar replaces the hint until resetFooter swaps them back.
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** 结束加载；本控件自己露出的底部重新隐藏 */
	private void resetFooter() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		setFooterMargin(0);
		if (mFooterShownBySelf) {
			mFooterShownBySelf = false;
			mFooterView.setVisibility(View.GONE);
		}
	}

	private void showFooter() {
		if (mFooterView.getVisibility() != View.VISIBLE) {
			mFooterView.setVisibility(View.VISIBLE);
			mFooterShownBySelf = true;
		}
	}

	private void updateHeaderHeight(float delta) {
		// Clamped at 0 so dragging up on a closed header never gives a negative height.
		int height = Math.max(0, headerHeight() + (int) delta);
		setHeaderHeight(height);
		if (!mPullRefreshing) {
			// Arrow and hint change only when not refreshing, so a running refresh keeps its
			// progress display during further drags.
			setHeaderState(height > headerContentHeight() ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to its first row while the header grows.
		setSelection(0);
	}

	private void updateFooterMargin(float delta) {
		int margin = Math.max(0, footerMargin() + (int) delta);
		// Makes the footer visible when an upward pull begins and records that this view showed
		// it.
		showFooter();
		mFooterHint.setText(margin > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
		setFooterMargin(margin);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees once a release would start a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	private int headerHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private int headerContentHeight() {
		// Reads the height in the content's layout params, a pixel count only when the layout
		// gives it a fixed size; both the refresh threshold and the held height use it.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Skips setLayoutParams when nothing changed, so repeated move events with the same value
		// request no new layout.
		if (lp.height != height) {
			lp.height = height;
			mHeaderView.setLayoutParams(lp);
		}
	}

	private int footerMargin() {
		// The cast requires the footer content's parent in xlistview_footer to be a LinearLayout.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		if (lp.bottomMargin != margin) {
			lp.bottomMargin = margin;
			mFooterContent.setLayoutParams(lp);
		}
	}

	/** 下拉刷新、上拉加载的回调 */
	public interface IXListViewListener {
		/**
		 * Called once per refresh started by a release; the header stays open until the caller
		 * calls stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called on a release past the threshold or a footer click; no further load starts until
		 * the caller calls stopLoadMore.
		 */
		public void onLoadMore();
	}
}
