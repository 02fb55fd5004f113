/*
 * Runs a keyword search against the network API and shows the results as a pull-to-refresh list,
 * fetched one page at a time. The search button and the Enter key both read the text box, reset to
 * page 0, clear the list and call queryCannel, which turns currentPage into a row range for
 * NetApiInvoker.getSearchList. The answer comes back through callback, which replaces the shared
 * list on page 0 and appends to it on later pages, so currentPage must still hold the requested
 * page when the answer arrives. Tapping a row opens its URL in an outside viewer, while the
 * adapter's row buttons open a web view or save a favourite in the local database.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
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

public class SearchActivity extends AbstractActivity {

	private static final String TAG = "SearchActivity";
	private ListView channelList = null;
	private LinearLayout channelEmptyLinearLayout = null;
	private TextView channelEmptyTextView = null;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The list the adapter shows: rows are added or removed here and then announced to the adapter
	 * with notifyDataSetChanged.
	 */
	private ArrayList<ChannelModel> list = new ArrayList<ChannelModel>();
	private Z_ChannelBaseAdapter adapter = null;
	private FinalDb db;
	private ImageButton searchBtn = null;
	private EditText searchContent = null;
	/**
	 * Starts as the "searchContent" intent extra and is replaced by the box text on each new
	 * search, so later page loads reuse the last keyword.
	 */
	private String sContent = "";

	// 当前页码
	private int currentPage = 0;

	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		sContent = getIntent().getStringExtra("searchContent");

		db = FinalDb.create(this, Constant.DBNAME, true);

		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		searchContent = (EditText) findViewById(R.id.search_content);
		searchContent.setText(sContent);

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box text goes through Commons.obj2String and is compared with the empty
				// string, so an empty box only shows the toast and sends no query.
				sContent = Commons.obj2String(searchContent.getText());
				if ("".equals(sContent)) {
					Toast.makeText(getApplicationContext(), "搜索关键字不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The page is reset and the list cleared before the request, so the previous
					// keyword's rows go at once and the response fills page 0.
					currentPage = 0;
					emptyList();
					queryCannel(true);
				}
			}
		});

		// Enter is consumed only when a search actually starts. When the text is empty, false is
		// returned so the default key handling still runs. Enter comes as a key down and a key
		// up: only the down starts a search.
		searchContent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果是回车键去掉系统默认处理
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					sContent = Commons.obj2String(searchContent.getText());
					if ("".equals(sContent)) {
						Toast.makeText(getApplicationContext(), "搜索关键字不能为空！",
								Toast.LENGTH_SHORT).show();
					} else {
						currentPage = 0;
						emptyList();
						queryCannel(true);
						return true;
					}
				}
				return false;
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.channelList);
		// 设置滑动监听器
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					// The value 2 means loading the page after the rows loaded (rounded up to whole
					// pages of 8, so a failed or empty page is asked for again), and any other
					// value resets to page 0. The list is not cleared here, because the page-0
					// response replaces it.
					@Override
					public void onRefresh(int footerOrheader) {
						// 2 为上拉加载下一页，其余为刷新第一页
						if (footerOrheader == 2) {
							// With 8 rows per page, 16 loaded rows give (16 + 7) / 8 = 2, and 13
							// loaded rows also give 2, so page 2 (rows 17 to 24) is requested.
							currentPage = (list.size() + Constant.ROWSOFPAGE - 1) / Constant.ROWSOFPAGE;
						} else {
							currentPage = 0;
						}
						queryCannel(false);
					}
				});

		channelList = mPullRefreshListView.getRefreshableView();
		channelEmptyLinearLayout = (LinearLayout) findViewById(R.id.channelEmptyLinearLayout);
		channelEmptyTextView = (TextView) findViewById(R.id.channelEmptyTextView);
		adapter = createAdapter();
		channelList.setAdapter(adapter);
		// The first query runs at creation with the intent's keyword and shows a progress dialog;
		// pull refreshes pass false instead.
		queryCannel(true);

		/**
		 * 设置item监听事件
		 */
		channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Boolean isNetworkAvailable = Commons
						.isNetworkAvailable(SearchActivity.this);
				if (!isNetworkAvailable) {
					Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
							Toast.LENGTH_SHORT).show();
				} else {
					// Positions at or past the count minus the footer views belong to footer rows
					// and are ignored.
					if (position < (channelList.getCount() - channelList
							.getFooterViewsCount())) {
						String url = Commons.obj2String(list.get(position)
								.getHttpurl());
						if ("".equals(url)) {
							Toast.makeText(getApplicationContext(),
									"没有地址，无法播放!", Toast.LENGTH_SHORT).show();
						} else {
							// A URL ending in ".mp4" gives the extension "mp4" and the type
							// "video/mp4"; an unknown extension gives a null type, and the intent
							// then carries only the data URI.
							String extension = MimeTypeMap
									.getFileExtensionFromUrl(url);
							String mimeType = MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(extension);
							Intent mediaIntent = new Intent(
									Intent.ACTION_VIEW);
							mediaIntent.setDataAndType(Uri.parse(url),
									mimeType);
							startActivity(mediaIntent);
						}
					}
				}
			}
		});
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

	private ChannelSimpleAdapter getAdapter() {
		// ListView wraps its adapter in a HeaderViewListAdapter once it has header or footer
		// views, so in that case the inner adapter is taken from the wrapper; otherwise the set
		// adapter is cast directly.
		ListAdapter adapter = channelList.getAdapter();

		if (channelList.getHeaderViewsCount() > 0
				|| channelList.getFooterViewsCount() > 0) {
			if (adapter != null) {
				return (ChannelSimpleAdapter) ((HeaderViewListAdapter) adapter)
						.getWrappedAdapter();
			}
		}

		return (ChannelSimpleAdapter) adapter;
	}

	private Z_ChannelBaseAdapter createAdapter() {
		// The adapter is given the same list object that addList, appendList and emptyList change,
		// and its row buttons are routed to mClickListener.
		Z_ChannelBaseAdapter adapter = new Z_ChannelBaseAdapter(this, list,
				"fav");
		adapter.registerClickListener(mClickListener);
		return adapter;
	}

	private void queryCannel(boolean isNeedDialog) {
		Boolean isNetworkAvailable = Commons.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
					Toast.LENGTH_SHORT).show();
			// Without a network no request is sent, but onRefreshComplete still stops any pull
			// indicator.
			mPullRefreshListView.onRefreshComplete();
		} else {
			// 每页显示记录数
			int pageSize = Constant.ROWSOFPAGE;
			// Row bounds are 1-based and inclusive: page 0 asks for 1 to pageSize, and page n asks
			// for n * pageSize + 1 to (n + 1) * pageSize, so with a pageSize of 8, page 2 asks for
			// rows 17 to 24.
			int beginRow = 1;
			int endRow = pageSize;
			if (currentPage > 0) {
				beginRow = currentPage * pageSize + 1;
				endRow = beginRow + pageSize - 1;
			}
			NetApiInvoker netApiInvoker = NetApiInvoker
					.getGlobalInstance(this);

			// The page, both row bounds and the keyword are sent as strings, and the answer
			// arrives in callback.onSearchHandler.
			netApiInvoker.getSearchList(this.callback,
					String.valueOf(currentPage), String.valueOf(beginRow),
					String.valueOf(endRow), this.sContent, isNeedDialog);
		}
	}

	/**
	 * 
	 * 回调接口
	 */
	private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(this) {

		@Override
		public void onSearchHandler(ChannelModel[] model) {

			Log.d(TAG, "onSearchHandler[开始]");

			// The pull indicator is stopped before the answer is checked, so failures end the pull
			// as well.
			mPullRefreshListView.onRefreshComplete();
			// A null array stands for a failed request; the list and the page number are left as
			// they were.
			if (model == null) {
				Toast.makeText(getApplicationContext(), "网络连接错误，请确认确认是否连接!",
						Toast.LENGTH_SHORT).show();
			} else {
				// An empty first page only sets the empty text and leaves the list as it is. An
				// empty later page goes to updateAdapter and appends nothing.
				if (currentPage == 0 && model.length == 0) {
					channelEmptyTextView.setText("暂无数据!");
				} else {
					updateAdapter(model);
				}
			}

			Log.d(TAG, "onSearchHandler[结束]");
		}

	};

	private void updateAdapter(ChannelModel[] model) {
		// Page 0 replaces the list contents and sets the adapter on the list again, while later
		// pages only append and notify.
		if (currentPage == 0) {
			addList(model);
			channelList.setAdapter(adapter);
		} else {
			appendList(model);
			adapter.notifyDataSetChanged();
		}
	}

	private void tempData() {
		// Builds eight sample models locally, with titles numbered from currentPage * 8 (page 2
		// gives 16 to 23) and each ending with the keyword, and shows them through updateAdapter
		// the same way a real response is shown.
		ChannelModel[] model = new ChannelModel[8];
		if (this.currentPage == 0) {
			for (int i = 0; i < 8; i++) {
				model[i] = new ChannelModel();
				model[i].setTitle("标题" + i + ":" + this.sContent);
				model[i].setDescription("介绍" + i);
				model[i].setImagesrc("http://203.0.113.10/live_bc_2.jpg");
			}
		} else {
			for (int i = this.currentPage * 8, j = 0; i < this.currentPage * 8 + 8; i++, j++) {
				model[j] = new ChannelModel();
				model[j].setTitle("标题" + i + ":" + this.sContent);
				model[j].setDescription("介绍" + i);
				model[j].setImagesrc("http://203.0.113.10/live_bc_2.jpg");
			}
		}
		this.updateAdapter(model);
	}

	private void addList(ChannelModel[] model) {
		if (model != null) {
			// The list is cleared only for a non-null array, so a null answer keeps the old rows;
			// the adapter is notified either way.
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

	private void emptyList() {
		list.clear();
		adapter.notifyDataSetChanged();
	}

	private Z_ChannelBaseAdapter.IClickListener mClickListener = new Z_ChannelBaseAdapter.IClickListener() {

		@Override
		public void onGoClick(ChannelModel model) {
			Intent intent = new Intent(SearchActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", model.getHttpurl());
			intent.putExtra("imageurl", model.getImagesrc());
			intent.putExtra("pcurl", model.getPcurl());
			// The title extra is the name when it is non-empty and not the text "null", otherwise
			// the title under the same test; when neither passes, no title extra is sent.
			if ((model.getName().length() > 0) && !model.getName().equals("null"))
				intent.putExtra("title", model.getName());
			else if ((model.getTitle().length() > 0)
					&& !model.getTitle().equals("null"))
				intent.putExtra("title", model.getTitle());
			startActivity(intent);
		}

		@Override
		public void onMoreClick(ChannelModel model) {
		}

		@Override
		public void onFavClick(ChannelModel model) {
			// 单引号转义，防止拼接 SQL 出错
			String articleId = String.valueOf(model.getArticle_id()).replace("'", "''");
			// Looks up saved favourites with the same article id. A FavChannelModel copying the
			// row's fields is saved only when none is found, so tapping twice keeps a single
			// entry.
			List<FavChannelModel> temp = db.findAllByWhere(
					FavChannelModel.class,
					" article_id = '" + articleId + "'");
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
				Toast.makeText(SearchActivity.this, "添加收藏成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SearchActivity.this, "该节目已经加入收藏了",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
