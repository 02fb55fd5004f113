/*
 * Shows one channel's entries in a pull-to-refresh grid, fetched page by page from the network,
 * and opens a tapped entry in a web view. onCreate reads the title and channel type from the
 * launching intent, opens the local database and triggers the first query. Later pulls call
 * queryCannel again, with currentPage set by the refresh listener. Results arrive in the callback,
 * which stops the refresh indicator and hands non-empty pages to updateAdapter: page 0 replaces
 * the shared list and later pages are appended to it. Favourites are stored as FavChannelModel
 * rows keyed by article_id.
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
import com.ixlania.model.FavChannelModel;
import com.ixlania.util.Commons;
import com.ixlania.util.Constant;
import com.ixlania.util.db.FinalDb;
import com.ixlania.util.list.PullToRefreshBase;
import com.ixlania.util.list.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Channel3Activity extends AbstractActivity {

	private GridView mGridView;
	private Z_ChannelGridAdapter adapter;
	private FinalDb db;
	private LinkedList<String> mListItems;
	private ArrayAdapter<String> mAdapter;
	
	//左栏或右栏  频道类型频道
	private String channelType = Constant.CHANNEL_XINWEN;
	//刷新的时间
	private String time = "刚刚";
	//当前页和一页显示多少条
	private int currentPage = 0;
	//频道列表
	private List<ChannelModel> list = new ArrayList<ChannelModel>();
    /**
     * Number of cells asked for per request; also the divisor the refresh listener uses to turn
     * the loaded count into the next page number.
     */
    private int pageSize = 9;
	
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Grid cell actions; the adapter calls these once the listener is registered in onCreate.
	 */
	private Z_ChannelGridAdapter.IClickListener mClickListener = new Z_ChannelGridAdapter.IClickListener() {
	
		@Override
		public void onGoClick(ChannelModel model) {
			final Intent intent = new Intent(Channel3Activity.this,
					WebViewActivity.class);
			intent.putExtra("url", model.getHttpurl());
			intent.putExtra("imageurl", model.getImagesrc());
			intent.putExtra("pcurl",model.getPcurl());
			// Takes the page title from name, falling back to title when name is empty or the
			// literal text "null"; if both fail, no title extra is sent.
			if(model.getName().length()>0 && !model.getName().equals("null")){
				intent.putExtra("title", model.getName());
			}else if(model.getTitle().length()>0&&!model.getTitle().equals("null")){
				intent.putExtra("title", model.getTitle());
			}
			startActivity(intent);
		}
		
		
		@Override
		public void onMoreClick(ChannelModel model) {
			
		}
		
		@Override
		public void onFavClick(ChannelModel model) {
			// 转义单引号，防止拼接到查询条件中出错
			String articleId = String.valueOf(model.getArticle_id()).replace("'", "''");
			// Looks for an existing favourite with the same article_id, so a second tap does not
			// save a duplicate row.
			List<FavChannelModel> result = db.findAllByWhere(FavChannelModel.class, " article_id = '"+articleId+"'");
			
			if(result.size()==0){
				// Copies the channel's fields into a new favourite row before saving it.
				FavChannelModel favMode = new FavChannelModel();
				favMode.setArticle_id(model.getArticle_id());
				favMode.setChannel_id(model.getChannel_id());
				favMode.setCreatetime(model.getCreatetime());
				favMode.setDescription(model.getDescription());
				favMode.setHaschildren(model.getHaschildren());
				favMode.setHttpurl(model.getHttpurl());
				favMode.setImagesrc(model.getImagesrc());
				favMode.setName(model.getName());
				favMode.setPageCate(model.getPageCate());
				favMode.setPath(model.getPath());
				favMode.setPcurl(model.getPcurl());
				favMode.setTitle(model.getTitle());
				favMode.setUrl(model.getUrl());
				db.save(favMode);
				Toast.makeText(Channel3Activity.this, "添加收藏成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(Channel3Activity.this, "该节目已经加入收藏了", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(this) {
		@Override
		public void doIndexHandler(ChannelModel[] model) {
			// Stops the pull indicator first, so it ends on every outcome, including a failed
			// request.
			mPullRefreshGridView.onRefreshComplete();
			if (model == null) {
				Toast.makeText(getApplicationContext(), "网络连接错误，请确认确认是否连接!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// An empty page leaves both the list and currentPage unchanged, so the next footer
			// pull asks for the same page again.
			if (model.length == 0) {
				Toast.makeText(Channel3Activity.this, "已经最多了，没有更多信息了", 
						Toast.LENGTH_SHORT).show();
			} else {
				updateAdapter(model);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel3);
		//得到标题
		TextView title = (TextView) findViewById(R.id.title);
		Intent i = getIntent();

		if(i!=null){
			title.setText(i.getStringExtra("title"));
			channelType = i.getStringExtra("channel");
		}
		 
		// Opens the local database that holds the favourites checked and saved in onFavClick.
		db = FinalDb.create(this,Constant.DBNAME,true);
		
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();

		
		// 设置刷新监听器
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			// 当刷新开始
			@Override
			public void onRefresh(int footerOrheader) {
				// Value 1 restarts from page 0 and replaces the list; any other value asks for the
				// page after the cells loaded (rounded up to whole pages) and appends, so a failed
				// or empty page is asked for again.
				if(footerOrheader==1){
					currentPage=0;
				}else{
					// Worked example: with 18 cells loaded this gives (18+8)/9 = 2, and with 10
					// cells loaded it gives 17/9 = 1.
					currentPage=(list.size()+pageSize-1)/pageSize;
				}
				queryCannel(false);
			}
		});

		adapter = new Z_ChannelGridAdapter(this, list,true);
		adapter.registerClickListener(mClickListener);
		mGridView.setAdapter(adapter);
		// The first load passes true to show the request dialog; pulls pass false.
		queryCannel(true);

	}
	
	/**
	 * 查询频道
	 */
	private void queryCannel(boolean isNeedDialog) {
		final boolean isNetworkAvailable = Commons
				.isNetworkAvailable(Channel3Activity.this);
		// Without a network no request is sent, but onRefreshComplete still ends the pull so the
		// indicator does not stay open.
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
					Toast.LENGTH_SHORT).show();
			mPullRefreshGridView.onRefreshComplete();
		} else {
			Time t = new Time();
			t.setToNow(); // 取得系统时间
			int year = t.year;
			// Time.month counts from 0, hence the +1; every part below 10 gets a leading zero, so
			// month 3 becomes "03".
			int month = t.month + 1;
			int date = t.monthDay;
			int hour = t.hour; // 0-23
			int minute = t.minute;
			int second = t.second;
			time = year
					+ "-"
					+ (month < 10 ? "0" + month : month)
					+ "-"
					+ (date < 10 ? "0" + date : date)
					+ "  "
					+ (hour < 10 ? "0" + hour : hour)
					+ ":"
					+ (minute < 10 ? "0" + minute : minute)
					+ ":"
					+ (second < 10 ? "0" + second : second);

			// Shows the formatted time as the last refresh time on the pull view.
			mPullRefreshGridView.setRefreshTime(time);
			String pageCate;
			// Maps the channel type to the pageCate request parameter: XINWENJUJIAO gives "1",
			// JINGCAITUIJIAN gives "3", and any other type gives "4".
			if(channelType.equals(Constant.CHANNEL_XINWENJUJIAO)){
			   pageCate="1";
			}else if(channelType.equals(Constant.CHANNEL_JINGCAITUIJIAN)){
				pageCate="3";
			}else{
			   pageCate="4";
			}
			NetApiInvoker invoker = NetApiInvoker.getGlobalInstance(Channel3Activity.this);
			// Page number and page size are sent as strings; the response comes back through
			// callback.doIndexHandler.
			invoker.getIndexList(callback, String.valueOf(currentPage),
					String.valueOf(this.pageSize), channelType,pageCate,isNeedDialog);
		}
	}

	private void updateAdapter(final ChannelModel[] model) {
		// The value of currentPage when the response arrives decides between replacing and
		// appending.
		if (currentPage == 0) {
			addList(model);
			// Re-attaches the adapter after a reset so the grid is rebuilt from the new first
			// page.
			mGridView.setAdapter(this.adapter);
		} else {
			appendList(model);
			adapter.notifyDataSetChanged();
		}
	}

	private void addList(final ChannelModel[] model) {
		if (model != null) {
			// Clears only when data arrived, so a null array keeps the current cells.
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
