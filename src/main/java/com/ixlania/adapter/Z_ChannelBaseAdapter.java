/*
 * Builds list rows for a channel list, choosing for each item between a section-header row and a
 * full channel row. The header row is used only when the item's display text is one of four fixed
 * titles and the adapter was built with a `from` string longer than one character. Every getView
 * call inflates a new row and ignores convertView. Clicks on the header's more link, the channel
 * row body and the star are passed to the IClickListener held by the adapter, as onMoreClick,
 * onGoClick and onFavClick.
 */
package com.ixlania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlania.activity.R;
import com.ixlania.model.ChannelModel;
import com.ixlania.util.ImageLoader;

import java.util.List;

public class Z_ChannelBaseAdapter extends ChannelSimpleAdapter {
	private Context context;
	private static final String TAG = "ChannelBaseAdapter";
	private List<ChannelModel> list;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;
	/**
	 * Compared with "delete" in getView; on a match the star shows a different drawable.
	 */
	private String pic;
	/**
	 * Empty by default, so the header layout needs the four-argument constructor with a string of
	 * at least two characters.
	 */
	private String from = "";

	/**
	 * Read when a click happens, not when the row is built, so a click goes to whichever listener
	 * is registered at that moment.
	 */
	private IClickListener mClickListener;

	/**
	 * Leaves from empty, so adapters built this way render every item as a channel row.
	 */
	public Z_ChannelBaseAdapter(Context context, List<ChannelModel> list, String pic) {
		this.context = context;
		this.list = list;
		this.pic = pic;
		imageLoader = new ImageLoader(this.context);
		inflater = LayoutInflater.from(context);
	}

	public Z_ChannelBaseAdapter(Context context, List<ChannelModel> list, String pic, String from) {
		this.context = context;
		this.list = list;
		this.pic = pic;
		imageLoader = new ImageLoader(this.context);
		inflater = LayoutInflater.from(context);
		this.from = from;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are only stable while the list order is unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The title is preferred; the name is used when the title is null or empty, and the chosen
		// text drives the layout choice below.
		String StrName = list.get(position).getTitle();
		if (StrName == null || StrName.length() == 0)
			StrName = list.get(position).getName();
		View view;
		// Section header rows use the tag layout with a "more" link
		if ((StrName.equals("精品栏目") || StrName.equals("新闻聚焦") || StrName.equals("精彩推荐") || StrName
				.equals("热播剧场")) && from.length() > 1) {
			view = LayoutInflater.from(context).inflate(R.layout.view_channel_tag, null);
			TextView name = (TextView) view.findViewById(R.id.channellist_name_tag);
			LinearLayout more = (LinearLayout) view.findViewById(R.id.channellist_more);

			name.setText(StrName);

			// Of the four header titles, only the first hides the more link; the other three keep
			// it visible.
			if (StrName.equals("精品栏目")) {
				more.setVisibility(View.GONE);
			}
			// The handlers capture position, so a click reports the item this row was built for.
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClickListener.onMoreClick(list.get(position));
				}
			});
		} else {

			view = LayoutInflater.from(context).inflate(R.layout.view_channel, null);
			TextView name = (TextView) view.findViewById(R.id.channelTitle);
			TextView description = (TextView) view.findViewById(R.id.channelDescription);
			TextView date = (TextView) view.findViewById(R.id.channeldate);
			ImageView img = (ImageView) view.findViewById(R.id.channelImage);
			ImageView star = (ImageView) view.findViewById(R.id.channel_star);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.view_channel_layout);
			if (pic.equals("delete")) {
				star.setImageDrawable(context.getResources().getDrawable(cn.sharesdk.dhc.R.drawable.logo_flickr));
			}
			name.setText(StrName);
			star.setVisibility(View.VISIBLE);

			// Description precedence: the page category if longer than one character, otherwise
			// the visit count with its label, otherwise the layout's default text.
			if (list.get(position).getPageCate().length() > 1) {
				description.setText(list.get(position).getPageCate());
			} else if (list.get(position).getVsistcount().length() > 0) {
				description.setText("访问次数：" + list.get(position).getVsistcount());
			}
			date.setText(list.get(position).getCreatetime());
			// With no image source, a bundled drawable is decoded and copied into a mutable
			// ARGB_8888 bitmap; otherwise the image loader fills the view, scaled with FIT_CENTER.
			if (list.get(position).getImagesrc() == null) {

				img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						cn.sharesdk.dhc.R.drawable.auth_cb).copy(Bitmap.Config.ARGB_8888, true));
			} else {
				imageLoader.DisplayImage(list.get(position).getImagesrc(), img, ImageView.ScaleType.FIT_CENTER);
			}
			// This runs after the description was set above, so for an item whose page category
			// equals the first header title and whose pname is non-empty, the star set visible
			// earlier is hidden again and the description shows pname.
			if (list.get(position).getPageCate() != null && list.get(position).getPageCate().equals("精品栏目")
					&& list.get(position).getPname().length() > 0) {
				star.setVisibility(View.GONE);
				description.setText(list.get(position).getPname());
			}
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClickListener.onGoClick(list.get(position));
				}
			});
			star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClickListener.onFavClick(list.get(position));
				}
			});
		}
		return view;
	}

	/**
	 * Replaces any earlier listener; only one is held at a time.
	 */
	public void registerClickListener(IClickListener listener) {
		mClickListener = listener;
	}

	public void unregisterClickListener() {
		if (mClickListener != null) {
			mClickListener = null;
		}
	}

	public interface IClickListener {
		void onGoClick(ChannelModel channel);

		void onFavClick(ChannelModel channel);

		void onMoreClick(ChannelModel channel);
	}
}
