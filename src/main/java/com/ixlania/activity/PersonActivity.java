/*
 * Shows a grid of channels fetched by NetApiInvoker.getSubject and reloads them when the user
 * pulls to refresh. onCreate wires the refresh listener and the adapter, then makes the first
 * query. The query stamps the refresh time and sends the callback, which stops the refresh
 * indicator and hands the array to updateAdapter. Tapping a channel opens ChannelListActivity or
 * SubjectActivity, depending on its haschildren value.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.ArrayAdapter;
import android.widget.GridView;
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PersonActivity extends AbstractActivity {

	private static final String TAG = "PersonActivity";

	/**
	 * Label for the last refresh. It keeps this default until the first query rewrites it as
	 * "yyyy-MM-dd  HH:mm:ss".
	 */
	private String time = "刚刚";

	/**
	 * updateAdapter replaces the list when this is 0 and appends to it otherwise.
	 */
	private int currentPage = 0;

	private GridView mGridView;

	private LinkedList<String> mListItems;

	private PullToRefreshGridView mPullRefreshGridView;

	/**
	 * The adapter is built over this list. addList and appendList change it and then notify the
	 * adapter.
	 */
	private List<ChannelModel> list = new ArrayList<ChannelModel>();

	private Z_ChannelGridAdapter adapter;

	private int pageSize = 9;

	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(int footerOrheader) {
						// getSubject has no pages: the whole list comes in one answer, so a pull
						// up reloads it too rather than appending it again.
						currentPage = 0;
						// The first load passes true and refreshes pass false. The flag is handed
						// to getSubject unchanged.
						queryCannel(false);
					}
				});

		adapter = new Z_ChannelGridAdapter(this, list, false);
		adapter.registerClickListener(mClickListener);
		mGridView.setAdapter(adapter);

		queryCannel(true);
	}

	/**
	 * 点击好Listener
	 */
	private Z_ChannelGridAdapter.IClickListener mClickListener = new Z_ChannelGridAdapter.IClickListener() {

		@Override
		public void onMoreClick(ChannelModel channel) {

		}

		@Override
		public void onGoClick(ChannelModel channel) {
			// Compared as the string "0". Any other value opens SubjectActivity with the channel
			// id instead of the list screen.
			if (channel.getHaschildren().equals("0")) {
				Intent mIntent = new Intent(PersonActivity.this,
						ChannelListActivity.class);
				mIntent.putExtra("id", channel.getChannel_id());
				mIntent.putExtra("title", channel.getName());
				mIntent.putExtra("channelType", Constant.CHANNEL_JINGPINLANMU);
				mIntent.putExtra("from", 0);
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(PersonActivity.this,
						SubjectActivity.class);
				mIntent.putExtra("title", channel.getName());
				mIntent.putExtra("channel", channel.getChannel_id());
				startActivity(mIntent);
			}
		}

		@Override
		public void onFavClick(ChannelModel channel) {

		}
	};

	/**
	 * Callback
	 */
	private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(this) {
		@Override
		public void onSubjectHandler(ChannelModel[] model) {
			/** 重置刷新组件为完成 */
			mPullRefreshGridView.onRefreshComplete();

			if (model == null) {
				Toast.makeText(PersonActivity.this.getApplicationContext(), "网络连接错误，请确认确认是否连接!",
						Toast.LENGTH_SHORT).show();
			} else if (currentPage == 0 && model.length == 0) {

			} else {

				updateAdapter(model);
			}
		}
	};

	private void queryCannel(boolean flag) {
		/** 判断网络状态 */
		boolean isExsit = Commons.isNetworkAvailable(this);
		if (!isExsit) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
					Toast.LENGTH_SHORT).show();
			// Ends the pull state here too, because no callback will come to stop it when offline.
			mPullRefreshGridView.onRefreshComplete();
		} else {
			Time t = new Time();
			t.setToNow();
			int year = t.year;
			// Time.month counts from 0, so 1 is added. Each field is then zero-padded: hour 7 and
			// minute 5 become "07:05".
			int month = t.month + 1;
			int date = t.monthDay;
			int hour = t.hour; // 0-23
			int minute = t.minute;
			int second = t.second;
			time = year
					+ "-"
					+ (month < 10 ? ("0" + month) : month)
					+ "-"
					+ (date < 10 ? ("0" + date) : date)
					+ "  "
					+ (hour < 10 ? ("0" + hour) : hour)
					+ ":"
					+ (minute < 10 ? ("0" + minute) : minute)
					+ ":"
					+ (second < 10 ? ("0" + second) : second);
			mPullRefreshGridView.setRefreshTime(time);
			/** 调用API */
			NetApiInvoker im = NetApiInvoker.getGlobalInstance(this);
			im.getSubject(callback, flag, "596");
		}
	}

	private void updateAdapter(ChannelModel[] model) {
		if (currentPage == 0) {
			addList(model);
			// Setting the adapter again makes the grid rebuild from the replaced list.
			mGridView.setAdapter(adapter);
		} else {
			appendList(model);
			adapter.notifyDataSetChanged();
		}
	}

	/** 添加数据到资源列表 */
	private void addList(ChannelModel[] model) {
		if (model != null) {
			list.clear();
			for (ChannelModel temp : model) {
				list.add(temp);
			}
			// 倒序排
			Collections.reverse(list);
		}
		adapter.notifyDataSetChanged();
	}

	/** 追加数据到资源列表 */
	private void appendList(ChannelModel[] model) {
		if (model != null) {
			// Appended items keep the server's order and are not reversed.
			for (ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
