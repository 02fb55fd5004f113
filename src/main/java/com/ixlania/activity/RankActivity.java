/*
 * Shows three paged ranking lists, filled by getTodayTop, getWeekTop and getMonthTop, with three
 * toggle buttons that keep exactly one list visible. Each list has its own page counter, backing
 * list, adapter and refresh-time string, picked by an index of 0, 1 or 2. A pull or the first load
 * sets that list's page, then queryCannel asks NetApiInvoker for 10 rows. The shared callback ends
 * the pull, then replaces the rows on page 0 or appends them on a later page. Tapping a row's
 * favourite saves a copy to the local FinalDb; tapping go opens WebViewActivity.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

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

public class RankActivity extends AbstractActivity {
	private PullToRefreshListView mPullRefreshListView1;
	private Z_ChannelBaseAdapter adapter1;
	private Button returnBtn;
	private ListView liveListView1 = null;
	/**
	 * Handed to adapter1 in onCreate and changed in place by addList1, which then notifies
	 * adapter1.
	 */
	private List<ChannelModel> list1 = new ArrayList<ChannelModel>();

	private PullToRefreshListView mPullRefreshListView2;
	private Z_ChannelBaseAdapter adapter2;
	private ListView liveListView2 = null;
	private List<ChannelModel> list2 = new ArrayList<ChannelModel>();

	private PullToRefreshListView mPullRefreshListView3;
	private Z_ChannelBaseAdapter adapter3;
	private ListView liveListView3 = null;
	private List<ChannelModel> list3 = new ArrayList<ChannelModel>();

	private ToggleButton btn1, btn2, btn3;

	private FinalDb db;

	/**
	 * Overwritten with a formatted timestamp on each query of its list and passed to
	 * setRefreshTime.
	 */
	private String time1 = "刚刚";
	private String time2 = "刚刚";
	private String time3 = "刚刚";

	/**
	 * Zero-based page index sent as a string; when a response arrives, 0 means replace the list
	 * and anything else means append.
	 */
	private int pageNum1 = 0;
	private int pageNum2 = 0;
	private int pageNum3 = 0;

	private int whichList = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank);

		btn1 = (ToggleButton) this.findViewById(R.id.rank_btn_1);
		btn2 = (ToggleButton) this.findViewById(R.id.rank_btn_2);
		btn3 = (ToggleButton) this.findViewById(R.id.rank_btn_3);
		mPullRefreshListView1 = (PullToRefreshListView) findViewById(R.id.lvChannel1);
		mPullRefreshListView2 = (PullToRefreshListView) findViewById(R.id.lvChannel2);
		mPullRefreshListView3 = (PullToRefreshListView) findViewById(R.id.lvChannel3);

		// The first list starts selected, matching the one initial query that shows a dialog.
		btn1.setChecked(true);
		btn2.setChecked(false);
		btn3.setChecked(false);

		mPullRefreshListView1
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(int footerOrheader) {
						// A value of 1 restarts from the first page. Any other value asks for the
						// page after the rows loaded (rounded up to whole pages of 10), so a
						// failed or empty page is asked for again.
						if (footerOrheader == 1) {
							pageNum1 = 0;
						} else {
							pageNum1 = (list1.size() + 9) / 10;
						}
						queryCannel(false, 0);
					}
				});

		mPullRefreshListView2
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(int footerOrheader) {
						if (footerOrheader == 1) {
							pageNum2 = 0;
						} else {
							// Worked example: 20 loaded rows give (20+9)/10 = 2, the third page;
							// 25 rows give 34/10 = 3, so the short page is not asked for again.
							pageNum2 = (list2.size() + 9) / 10;
						}
						queryCannel(false, 1);
					}
				});

		mPullRefreshListView3
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(int footerOrheader) {
						if (footerOrheader == 1) {
							pageNum3 = 0;
						} else {
							pageNum3 = (list3.size() + 9) / 10;
						}
						queryCannel(false, 2);
					}
				});

		// The three buttons act as a radio group; switching only changes visibility and never
		// reloads data.
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn1.setChecked(true);
				btn2.setChecked(false);
				btn3.setChecked(false);
				whichList = 0;
				mPullRefreshListView1.setVisibility(View.VISIBLE);
				mPullRefreshListView2.setVisibility(View.GONE);
				mPullRefreshListView3.setVisibility(View.GONE);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn2.setChecked(true);
				btn1.setChecked(false);
				btn3.setChecked(false);
				whichList = 1;
				mPullRefreshListView2.setVisibility(View.VISIBLE);
				mPullRefreshListView1.setVisibility(View.GONE);
				mPullRefreshListView3.setVisibility(View.GONE);
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn3.setChecked(true);
				btn2.setChecked(false);
				btn1.setChecked(false);
				whichList = 2;
				mPullRefreshListView3.setVisibility(View.VISIBLE);
				mPullRefreshListView2.setVisibility(View.GONE);
				mPullRefreshListView1.setVisibility(View.GONE);
			}
		});

		db = FinalDb.create(this, Constant.DBNAME, true);

		// Adapters are attached before the first queries, so callbacks that update the lists
		// always find an adapter to notify.
		liveListView1 = mPullRefreshListView1.getRefreshableView();
		adapter1 = new Z_ChannelBaseAdapter(RankActivity.this, list1, "fav");
		adapter1.registerClickListener(mClickListener);
		liveListView1.setAdapter(adapter1);

		liveListView2 = mPullRefreshListView2.getRefreshableView();
		adapter2 = new Z_ChannelBaseAdapter(RankActivity.this, list2, "fav");
		adapter2.registerClickListener(mClickListener);
		liveListView2.setAdapter(adapter2);

		liveListView3 = mPullRefreshListView3.getRefreshableView();
		adapter3 = new Z_ChannelBaseAdapter(RankActivity.this, list3, "fav");
		adapter3.registerClickListener(mClickListener);
		liveListView3.setAdapter(adapter3);

		// All three lists load at page 0, so their first responses replace rather than append;
		// only the first shows a dialog.
		queryCannel(true, 0);
		queryCannel(false, 1);
		queryCannel(false, 2);
	}

	/**
	 * 按钮点击事件定义
	 */
	private Z_ChannelBaseAdapter.IClickListener mClickListener = new Z_ChannelBaseAdapter.IClickListener() {

		@Override
		public void onMoreClick(ChannelModel model) {

		}

		@Override
		public void onFavClick(ChannelModel model) {
			// 先查询我有没有收藏，没有的话就收藏，否则提示
			List<FavChannelModel> result = db
					.findAllByWhere(FavChannelModel.class,
							" article_id = '"
									+ String.valueOf(model.getArticle_id()).replace("'", "''") + "'");
			// An empty result means the item is not saved yet; this check is the only guard
			// against duplicate favourites.
			if (result.size() == 0) {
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

				Toast.makeText(RankActivity.this, "添加收藏成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(RankActivity.this, "该节目已经加入收藏了",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGoClick(ChannelModel model) {
			Intent intent = new Intent(RankActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", model.getHttpurl());
			intent.putExtra("imageurl", model.getImagesrc());
			intent.putExtra("pcurl", model.getPcurl());
			// The title extra is the name if it is non-empty and not the literal text "null", else
			// the title under the same test; if neither passes, no title is sent.
			if (model.getName().length() > 0
					&& !model.getName().equals("null")) {
				intent.putExtra("title", model.getName());
			} else if (model.getTitle().length() > 0
					&& !model.getTitle().equals("null")) {
				intent.putExtra("title", model.getTitle());

			}
			startActivity(intent);

		}
	};

	/**
	 * The which index picks the list, page counter and ranking call: 0, 1 or 2. With the network
	 * up, any other value sends nothing.
	 */
	private void queryCannel(boolean isNeedDialog, int which) {
		boolean isNetworkAvailable = Commons.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
					Toast.LENGTH_SHORT).show();
			(which == 0 ? mPullRefreshListView1 : which == 1 ? mPullRefreshListView2
					: mPullRefreshListView3).onRefreshComplete();
		} else {
			Time t = new Time();
			t.setToNow(); // 取得系统时间。
			int year = t.year;
			// Time.month is zero-based, hence the +1. Each field below 10 gets a leading zero,
			// e.g. month 3, day 7, 9:05:30 gives "...-03-07  09:05:30", with two spaces before the
			// time.
			int month = t.month + 1;
			int date = t.monthDay;

			int hour = t.hour; // 0-23
			int minute = t.minute;
			int second = t.second;

			if (which == 0) {
				time1 = year + "-"
						+ (month < 10 ? "0" + month : month) + "-"
						+ (date < 10 ? "0" + date : date) + "  "
						+ (hour < 10 ? "0" + hour : hour) + ":"
						+ (minute < 10 ? "0" + minute : minute) + ":"
						+ (second < 10 ? "0" + second : second);
				mPullRefreshListView1.setRefreshTime(time1);

				NetApiInvoker invoker = NetApiInvoker
						.getGlobalInstance(this);
				// The page size "10" must match the divisor used in the onRefresh page arithmetic.
				invoker.getTodayTop(callback, isNeedDialog,
						String.valueOf(pageNum1), "10");
			} else if (which == 1) {

				time2 = year + "-"
						+ (month < 10 ? "0" + month : month) + "-"
						+ (date < 10 ? "0" + date : date) + "  "
						+ (hour < 10 ? "0" + hour : hour) + ":"
						+ (minute < 10 ? "0" + minute : minute) + ":"
						+ (second < 10 ? "0" + second : second);
				mPullRefreshListView2.setRefreshTime(time2);

				NetApiInvoker invoker = NetApiInvoker
						.getGlobalInstance(this);
				invoker.getWeekTop(callback, isNeedDialog,
						String.valueOf(pageNum2), "10");
			} else if (which == 2) {

				time3 = year + "-"
						+ (month < 10 ? "0" + month : month) + "-"
						+ (date < 10 ? "0" + date : date) + "  "
						+ (hour < 10 ? "0" + hour : hour) + ":"
						+ (minute < 10 ? "0" + minute : minute) + ":"
						+ (second < 10 ? "0" + second : second);
				mPullRefreshListView3.setRefreshTime(time3);

				NetApiInvoker invoker = NetApiInvoker
						.getGlobalInstance(this);
				invoker.getMonthTop(callback, isNeedDialog,
						String.valueOf(pageNum3), "10");
			}
		}
	}

	/**
	 * One delegate serves all three lists. Each handler ends its own list's pull before anything
	 * else, so the spinner stops even on failure; a null array is treated as a network error.
	 */
	private NetApiCallbackDelegate callback = new NetApiCallbackDelegate(
			this) {
		public void onTodayTopHandler(ChannelModel[] model) {
			mPullRefreshListView1.onRefreshComplete();
			if (null == model) {
				Toast.makeText(RankActivity.this.getApplicationContext(),
						"网络连接错误，请确认确认是否连接!", Toast.LENGTH_SHORT).show();
			} else {
				updateAdapter1(model);
			}
		};

		public void onMonthTopHandler(ChannelModel[] model) {
			mPullRefreshListView3.onRefreshComplete();
			if (null == model) {
				Toast.makeText(RankActivity.this.getApplicationContext(),
						"网络连接错误，请确认确认是否连接!", Toast.LENGTH_SHORT).show();
			} else {
				updateAdapter3(model);
			}

		};

		// Despite its name, this handler feeds the second list, the one loaded by getWeekTop.
		public void onWeedTopHandler(ChannelModel[] model) {
			mPullRefreshListView2.onRefreshComplete();
			if (null == model) {
				Toast.makeText(RankActivity.this.getApplicationContext(),
						"网络连接错误，请确认确认是否连接!", Toast.LENGTH_SHORT).show();
			} else {
				updateAdapter2(model);
			}
		};

	};

	/**
	 * pageNum1 is read when the response arrives, not when it was sent, so a pull made in between
	 * changes whether these rows replace or append. On page 0 the adapter is set again after the
	 * rows are replaced.
	 */
	private void updateAdapter1(ChannelModel[] model) {
		if (pageNum1 == 0) {
			addList1(model, true);
			liveListView1.setAdapter(adapter1);
		} else {
			addList1(model, false);
		}
	}

	/**
	 * Same replace-or-append rule as updateAdapter1, using pageNum2 and the second list.
	 */
	private void updateAdapter2(ChannelModel[] model) {
		if (pageNum2 == 0) {
			addList2(model, true);
			liveListView2.setAdapter(adapter2);
		} else {
			addList2(model, false);
		}
	}

	/**
	 * Same replace-or-append rule as updateAdapter1, using pageNum3 and the third list.
	 */
	private void updateAdapter3(ChannelModel[] model) {
		if (pageNum3 == 0) {
			addList3(model, true);
			liveListView3.setAdapter(adapter3);
		} else {
			addList3(model, false);
		}
	}

	/**
	 * A null array leaves the rows untouched but still notifies the adapter. An empty array with
	 * needClear empties the list, and the next pull computes page 0 again.
	 */
	private void addList1(ChannelModel[] model, boolean needClear) {
		if (model != null) {
			if (needClear) {
				list1.clear();
			}
			for (ChannelModel temp : model) {
				list1.add(temp);
			}
		}
		adapter1.notifyDataSetChanged();
	}

	/**
	 * Mirrors addList1 for the second list and adapter2.
	 */
	private void addList2(ChannelModel[] model, boolean needClear) {
		if (model != null) {
			if (needClear) {
				list2.clear();
			}
			for (ChannelModel temp : model) {
				list2.add(temp);
			}
		}
		adapter2.notifyDataSetChanged();
	}

	/**
	 * Mirrors addList1 for the third list and adapter3.
	 */
	private void addList3(ChannelModel[] model, boolean needClear) {
		if (model != null) {
			if (needClear) {
				list3.clear();
			}
			for (ChannelModel temp : model) {
				list3.add(temp);
			}
		}
		adapter3.notifyDataSetChanged();
	}

}
