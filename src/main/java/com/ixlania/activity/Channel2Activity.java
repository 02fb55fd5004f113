/*
 * Shows a pull-to-refresh list of channels fetched for the path passed in the launching intent.
 * Each query stamps the current time on the list header and asks NetApiInvoker for the channels.
 * The callback then replaces or extends the shared list that backs the adapter. Tapping a channel
 * opens ChannelListActivity or Channel3Activity, chosen by the intent's tvtype extra.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlania.adapter.Z_ChannelBaseAdapter;
import com.ixlania.http.NetApiCallbackDelegate;
import com.ixlania.http.NetApiInvoker;
import com.ixlania.model.ChannelModel;
import com.ixlania.util.Commons;
import com.ixlania.util.Constant;
import com.ixlania.util.list.PullToRefreshBase;
import com.ixlania.util.list.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Channel2Activity extends AbstractActivity {

	private static final String TAG = "Channel2Activity";

	private ListView liveListView = null;

	private PullToRefreshListView mPullRefreshListView;

	private Z_ChannelBaseAdapter adapter;

	private List<ChannelModel> list = new ArrayList<ChannelModel>();

	private String time = "刚刚";

	private int currentPage = 0;

	private Button returnBtn = null;
	private String path="";
	private String tvType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		TextView title=(TextView) findViewById(R.id.title);
		Intent i=getIntent();
		// The title, path and tvtype extras are read only when an intent is present; otherwise
		// path stays empty.
		if(i!=null){
			title.setText(i.getStringExtra("title"));
			path=i.getStringExtra("path");
			tvType=i.getStringExtra("tvtype");
		}
		initListView();	
				
		// Only this first load passes true to show a progress dialog.
		queryCannel(true);
		
	}
	private void initListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvChannel);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(int footerOrheader) {
						// Pull refreshes pass false, so no progress dialog appears over the list.
						queryCannel(false);
					}

				});
		liveListView = mPullRefreshListView.getRefreshableView();
		// The adapter wraps the same list object that addList and appendList change, so
		// notifyDataSetChanged shows their edits.
		adapter = new Z_ChannelBaseAdapter(this, list, "fav");
		adapter.registerClickListener(mClickListener);

		liveListView.setAdapter(adapter);

	}

	private void queryCannel(boolean isNeedDialog) {

		boolean isNetworkAvailable = Commons.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
					Toast.LENGTH_SHORT).show();
			// Even with no request made, the pull header must be reset, or it stays in its
			// refreshing state.
			mPullRefreshListView.onRefreshComplete();
		} else {
			Time t = new Time();
			t.setToNow();
			int year = t.year;
			int month = t.month + 1;
			int date = t.monthDay;
			int hour = t.hour;
			int minute = t.minute;
			int second = t.second;
			// Time.month counts from 0, hence the +1. For example, month 2 becomes 3 and is padded
			// to "03", a minute of 5 becomes "05", and two spaces separate the date from the time.
			time = new StringBuilder().append(year).append("-")
					.append((month < 10) ? "0" + month : month).append("-")
					.append((date < 10) ? "0" + date : date).append("  ")
					.append((hour < 10) ? "0" + hour : hour).append(":")
					.append((minute < 10) ? "0" + minute : minute)
					.append(":").append((second < 10) ? "0" + second : second)
					.toString();

			mPullRefreshListView.setRefreshTime(time);

			NetApiInvoker invoker = NetApiInvoker.getGlobalInstance(this);
			// The reply arrives in callback.onChanChannelHandler.
			invoker.getChanChannel(callback, isNeedDialog,path);
		}

	}

	private Z_ChannelBaseAdapter.IClickListener mClickListener = new Z_ChannelBaseAdapter.IClickListener() {

		@Override
		public void onGoClick(ChannelModel model) {
			Intent i = new Intent();
			i.putExtra("title", model.getName());
			i.putExtra("channel", model.getChannel_id());
			i.putExtra("pcurl", model.getPcurl());

			// For tvType "1" the target is ChannelListActivity, with from 0, the featured-channel
			// type and the channel id. Otherwise Channel3Activity gets only the title, channel and
			// pcurl extras.
			if (tvType.equals("1")) {
				i.setClass(Channel2Activity.this,
						ChannelListActivity.class);
				i.putExtra("from", 0);	
				i.putExtra("channelType", Constant.CHANNEL_JINGPINLANMU);
				i.putExtra("id", model.getChannel_id());
			} else {
				i.setClass(Channel2Activity.this,
						Channel3Activity.class);
			}
			startActivity(i);

		}

		@Override
		public void onFavClick(ChannelModel model) {
				
		}

		@Override
		public void onMoreClick(ChannelModel model) {
				
		}
	};

	// 每刷新1次，该网络回调函数会被调用一次
	private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(this) {

		@Override
		public void onChanChannelHandler(ChannelModel[] model) {
			// Ends the refresh animation for every reply, including failures.
			mPullRefreshListView.onRefreshComplete();
			Log.d(TAG, "doIndexHandler[开始]");
			// A null result is treated as a network failure and the list is kept.
			if (model == null) {
				Toast.makeText(getApplicationContext(),
						"网络连接错误，请确认确认是否连接!", Toast.LENGTH_SHORT).show();
			} else {
				// 如果首页没有获取到任何数据 第一次直接用原始数据
				if (currentPage == 0 && model.length == 0) {

				} else {
					// An empty result on the first page leaves the current list as it is; any
					// other result goes to updateAdapter.
					updateAdapter(model);
				}
			}
			Log.d(TAG, "doIndexHandler[结束]");
		}

	};

	// 根据是否是第一段加载来决定是清空 还是 继续append
	private void updateAdapter(ChannelModel[] model) {

		// currentPage is never changed in this class after starting at 0, so every reply takes
		// this branch and replaces the list before the adapter is set again.
		if (currentPage == 0) {
			addList(model);
			liveListView.setAdapter(adapter);
		} else {
			appendList(model);
			adapter.notifyDataSetChanged();
		}

	}

	private void addList(ChannelModel[] model) {

		// A null array keeps the old data, but the adapter is still notified.
		if (model != null) { // 数据不为空 先清空以前数据
			list.clear();
			for (ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 不清空以前数据
	private void appendList(ChannelModel[] model) {

		// Unlike addList, this keeps the existing entries and adds the new ones after them.
		if (model != null) {
			for (ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}

}
