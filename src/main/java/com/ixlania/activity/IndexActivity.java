/*
 * Runs a home screen with a search box, an image carousel that advances by itself, and a
 * pull-to-refresh list built from three channel sections. onResume asks for carousel pictures and,
 * when the list is empty, starts a chain: the news reply leads to the special-channel request,
 * whose reply leads to the recommendation request. strType records which section a reply belongs
 * to, and isRefresh stays true until the chain ends. Replies come back through one
 * NetApiCallbackDelegate that fills the shared list and notifies the adapter. A task started in
 * onStart and shut down in onStop moves the pager every five seconds through a main-thread
 * Handler.
 */
package com.ixlania.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlania.adapter.Z_ChannelBaseAdapter;
import com.ixlania.http.NetApiCallbackDelegate;
import com.ixlania.http.NetApiInvoker;
import com.ixlania.model.ChannelModel;
import com.ixlania.model.FavChannelModel;
import com.ixlania.model.PicNewsModel;
import com.ixlania.util.Commons;
import com.ixlania.util.Constant;
import com.ixlania.util.ImageLoader;
import com.ixlania.util.db.FinalDb;
import com.ixlania.util.list.PullToRefreshBase;
import com.ixlania.util.list.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class IndexActivity extends AbstractActivity {
	private static final String TAG = "IndexActivity";

	private FinalDb db;

	private ImageButton searchBtn = null; // 搜索图片
	private EditText searchContent = null; // 搜索框

	/**
	 * Page number sent with every channel request; the reply handlers treat an empty reply on page
	 * 0 as nothing to show.
	 */
	private int currentPage = 0;
	/**
	 * Backs the list adapter: each section adds a header row holding only a title, followed by
	 * that section's items.
	 */
	private List<ChannelModel> list = new ArrayList<ChannelModel>();
	private Z_ChannelBaseAdapter adapter = null;
	/**
	 * Section of the request in flight, set before each request so updateAdapter and appendList
	 * can tell which reply arrived.
	 */
	private String strType = "";

	private ViewPager viewPager;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Carousel page index, written by ScrollTask on the executor thread and by the page listener
	 * when the user swipes, so auto-advance carries on from the swiped page.
	 */
	private int currentItem = 0;
	private String[] imgUrl;
	private String[] titles; // 图片标题
	private TextView tv_title; // 轮播图片标题
	private List<View> dots; // 图片标题正文的那些点
	private List<ImageView> imageViews;

	private ImageLoader imageLoader;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * True while the three-section load runs; a pull starts a new load only once the chain has set
	 * it back to false. It starts true, so no pull loads before onResume's first load ends.
	 */
	private boolean isRefresh = true;
	/**
	 * Set after one failed channel request has been retried, so a second failure in a row stops
	 * instead of retrying again.
	 */
	private boolean retried = false;
	private boolean isNeedDialog = false;

	/**
	 * Created on the main thread with the activity, so handleMessage moves the pager there;
	 * ScrollTask runs on another thread and only sends messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		viewPager = (ViewPager) findViewById(R.id.vp);
		imageLoader = new ImageLoader(this);
		db = FinalDb.create(this, Constant.DBNAME,true);
		
		// 搜索按钮初始化
		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		searchContent = (EditText) findViewById(R.id.search_content);
		// Empty keys are refused with a toast; otherwise the key goes to SearchActivity, and
		// CLEAR_TOP with SINGLE_TOP reuse an instance already on the stack instead of stacking a
		// new one.
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = Commons.obj2String(searchContent.getText());
				if ("".equals(key)) {
					Toast.makeText(getApplicationContext(), "搜索关键字不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(IndexActivity.this, SearchActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.putExtra("searchContent", key);
					startActivityForResult(i, -1);
				}
			}
		});

		// Enter in the box runs the same search as the button. Returning true only when a search
		// starts consumes the key; other keys and empty keys fall through to the EditText.
		searchContent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					// Enter comes as a key down and a key up: only the down starts a search.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						break;
					}
					String key = Commons.obj2String(searchContent.getText());
					if ("".equals(key)) {
						Toast.makeText(getApplicationContext(), "搜索关键字不能为空！", Toast.LENGTH_SHORT).show();
					} else {
						Intent i = new Intent(IndexActivity.this, SearchActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i.putExtra("searchContent", key);
						startActivityForResult(i, -1);
						ret = true;
					}
					break;
				}
				return ret;
			}
		});
		
		// 列表初始化
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.channelList);
		// Ignored while a load chain is running; otherwise restarts the chain from the news
		// section, whose reply clears the list.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(int footerOrheader) {
				if (isRefresh == false) {
					isRefresh = true;
					queryCannel(Constant.CHANNEL_XINWENJUJIAO, false);
				}
			}
		});

		ListView channelList = mPullRefreshListView.getRefreshableView();

		// ListView列表 初始化
		adapter = createAdapter();
		channelList.setAdapter(adapter);

		// 初始化默认轮播图片
		initPicNews();
	}
	
	/**
	 * Rebuilds the carousel from a server reply: titles and image URLs go into parallel arrays
	 * indexed by page, each slide's tag holds its link URL for the click handler, and five dot
	 * views are taken from the layout. tv_title must already be set, which the default setup in
	 * onCreate does. A fresh MyAdapter makes the pager rebuild its pages from the new image list.
	 */
	private void initPicNews(PicNewsModel[] model) {
		//初始化轮播图片
		isNeedDialog = true;
		int count = model.length;
		titles = new String[count];
		// 图片连接
		imgUrl = new String[count];
		for (int i = 0; i < count; i++) {
			titles[i] = model[i].getTitle_t();
			imgUrl[i] = model[i].getImagesrc();
		}
		if (imageViews == null) {
			imageViews = new ArrayList<ImageView>();
		} else {
			imageViews.clear();
		}

		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			imageLoader.DisplayImage(model[i].getImagesrc(), imageView, ImageView.ScaleType.FIT_XY);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(model[i].getHttpurl());
			imageViews.add(imageView);
		}

		if (dots == null) {
			dots = new ArrayList<View>();
		} else {
			dots.clear();
		}
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		dots.add(findViewById(R.id.v_dot4));

		tv_title.setText(titles[0]);

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		viewPager.invalidate();
	}

	/**
	 * 初始化首次进入时的图片内容
	 */
	private void initPicNews() {
		//初始化轮播图片
		int count = 1;
		// Default carousel: one slide with the bundled logo and a fixed title. Its dots list stays
		// empty, which is how onResume knows pictures have not arrived yet and asks for them.
		titles = new String[count];
		for (int i = 0; i < count; i++) {
			titles[i] = "演示频道";
		}
		imageViews = new ArrayList<ImageView>();


		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			// Decoding the resource and copying it gives the slide its own mutable ARGB_8888
			// bitmap.
			imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.about_logo).copy(Bitmap.Config.ARGB_8888, true));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// An empty tag keeps the slide click from opening anything, so that click never reads
			// imgUrl, which this setup leaves unset.
			imageView.setTag("");
			imageViews.add(imageView);
		}

		if (dots == null) {
			dots = new ArrayList<View>();
		} else {
			dots.clear();
		}

		// Looked up here because onCreate runs this setup first; the server-driven setup reuses
		// the same view.
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(titles[0]);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * The adapter reads the shared list field, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private Z_ChannelBaseAdapter createAdapter() {
		Z_ChannelBaseAdapter adapter = new Z_ChannelBaseAdapter(this, list, "fav", "index");
		adapter.registerClickListener(mClickListener);
		return adapter;
	}

	/**
	 * Drives the load chain: a news reply replaces the whole list and asks for special channels; a
	 * special-channel reply is appended and asks for recommendations; any other reply is appended
	 * and ends the chain. For example, news with 4 items leaves 5 rows, then 4 special channels
	 * leave 10.
	 */
	private void updateAdapter(ChannelModel[] model) {
		if(strType.equals(Constant.CHANNEL_XINWENJUJIAO)){
			list.clear();
			appendList(model);
			querySpeChannel();
		} else if(strType.equals(Constant.CHANNEL_JINGPINLANMU)) {
			appendList(model);
			queryCannel(Constant.CHANNEL_JINGCAITUIJIAN, false);
		} else {
			appendList(model);
			isRefresh = false;
		}
	}

	/**
	 * Like appendList but clears the list first; a null model leaves the list unchanged and only
	 * notifies the adapter.
	 */
	private void addList(ChannelModel[] model) {
		if(model != null) {
			list.clear();
			
			ChannelModel cm = new ChannelModel();
			if(strType.equals(Constant.CHANNEL_XINWENJUJIAO)){
				cm.setTitle("新闻聚焦");
			} else if(strType.equals(Constant.CHANNEL_JINGCAITUIJIAN)) {
				cm.setTitle("精彩推荐");
			} else if(strType.equals(Constant.CHANNEL_JINGPINLANMU)) {
				cm.setTitle("精品栏目");
			}
			list.add(cm);
			
			for(ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds a header row titled by strType, then the items; a null model adds nothing, not even the
	 * header. A type outside the three gets a header with no title set.
	 */
	private void appendList(ChannelModel[] model) {
		if(model != null) {
			ChannelModel cm = new ChannelModel();
			if(strType.equals(Constant.CHANNEL_XINWENJUJIAO)){
				cm.setTitle("新闻聚焦");
			} else if(strType.equals(Constant.CHANNEL_JINGCAITUIJIAN)) {
				cm.setTitle("精彩推荐");
			} else if(strType.equals(Constant.CHANNEL_JINGPINLANMU)) {
				cm.setTitle("精品栏目");
			}
			list.add(cm);
			
			for(ChannelModel temp : model) {
				list.add(temp);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Handles the replies to the requests made below; each handler runs the next step of the chain
	 * or stops it.
	 */
	private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(this) {

		// A null reply keeps the current slides and shows a toast; an empty reply on page 0 keeps
		// the default slide.
		@Override
		public void onPicHandler(PicNewsModel[] model) {
			Log.d(TAG, "onPicHandler[开始]");
			
			if (model == null) {
				Toast.makeText(IndexActivity.this.getApplicationContext(), "网络连接错误，请确认确认是否连接!", Toast.LENGTH_SHORT).show();
			} else {
				if(currentPage == 0 && model.length == 0) {
					
				} else {
					initPicNews(model);
				}
			}
			
			Log.d(TAG, "onPicHandler[结束]");
		}
		
		// Stops the pull indicator first, so it ends on success and on failure alike. A success
		// resets the retry flag so a later failure can retry again.
		@Override
		public void doIndexHandler(ChannelModel[] model) {
			mPullRefreshListView.onRefreshComplete();
			
			Log.d(TAG, "doIndexHandler[开始]");
			if (model == null) {
				Toast.makeText(IndexActivity.this.getApplicationContext(), "网络连接错误，请确认确认是否连接!", Toast.LENGTH_SHORT).show();
				
				// On failure, the list size picks the section to retry, once. Only sizes 0, 5 and
				// 10 retry; a second failure in a row, or any other size, leaves the list as it is
				// and ends the load chain, so that a pull can start it again.
				if (retried) {
					retried = false;
					isRefresh = false;
				} else if(list.size() == 0) { // 加载新闻聚焦
					retried = true;
					queryCannel(Constant.CHANNEL_XINWENJUJIAO,false);
				} else if(list.size() == 5) { // 加载精品栏目
					retried = true;
					querySpeChannel();
				} else if(list.size() == 10) { // 加载精彩推荐
					retried = true;
					queryCannel(Constant.CHANNEL_JINGCAITUIJIAN,false);
				} else {
					isRefresh = false;
				}
				
			} else {
				retried = false;
				updateAdapter(model);
			}
			Log.d(TAG, "doIndexHandler[结束]");
		}

		@Override
		public void onSpeChannelHandler(ChannelModel[] model) {
			Log.d(TAG, "onSpeChannelHandler[开始]");
			
			// A null reply is not retried here, unlike in doIndexHandler. A null or empty reply
			// goes on with the last section without this one.
			if (model == null) {
				Toast.makeText(IndexActivity.this.getApplicationContext(), "网络连接错误，请确认确认是否连接!", Toast.LENGTH_SHORT).show();
				queryCannel(Constant.CHANNEL_JINGCAITUIJIAN, false);
			} else {
				if(currentPage == 0 && model.length == 0) {
					queryCannel(Constant.CHANNEL_JINGCAITUIJIAN, false);
				} else {
					// Hands the items to updateAdapter, whose special-channel branch asks for
					// recommendations next.
					updateAdapter(model);
				}
			}
			
			Log.d(TAG, "onSpeChannelHandler[结束]");
		}
	};
	
	/**
	 * Row callbacks from the list adapter, which calls them for taps on a row, its favourite
	 * control or a header's more control.
	 */
	private Z_ChannelBaseAdapter.IClickListener mClickListener = new Z_ChannelBaseAdapter.IClickListener() {
		// Items of the special-channel category open their channel list; every other item opens in
		// WebViewActivity. The title extra prefers the name, then the title, skipping empty values
		// and the literal text "null"; with neither, no title is sent.
		@Override
		public void onGoClick(ChannelModel model) {
			if (!model.getPageCate().equals("精品栏目")) {
				Intent i = new Intent(IndexActivity.this, WebViewActivity.class);
				i.putExtra("url", model.getHttpurl());
				i.putExtra("imageurl", model.getImagesrc());
				i.putExtra("pcurl", model.getPcurl());
				if (model.getName().length() > 0 && !model.getName().equals("null")) {
					i.putExtra("title", model.getName());
				} else if (model.getTitle().length() > 0
						&& !model.getTitle().equals("null")) {
					i.putExtra("title", model.getTitle());
				}
				startActivity(i);
			} else {
				Intent i = new Intent(IndexActivity.this,ChannelListActivity.class);

				i.putExtra("id", model.getChannel_id());
				i.putExtra("title", model.getName());
				i.putExtra("channelType", Constant.CHANNEL_JINGPINLANMU);
				i.putExtra("from", 0);
				startActivity(i);
			}
		}

		// Looks for a saved favourite with the same article id, quoted as an SQL string literal by
		// sqlEscapeString. Only when none exists are the row's fields copied into a
		// FavChannelModel and saved, so this path stores one favourite per article id.
		@Override
		public void onFavClick(ChannelModel model) {
			List<FavChannelModel> mlist = db.findAllByWhere(
					FavChannelModel.class,
					" article_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(model.getArticle_id())));
			if (mlist.size() == 0) {
				// add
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
				Toast.makeText(IndexActivity.this, "添加收藏成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(IndexActivity.this, "该节目已经加入收藏了",
						Toast.LENGTH_SHORT).show();
			}
		}

		// Only the news and recommendation header titles open a full channel list; any other
		// title, the special-channel header included, does nothing.
		@Override
		public void onMoreClick(ChannelModel model) {
			String strName = model.getTitle();

			if (strName.equals("新闻聚焦")) {
				Intent i = new Intent(IndexActivity.this,
						ChannelListActivity.class);
				i.putExtra("channelType", Constant.CHANNEL_XINWENJUJIAO);
				i.putExtra("from", 0);
				startActivity(i);
			} else if (strName.equals("精彩推荐")) {
				Intent i = new Intent(IndexActivity.this,
						ChannelListActivity.class);
				i.putExtra("channelType", Constant.CHANNEL_JINGCAITUIJIAN);
				i.putExtra("from", 0);
				startActivity(i);
			}
		}
	};

	private long lastEvenTime = 0l;

	/**
	 * 查询新闻节目
	 * @param type
	 * @param isNeedDialog 
	 */
	private void queryCannel(String type, boolean isNeedDialog) {
		// Without a network no request goes out, so the pull indicator is stopped and the chain is
		// marked finished here; strType is recorded only when a request is sent.
		boolean isNetworkAvailable = Commons.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!", Toast.LENGTH_SHORT).show();
			// No request, so the pull and the load chain end here.
			mPullRefreshListView.onRefreshComplete();
			isRefresh = false;
		} else {
			strType = type;

			Time t = new Time();
			t.setToNow();
			int year = t.year;
			int month = t.month + 1;
			int date = t.monthDay;

			int hour = t.hour;
			int minute = t.minute;
			int second = t.second;

			// Builds the refresh time as year-MM-dd, two spaces, then HH:mm:ss. Time.month counts
			// from 0, so a month field of 2 gives "03", and a minute of 5 gives "05".
			StringBuilder builder = new StringBuilder();
			builder.append(year + "-");
			builder.append(month < 10 ? "0" + month : month);
			builder.append("-");
			builder.append(date < 10 ? "0" + date : date);
			builder.append("  ");
			builder.append(hour < 10 ? "0" + hour : hour);
			builder.append(":");
			builder.append(minute < 10 ? "0" + minute : minute);
			builder.append(":");
			builder.append(second < 10 ? "0" + second : second);

			mPullRefreshListView.setRefreshTime(builder.toString());

			NetApiInvoker ai = NetApiInvoker.getGlobalInstance(this);
			String pageCate;
			// Maps the section to the category code sent to the server: news "1", recommendations
			// "3", any other type "4".
			if (strType.equals(Constant.CHANNEL_XINWENJUJIAO)) {
				pageCate = "1";
			} else if (strType.equals(Constant.CHANNEL_JINGCAITUIJIAN)) {
				pageCate = "3";
			} else {
				pageCate = "4";
			}
			ai.getIndexList(callback, String.valueOf(currentPage),
					String.valueOf(Constant.ROWSOFPAGE), type, pageCate, isNeedDialog);
		}
	}
	
	/**
	 * Offline, the default slide is rebuilt; online, the reply comes back to onPicHandler.
	 */
	private void queryPic() {
		boolean isNetworkAvailable = Commons.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!", Toast.LENGTH_SHORT).show();
			initPicNews();
		} else {
			NetApiInvoker ai = NetApiInvoker.getGlobalInstance(this);
			ai.getPic(callback);
		}
	}

	/**
	 * Sets strType to the special-channel section before the request, so the reply's updateAdapter
	 * takes that branch. Offline, the chain ends here.
	 */
	private void querySpeChannel() {
		boolean isNetworkAvailable = Commons.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!", Toast.LENGTH_SHORT).show();
			isRefresh = false;
		} else {
			strType = Constant.CHANNEL_JINGPINLANMU;

			NetApiInvoker ai = NetApiInvoker.getGlobalInstance(this);
			ai.getSpeChannel(callback);
		}
	}

	@Override
	protected void onStart() {
		// 当Activity显示出来后，每五秒切换一次图片显示
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// A new executor is made on each start, since onStop shuts the previous one down and a
		// shut-down executor takes no more tasks. The first tick comes after one second, then one
		// every five.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
		super.onStart();
		searchContent.setText("");
	}

	@Override
	protected void onResume() {
		// dots is empty only while the default slide shows, so pictures are requested until a
		// reply fills them. The list is loaded only when empty, so coming back to the screen keeps
		// earlier rows.
		if(dots.size() == 0) {
			queryPic();
		}
		if(list.size() == 0) {
			queryCannel(Constant.CHANNEL_XINWENJUJIAO,false); // 加载新闻聚焦
		} 
		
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
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Runs on the executor thread; it only moves currentItem forward and asks the handler to show
	 * that page.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// With three images, item 2 wraps to 0. While initPicNews refills the images, the
				// list can be empty: that tick is skipped, as the modulo would throw and end the task.
				int count = imageViews.size();
				if (count > 0) {
					currentItem = (currentItem + 1) % count;
					handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
				}
			}
		}
	}

	// 当ViewPager中页面的状态发生改变时调用
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The dot to switch back to normal on the next page change.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Syncing currentItem here keeps auto-advance in step with swipes. The dot guard skips
			// the default slide, which has no dots.
			currentItem = position;
			tv_title.setText(titles[position]);
			if (dots.size() > 0) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			}
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Each page is the ImageView itself, which is why isViewFromObject compares identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			

			// The click reads the link URL from the tag but the image URL and title from
			// currentItem, the page on show. Tags of length 0 or 1 open nothing.
			imageViews.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String imageUrl = (String) v.getTag();
					if(imageUrl.length() > 1) {
						Intent i = new Intent(IndexActivity.this,WebViewActivity.class);
						i.putExtra("url", imageUrl);
						i.putExtra("imageurl", imgUrl[currentItem]);
						i.putExtra("title", titles[currentItem]);
						startActivity(i);
					}
				}
			});
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
