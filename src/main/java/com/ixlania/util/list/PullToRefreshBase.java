/*
 * Stacks header, list and footer vertically; the header and footer stay 0 high until a pull
 * stretches them. onInterceptTouchEvent watches each gesture from its ACTION_DOWN. It takes the
 * gesture over once startPull finds a drag past the touch slop at the list's top or end.
 * onTouchEvent then grows that header or footer to half the finger's travel. On a release past the
 * threshold it sets refreshing and calls the listener, and both touch methods return false until
 * onRefreshComplete.
 */
package com.ixlania.util.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlania.activity.R;

/**
 * 下拉刷新、上拉加载
 * 
 * Holds a list or grid between a header and a footer that stay outside it. A drag down from the
 * top (or up from the end) past a threshold, then let go, calls the listener once with 1 (or 2);
 * a shorter drag springs back without a call, and no call comes while refreshing.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		/**
		 * @param footerOrheader 1 for a pull down at the top, 2 for a pull up at the end
		 */
		void onRefresh(int footerOrheader);
	}

	private static final int HEADER = 1;
	private static final int FOOTER = 2;
	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final View header;
	private final View footer;
	private final int threshold;
	private final int touchSlop;

	private OnRefreshListener onRefreshListener;
	private float downY;
	private int pulling = 0;
	private int distance = 0;
	private boolean refreshing = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels, e.g. 120 at density 2.0: the stretch that a release must reach to
		// refresh.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		// The footer reuses the header layout, so show() and setRefreshTime find the same ids in
		// both.
		footer = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		refreshableView = createRefreshableView(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// With weight 1 and height 0, the list fills whatever height the header and footer leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		reset();
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * The "last updated" time that the header and footer show.
	 */
	public void setRefreshTime(String time) {
		for (View v : new View[] { header, footer }) {
			((TextView) v.findViewById(R.id.pull_to_refresh_time)).setText("最后更新：" + time);
		}
	}

	/**
	 * Back at rest once the refresh is done.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			startPull(ev.getY() - downY);
		}
		// Returning true takes the rest of the gesture from the list, so the following moves reach
		// onTouchEvent.
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A direction, once chosen, holds for the whole gesture.
			if (pulling == 0) {
				startPull(ev.getY() - downY);
			}
			if (pulling != 0) {
				// E.g. a finger 300 px below downY gives distance 150; with a 120 px threshold,
				// the label becomes the release text.
				distance = (int) (Math.abs(ev.getY() - downY) / FRICTION);
				show(pulling == HEADER ? header : footer, distance,
						distance >= threshold ? R.string.pull_to_refresh_release_label
								: R.string.pull_to_refresh_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL, or an UP short of the threshold, only springs back.
			if (pulling != 0 && distance >= threshold && ev.getAction() == MotionEvent.ACTION_UP) {
				int which = pulling;
				// Set before the listener runs. The view holds at threshold height with progress
				// shown until the caller calls onRefreshComplete.
				refreshing = true;
				pulling = 0;
				show(which == HEADER ? header : footer, threshold,
						R.string.pull_to_refresh_refreshing_label);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(which);
				}
			} else {
				reset();
			}
			return true;
		default:
			return true;
		}
	}

	private void startPull(float dy) {
		// Any other move leaves pulling at 0, so the list keeps scrolling by itself.
		if (dy > touchSlop && isAtTop()) {
			pulling = HEADER;
		} else if (dy < -touchSlop && isAtEnd()) {
			pulling = FOOTER;
		}
	}

	private boolean isAtTop() {
		T view = refreshableView;
		// && binds before ||: an empty adapter counts as at the top; otherwise the first item must
		// be shown with its top not above the top padding.
		return view.getCount() == 0 || view.getFirstVisiblePosition() == 0
				&& (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= view.getPaddingTop());
	}

	private boolean isAtEnd() {
		T view = refreshableView;
		int last = view.getChildCount() - 1;
		// Mirrors isAtTop at the end: the last item must be shown with its bottom not below the
		// bottom padding.
		return view.getCount() == 0 || view.getLastVisiblePosition() == view.getCount() - 1
				&& (last < 0 || view.getChildAt(last).getBottom()
						<= view.getHeight() - view.getPaddingBottom());
	}

	private void show(View v, int height, int textId) {
		((TextView) v.findViewById(R.id.pull_to_refresh_text)).setText(textId);
		v.findViewById(R.id.pull_to_refresh_progress).setVisibility(
				textId == R.string.pull_to_refresh_refreshing_label ? View.VISIBLE : View.GONE);
		// Changing the height in the layout params and requesting layout also resizes the list,
		// through its weight.
		v.getLayoutParams().height = height;
		v.requestLayout();
	}

	private void reset() {
		pulling = 0;
		distance = 0;
		show(header, 0, R.string.pull_to_refresh_pull_label);
		show(footer, 0, R.string.pull_to_refresh_pull_label);
	}
}
