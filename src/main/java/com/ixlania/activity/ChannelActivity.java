/*
 * Lists TV channels in a pull-to-refresh list and opens Channel2Activity for the tapped channel.
 * onCreate builds the list view and adapter. queryCannel then checks the network, stamps the
 * refresh time and asks NetApiInvoker for the channel list. The answer comes back through
 * onTvChannelHandler, which hands non-empty results to updateAdapter. Each pull, header or footer,
 * repeats the same full request without page parameters.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlania.adapter.Z_ChannelBaseAdapter;
import com.ixlania.http.NetApiCallbackDelegate;
import com.ixlania.http.NetApiInvoker;
import com.ixlania.model.ChannelModel;
import com.ixlania.util.Commons;
import com.ixlania.util.list.PullToRefreshBase;
import com.ixlania.util.list.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends AbstractActivity {
	private static final String TAG = ChannelActivity.class.getSimpleName();

	private ListView liveListView = null;
	private Z_ChannelBaseAdapter adapter;
	private List<ChannelModel> list = new ArrayList<ChannelModel>();
	private String time="刚刚";
	/**
	 * Stays 0 in this class, so updateAdapter replaces the list on every non-empty response.
	 */
	private int currentPage = 0;
	
	private Button returnBtn = null;

	private PullToRefreshListView mPullRefreshListView;

	private Z_ChannelBaseAdapter.IClickListener mClickListener = new Z_ChannelBaseAdapter.IClickListener() {
		
		@Override
		public void onMoreClick(ChannelModel model) {
		}
		
		@Override
		public void onGoClick(ChannelModel model) {
			// Passes the channel's path, tvtype and pcurl to the next screen. The title comes from
			// name, or from title when name is empty, and is left out when both are empty.
			Intent i = new Intent(ChannelActivity.this,
					Channel2Activity.class);
			 i.putExtra("path",model.getPath());
			 i.putExtra("tvtype",model.getTvtype());
			 i.putExtra("pcurl",model.getPcurl());
			 if(model.getName().length()>0){
					i.putExtra("title", model.getName());
				}else if(model.getTitle().length()>0){
					i.putExtra("title", model.getTitle());
			  }
			 startActivity(i);
		}
		@Override
		public void onFavClick(ChannelModel model) {
			
		}
	};

	 private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(ChannelActivity.this) {
		
		@Override
		public void onTvChannelHandler(ChannelModel[] model) {
			// Stops the pull indicator before handling the result, so it ends on every outcome.
			mPullRefreshListView.onRefreshComplete();
			Log.d(TAG, "doIndexHandler[开始]");
			// A null array is reported as a connection error. An empty first page leaves the
			// current list and shows no message. Anything else goes to updateAdapter.
			if (model == null) {
				Toast.makeText(getApplicationContext(),
						"网络连接错误，请确认确认是否连接!", Toast.LENGTH_SHORT).show();
			} else if (currentPage == 0 && model.length==0) {
								
			} else {
				updateAdapter(model);
			}
			Log.d(TAG, "doIndexHandler[结束]");
		};
	};
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		 initListView();
		 
		 queryCannel(true);
	}

	private void initListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvChannel);
		// 设置刷新监听器
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			// 当刷新开始
			@Override
			public void onRefresh(int footerOrheader) {
				// Header and footer pulls both ignore footerOrheader and reload the whole channel
				// list without the dialog.
				queryCannel(false);
			}
		});
		// 得到上拉刷新的ListView
		liveListView = mPullRefreshListView.getRefreshableView();
		// The adapter shares list with this activity, so changes to list followed by
		// notifyDataSetChanged show up in the view.
		adapter = new Z_ChannelBaseAdapter(this, list, "fav");
		adapter.registerClickListener(mClickListener);
		liveListView.setAdapter(adapter);
	}
	
	private void queryCannel(boolean isNeedDialog) {
		final boolean isNetworkAvailable = Commons
				.isNetworkAvailable(ChannelActivity.this);
		// Without a network no request is sent, and the pull is ended at once.
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
					Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
		} else {
			Time t = new Time();
			t.setToNow(); // 取得系统时间
			int year = t.year;
			// Time.month is zero-based; parts under 10 are zero-padded, giving year-MM-dd, two
			// spaces, then HH:mm:ss.
			int month = t.month + 1;
			int date = t.monthDay;
			int hour = t.hour;  //0-23
			int minute = t.minute;
			int second = t.second;
			time = year + "-" + (month < 10 ? "0" + month : month) + "-"
					+ (date < 10 ? "0" + date : date) + "  "
					+ (hour < 10 ? "0" + hour : hour) + ":"
					+ (minute < 10 ? "0" + minute : minute) + ":"
					+ (second < 10 ? "0" + second : second);
			
			mPullRefreshListView.setRefreshTime(time);		
			   
			NetApiInvoker invoker = NetApiInvoker.getGlobalInstance(ChannelActivity.this);
			
			// getTvChannel takes no page or channel arguments; the response arrives in
			// callback.onTvChannelHandler.
			invoker.getTvChannel(callback,isNeedDialog);
			
		}
	}

	private void updateAdapter(final ChannelModel[] model) {
		if (currentPage == 0) {
			addList(model);
			liveListView.setAdapter(this.adapter);
		} else {
			appendList(model);
			adapter.notifyDataSetChanged();
		}
	}

	private void addList(final ChannelModel[] model) {
		if (model != null) {
			// Replaces the contents only when an array arrived; a null array keeps the current
			// rows.
			list.clear();
			for (ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}
	private void appendList(final ChannelModel[] model) {
		if (model != null) {
			for (ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
