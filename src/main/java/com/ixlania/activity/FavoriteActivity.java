/*
 * Lists the favourites stored in the database that ChannelListActivity writes to, turning each
 * FavChannelModel row into a ChannelModel for the shared list adapter. onCreate reads every row,
 * binds the adapter to the shared list and fills it, and onResume reads the rows again and
 * rebuilds the list when their count differs from what the ListView shows. Tapping an item opens
 * WebViewActivity; the favourite control asks for confirmation, then removes the item from the
 * list and deletes its row by id.
 */
package com.ixlania.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlania.adapter.Z_ChannelBaseAdapter;
import com.ixlania.model.ChannelModel;
import com.ixlania.model.FavChannelModel;
import com.ixlania.util.Constant;
import com.ixlania.util.db.FinalDb;
import com.ixlania.util.list.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/*
 *我的收藏 Activity
 */
public class FavoriteActivity extends AbstractActivity {

	private FinalDb db;
	private PullToRefreshListView mPullRefreshListView;

	private ListView liveListView = null;
	/**
	 * The adapter's backing list; it is refilled in place by addList, so the adapter created in
	 * initListView keeps seeing it.
	 */
	private List<ChannelModel> list = new ArrayList<ChannelModel>();
	/**
	 * Holds the rows from the latest findAll, read in onCreate and again in onResume.
	 */
	private List<FavChannelModel> templist = new ArrayList<FavChannelModel>();

	private Z_ChannelBaseAdapter adapter;
	
	@SuppressWarnings("unused")
	private Button returnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);

		db = FinalDb.create(FavoriteActivity.this, Constant.DBNAME, true);
		templist = db.findAll(FavChannelModel.class);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("我的收藏");

		// Must run before updateAdapter, which uses both liveListView and adapter.
		initListView();

		updateAdapter();
	}

	private Z_ChannelBaseAdapter.IClickListener mClickListener = new Z_ChannelBaseAdapter.IClickListener() {

		// 单击Item后的响应事件
		@Override
		public void onGoClick(ChannelModel model) {
			Intent i = new Intent(FavoriteActivity.this, WebViewActivity.class);
			i.putExtra("url", model.getHttpurl());
			i.putExtra("imageurl", model.getImagesrc());
			i.putExtra("pcurl", model.getPcurl());
			if (model.getName().length() > 0 && !model.getName().equals("null")) {
				i.putExtra("title", model.getName());
			} else {
				if (model.getTitle().length() > 0
						&& !model.getTitle().equals("null")) {
					i.putExtra("title", model.getTitle());
				}
			}
			FavoriteActivity.this.startActivity(i);
		}

		// 确认后删除收藏
		@Override
		public void onFavClick(final ChannelModel model) {
			new AlertDialog.Builder(FavoriteActivity.this)
					.setTitle("提示")
					.setMessage("确定删除此条收藏记录？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									list.remove(model);
									// The id was copied from the stored row in addList, so this
									// deletes the row that the tapped item came from.
									db.deleteById(FavChannelModel.class,
											model.getId());
									adapter.notifyDataSetChanged();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

		}

		@Override
		public void onMoreClick(ChannelModel model) {
		}
	};

	// 更新适配器
	private void updateAdapter() {
		addList(templist);
		liveListView.setAdapter(adapter);
	}

	/*
	 * 返回到本页面后重新读取收藏，数量与列表不一致时重建列表，保证list里面不会出现重复
	 */
	@Override
	protected void onResume() {
		templist = db.findAll(FavChannelModel.class);
		// A count mismatch, such as a favourite added in ChannelListActivity before returning
		// here, causes the list to be rebuilt from templist; equal counts leave it untouched.
		if (liveListView.getCount() != templist.size()) {
			list.clear();
			updateAdapter();
		}
		super.onResume();
	}

	// 将替换到list的过程写到一个方法中
	private void addList(List<FavChannelModel> favorites) {
		if (favorites != null) {
			list.clear();
			for (FavChannelModel model : favorites) {
				ChannelModel favMode = new ChannelModel();
				// The database id is kept so that onFavClick can delete this exact row.
				favMode.setId(model.getId());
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
				list.add(favMode);
			}
		}
	}

	// 初始化listview
	private void initListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lvChannel);
		liveListView = mPullRefreshListView.getRefreshableView();
		// Built over the shared list with "delete", the mode string that differs from
		// ChannelListActivity's "fav".
		adapter = new Z_ChannelBaseAdapter(this, list, "delete");
		adapter.registerClickListener(mClickListener);

	}
}
