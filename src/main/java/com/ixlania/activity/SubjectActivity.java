/*
 * Shows the channels of one channel type in a pull-to-refresh grid, taking the screen title and
 * the type from the launching intent's "title" and "channel" extras. queryCannel stamps the pull
 * header with the current time and asks NetApiInvoker.getSubject for the list in one request, with
 * no row range. The answer reaches onSubjectHandler, which fills the shared list through
 * updateAdapter. Tapping a cell whose haschildren is "0" opens ChannelListActivity for that
 * channel, and any other value opens a new SubjectActivity for it, so nested channels stack
 * screens.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlania.adapter.Z_ChannelGridAdapter;
import com.ixlania.http.NetApiCallbackDelegate;
import com.ixlania.http.NetApiInvoker;
import com.ixlania.model.ChannelModel;
import com.ixlania.util.Commons;
import com.ixlania.util.Constant;
import com.ixlania.util.list.PullToRefreshBase;
import com.ixlania.util.list.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SubjectActivity extends AbstractActivity {

	private static final String TAG = "SubjectActivity";
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private ArrayAdapter<String> mAdapter;
	private LinkedList<String> mListItems;
	private String time = "刚刚";
	private Z_ChannelGridAdapter adapter;
	// 当前页码
	private int currentPage = 0;
	private List<ChannelModel> list = new ArrayList<ChannelModel>();
	private int pageSize = 9;
	/**
	 * This default is replaced in onCreate by the "channel" extra whenever an intent is present.
	 */
	private String channelType= Constant.CHANNEL_XINWEN;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person);
		TextView title = (TextView) findViewById(R.id.title);
		Intent i = getIntent();
		if (null != i) {
			title.setText(i.getStringExtra("title"));
			channelType = i.getStringExtra("channel");
		}
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					// Either pull reloads page 0. getSubject has no pages: the whole list comes in
					// one answer, so a pull up reloads it too rather than appending it again.
					@Override
					public void onRefresh(int footerOrheader) {
						// 下拉上拉都刷新第一页
						currentPage = 0;
						 queryCannel(false);
					}
				});
		mGridView = mPullRefreshGridView.getRefreshableView();
		// The adapter is given the same list object that addList and appendList fill, and its cell
		// buttons are routed to mClickListener.
		adapter = new Z_ChannelGridAdapter(this, list, false);
		adapter.registerClickListener(mClickListener);
		mGridView.setAdapter(adapter);
		// The first load shows a progress dialog; pull refreshes pass false instead.
		queryCannel(true);
	}
	/**
	 * 数据请求
	 */
	private void queryCannel(boolean isNeedDialog) {
		Boolean isNetworkAvailable = Commons.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
					Toast.LENGTH_SHORT).show();
			// Without a network no request is sent, but the pull indicator is still stopped.
			mPullRefreshGridView.onRefreshComplete();
		} else {

			Time t = new Time();
			t.setToNow();
			int year = t.year;
			// Time.month 从 0 开始
			int month = t.month + 1;
			int date = t.monthDay;
			int hour = t.hour; // 0-23
			int minute = t.minute;
			int second = t.second;

			// Each part below 10 gets a leading zero and two spaces separate the date from the
			// time, so month 3, day 7 at 9:05:02 gives "-03-07  09:05:02" after the year.
			this.time = year
					+ "-"
					+ ((month < 10) ? ("0" + month) : month)
					+ "-"
					+ ((date < 10) ? ("0" + date) : date)
					+ "  "
					+ ((hour < 10) ? ("0" + hour) : hour)
					+ ":"
					+ ((minute < 10) ? ("0" + minute) : minute)
					+ ":"
					+ ((second < 10) ? ("0" + second) : second);

			
			// The header shows when this request was sent, set before the answer arrives.
			mPullRefreshGridView.setRefreshTime(time);

			NetApiInvoker netApiInvoker = NetApiInvoker
					.getGlobalInstance(this);
			netApiInvoker.getSubject(this.callback,
					isNeedDialog,channelType);
		}
	}
	/**
	 * 
	 * 回调接口
	 */
	private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(this) {

		@Override
		public void onSubjectHandler(ChannelModel[] model) {

			// The pull indicator is stopped before the answer is checked. A null array stands for
			// a failed request and leaves the grid unchanged.
			mPullRefreshGridView.onRefreshComplete();
			if (model == null) {
				Toast.makeText(getApplicationContext(), "网络连接错误，请确认确认是否连接!",
						Toast.LENGTH_SHORT).show();
			} else {
				if (currentPage == 0 && model.length == 0) {
					// 第一页无数据时不更新列表
				} else {
					updateAdapter(model);
				}
			}
		}
	};

	private void updateAdapter(ChannelModel[] model) {
		// Page 0 replaces the list contents and sets the adapter on the grid again, while other
		// pages append and notify.
		if (currentPage == 0) {
			addList(model);
			mGridView.setAdapter(adapter);
		} else {
			appendList(model);
			adapter.notifyDataSetChanged();
		}
	}

	private void addList(ChannelModel[] model) {
		if (model != null) {
			// The list is cleared only for a non-null array, and the adapter is notified either
			// way.
			list.clear();
			for (ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void appendList(ChannelModel[] model) {
		if (model != null) {
			for (ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}
	private Z_ChannelGridAdapter.IClickListener mClickListener = new Z_ChannelGridAdapter.IClickListener() {

		@Override
		public void onGoClick(ChannelModel model) {
			// haschildren is compared as a string. The value "0" opens the channel's list with
			// CHANNEL_JINGPINLANMU and "from" set to 0, and any other value opens another screen
			// of this class keyed by the channel id.
			if(model.getHaschildren().equals("0")){
				Intent intent = new Intent(SubjectActivity.this,ChannelListActivity.class);
				intent.putExtra("id", model.getChannel_id());
				intent.putExtra("title", model.getName());
				intent.putExtra("channelType", Constant.CHANNEL_JINGPINLANMU);
				intent.putExtra("from", 0);
				startActivity(intent);
			}else{
				Intent intent = new Intent(SubjectActivity.this,SubjectActivity.class);
				intent.putExtra("title", model.getName());
				intent.putExtra("channel", model.getChannel_id());
				startActivity(intent);
			}
			
		}

		@Override
		public void onMoreClick(ChannelModel model) {
		}

		@Override
		public void onFavClick(ChannelModel model) {
		}
	};

}
