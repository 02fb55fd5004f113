/*
 * Shows a paged list of channel items fetched from the network, with a title picked from the
 * intent's channel type and from where the screen was opened. A pull on the header reloads page 0
 * and a pull on the footer asks for the next page; both go through the handler to queryCannel,
 * which stamps the refresh time and calls getIndexList with callback. The callback shows a toast
 * for a null or empty result and otherwise passes the array to updateAdapter, which replaces the
 * shared list on page 0 and appends to it on later pages. The adapter holds that same list, so
 * changes appear after notifyDataSetChanged. Tapping an item opens WebViewActivity, and the
 * favourite control saves a FavChannelModel copy unless a row with the same article_id already
 * exists.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlania.adapter.ChannelSimpleAdapter;
import com.ixlania.adapter.Z_ChannelBaseAdapter;
import com.ixlania.http.NetApiCallbackDelegate;
import com.ixlania.http.NetApiInvoker;
import com.ixlania.model.ChannelModel;
import com.ixlania.model.FavChannelModel;
import com.ixlania.util.Commons;
import com.ixlania.util.Constant;
import com.ixlania.util.db.FinalDb;
import com.ixlania.util.list.PullToRefreshBase;
import com.ixlania.util.list.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 热点专题、新闻聚焦、热播剧场、精彩推荐
 *  Activity
 */
public class ChannelListActivity extends AbstractActivity {

	private static final String TAG = "ChannelListActivity";
	/**
	 * Created in onCreate and used only by onFavClick, to look up and save favourites.
	 */
	private FinalDb db;
	// 下拉加载更多
	private PullToRefreshListView mPullRefreshListView;

	private ListView channelList = null;
	private LinearLayout channelEmptyLinearLayout = null;// init
	private TextView channelEmptyTextView = null;// init

	/**
	 * The same instance is handed to the adapter in createAdapter, so it is only cleared and added
	 * to, never reassigned; a new list would leave the adapter showing the old rows.
	 */
	private List<ChannelModel> list = new ArrayList<ChannelModel>();
	private Z_ChannelBaseAdapter adapter = null;

	// 频道类型
	private String channelType = Constant.CHANNEL_XINWEN;// 默认新闻类型
	// 来源：0 为首页，其他为底部导航
	private int fromWhere = 0;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * queryCannel runs on the UI thread; only message 0 starts a load, without a progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				queryCannel(false);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Set by onRefresh before every pull load, sent by queryCannel as the page number, and read by
	 * updateAdapter to choose replace or append. It starts at 0, so the first load in onCreate
	 * replaces the list.
	 */
	private int currentPage = 0;// 当前页数 默认0
	private String time = "刚刚";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_list);
		Intent intent = getIntent();
		// Replaces the field default with the intent extra; in the 精品栏目 branch below it is
		// replaced again by the "id" extra, so the request then uses that id as its channel.
		channelType = intent.getStringExtra("channelType");
		fromWhere = intent.getIntExtra("from", 0);
		TextView title = (TextView) findViewById(R.id.title);

		if (fromWhere == 0) {// 首页点击过来的
			if ("398".equals(channelType)) {
				title.setText("热点专题");
			}else if(Constant.CHANNEL_JINGPINLANMU.equals(channelType)){
				title.setText(intent.getStringExtra("title"));
				channelType = intent.getStringExtra("id");
			} else if (Constant.CHANNEL_REBOJUCHANG.equals(channelType)) {
				title.setText("热播剧场");
			} else if (Constant.CHANNEL_JINGCAITUIJIAN.equals(channelType)) {
				title.setText("精彩推荐");
			} else {
				title.setText("新闻聚焦");
			}
		}else{// 底部导航栏目过来的
			// In this branch a type that matches none of the constants leaves the title as the
			// layout set it.
			if (Constant.CHANNEL_CAIJING.equals(channelType)) {
				title.setText("财经");
			} else if (Constant.CHANNEL_DANGJIAN.equals(channelType)) {
				title.setText("党建");
			} else if (Constant.CHANNEL_XINGFENG.equals(channelType)) {
				title.setText("行风");
			}else if(Constant.CHANNEL_XINWEN.equals(channelType)){
				title.setText("新闻");
			}else if(Constant.CHANNEL_SHAOER.equals(channelType)){
				title.setText("少儿");
			}else if(Constant.CHANNEL_JIAOTONG.equals(channelType)){
				title.setText("交通");
			}else if(Constant.CHANNEL_FAZHI.equals(channelType)){
				title.setText("法制");
			}
		}

		// FavoriteActivity opens the same database, so favourites saved here appear there.
		db = FinalDb.create(this, Constant.DBNAME, true);

		// 下拉加载更多
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvChannel);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(int footerOrheader) {
						// Footer pull loads the page after the last one loaded: the row count
						// rounded up to whole pages of 8, so 16 rows and 10 rows both request
						// page 2. ListView.getCount() also counts header and footer views.
						if (footerOrheader == 2) {// footer
													// 底部更多

							currentPage = (channelList.getCount() + Constant.ROWSOFPAGE - 1)
									/ Constant.ROWSOFPAGE;
							handler.sendEmptyMessage(0);

						} else {// 顶部刷新

							currentPage = 0;
							handler.sendEmptyMessage(0);
						}
					}
				});

		// Assigned right after the listener is registered and before any pull can happen, because
		// onRefresh reads its row count for footer pulls.
		channelList = mPullRefreshListView.getRefreshableView();

		channelEmptyLinearLayout = (LinearLayout) findViewById(R.id.channelEmptyLinearLayout);
		channelEmptyTextView = (TextView) findViewById(R.id.channelEmptyTextView);
		adapter = createAdapter();
		channelList.setAdapter(adapter);

		// The first load shows a progress dialog; currentPage is still 0, so its result replaces
		// the list.
		queryCannel(true);
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	private ChannelSimpleAdapter getAdapter() {
		// When the ListView has header or footer views it wraps the adapter it was given in a
		// HeaderViewListAdapter, so the wrapped adapter is taken out before the cast.
		ListAdapter listAdapter = channelList.getAdapter();
		if ((channelList.getHeaderViewsCount() > 0 || channelList
				.getFooterViewsCount() > 0) && listAdapter != null) {
			// HeaderViewListAdapter
			listAdapter = ((HeaderViewListAdapter) listAdapter)
					.getWrappedAdapter();
		}
		return (ChannelSimpleAdapter) listAdapter;
	}

	private Z_ChannelBaseAdapter createAdapter() {
		// FavoriteActivity builds the same adapter class with "delete" in place of "fav" and its
		// own click listener.
		Z_ChannelBaseAdapter localAdapter = new Z_ChannelBaseAdapter(this, list, "fav");
		localAdapter.registerClickListener(mClickListener);
		return localAdapter;
	}

	private void queryCannel(boolean isNeedDialog) {

		// 判断是否有网络
		boolean isNetworkAvailable = Commons.isNetworkAvailable(this);
		// With no network, only the refresh state is ended, so the pull indicator does not stay in
		// its loading state.
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
					Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();

		} else {
			Time t = new Time();
			t.setToNow(); // 取得系统时间。
			int year = t.year;
			// Time.month counts from 0, hence the +1; each part below 10 gets a leading zero, so
			// month 3 becomes "03" and hour 9 becomes "09", giving year-MM-dd, two spaces, then
			// HH:mm:ss.
			int month = t.month + 1;
			int date = t.monthDay;
			int hour = t.hour; // 0-23
			int minute = t.minute;
			int second = t.second;
			time = year + "-" + (month >= 10 ? month : "0" + month) + "-"
					+ (date >= 10 ? date : "0" + date) + "  "
					+ (hour >= 10 ? hour : "0" + hour) + ":"
					+ (minute >= 10 ? minute : "0" + minute) + ":"
					+ (second >= 10 ? second : "0" + second);
			mPullRefreshListView.setRefreshTime(time);

			// XINWENJUJIAO sends "1", JINGCAITUIJIAN sends "3", and every other type, including
			// all the bottom-navigation types, sends "4".
			String pageCate = "";
			if (channelType.equals(Constant.CHANNEL_XINWENJUJIAO)) {
				pageCate = "1";
			} else if (channelType.equals(Constant.CHANNEL_JINGCAITUIJIAN)) {
				pageCate = "3";
			} else {
				pageCate = "4";
			}

			// The page size sent here is the divisor in onRefresh, so the footer pull computes the
			// right next page.
			NetApiInvoker.getGlobalInstance(this).getIndexList(callback,
					String.valueOf(currentPage), String.valueOf(Constant.ROWSOFPAGE),
					channelType, pageCate, isNeedDialog);
		}
	}

	private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(this) {

		@Override
		public void doIndexHandler(ChannelModel[] model) {
			// Called before the branches, so the pull indicator resets whether the result is an
			// error, empty or data.
			mPullRefreshListView.onRefreshComplete();

			Log.d(TAG, "doIndexHandler[开始]");
			// Null is reported as a connection error and a zero-length array as no more data; in
			// both cases the list and currentPage are left as they are, so the next footer pull
			// works it out again from the row count.
			if (model == null) {

				Toast.makeText(ChannelListActivity.this.getApplicationContext(), "网络连接错误，请确认确认是否连接!",
						Toast.LENGTH_SHORT).show();

			} else if (model.length == 0) {

				Toast.makeText(ChannelListActivity.this, "已经最多了，没有更多信息了",
						Toast.LENGTH_SHORT).show();

			}

			else {
				ChannelListActivity.this.updateAdapter(model);
			}

			Log.d(TAG, "doIndexHandler[结束]");

		}

	};

	private Z_ChannelBaseAdapter.IClickListener mClickListener = new Z_ChannelBaseAdapter.IClickListener() {

		// 单击Item后的响应事件
		@Override
		public void onGoClick(ChannelModel model) {
			Intent intent = new Intent(ChannelListActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", model.getHttpurl());
			intent.putExtra("imageurl", model.getImagesrc());
			intent.putExtra("pcurl", model.getPcurl());
			// A name that is empty or the literal text "null" falls back to the title under the
			// same test; if both fail, no title extra is sent.
			if (model.getName().length() > 0 && !model.getName().equals("null")) {
				intent.putExtra("title", model.getName());
			} else {
				if (model.getTitle().length() > 0
						&& !model.getTitle().equals("null")) {
					intent.putExtra("title", model.getTitle());
				}
			}

			ChannelListActivity.this.startActivity(intent);
		}

		@Override
		public void onMoreClick(ChannelModel model) {
		}

		// 收藏
		@Override
		public void onFavClick(ChannelModel model) {
			// 转义单引号，避免拼接的查询条件被破坏
			List<FavChannelModel> temp = db.findAllByWhere(
					FavChannelModel.class,
					" article_id = '" + String.valueOf(model.getArticle_id()).replace("'", "''") + "'");
			// A row is saved only when the lookup finds none, so repeated taps on the same article
			// store it once; every ChannelModel field shown is copied across.
			if (temp.size() == 0) {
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
				Toast.makeText(ChannelListActivity.this, "添加收藏成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ChannelListActivity.this, "该节目已经加入收藏了",
						Toast.LENGTH_SHORT).show();
			}

		}

	};

	// 新建/更新Adapter
	private void updateAdapter(ChannelModel[] model) {
		// Page 0 replaces the list contents and sets the adapter on the ListView again; later
		// pages add to the end and only notify the adapter.
		if (currentPage == 0) {// 第一页内容
			addList(model);
			channelList.setAdapter(adapter);
		} else {// 下一页内容
			appendList(model);
			adapter.notifyDataSetChanged();
		}
	}

	// 添加查询结果
	private void addList(ChannelModel[] model) {
		// A null array leaves the list as it was, but the adapter is notified in either case.
		if (model != null) {
			list.clear();
			for (ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 下一页内容
	private void appendList(ChannelModel[] model) {
		if (model != null) {
			for (ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
