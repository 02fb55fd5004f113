/*
 * Fills grid cells for channel items: each cell shows a title, an image and an optional star.
 * Views are recycled through a ViewHolder stored in each cell's tag. Whether the star shows is
 * fixed per adapter by the constructor flag. Taps on the cell body and on the star are passed to
 * the registered IClickListener as onGoClick and onFavClick; onMoreClick is declared but never
 * called from this class.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.dhc.R;

import com.ixlania.model.ChannelModel;
import com.ixlania.util.ImageLoader;

import io.vov.utils.Log;

import java.util.List;

public class Z_ChannelGridAdapter extends BaseAdapter {
    private Context context;
    private static final String TAG = "Z_ChannelGridAdapter";
    private List<ChannelModel> list;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Applies to every cell; set once in the constructor.
     */
    private boolean isNeedStar;
    private IClickListener mClickListener;

    public Z_ChannelGridAdapter(Context context, List<ChannelModel> list, boolean isNeedStar) {
        this.context = context;
        this.list = list;
        this.isNeedStar = isNeedStar;
        imageLoader = new ImageLoader(this.context);
        inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A cell is inflated and its views are looked up only when there is no recycled view;
        // otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout comes from the cn.sharesdk.dhc resource class, while the view ids below
            // come from com.ixlania.activity.R.
            convertView = inflater.inflate(R.layout.page_auth, null);
            viewHolder.name = (TextView) convertView.findViewById(com.ixlania.activity.R.id.ItemText);
            viewHolder.img = (ImageView) convertView.findViewById(com.ixlania.activity.R.id.ItemImage);
            viewHolder.star = (ImageView) convertView.findViewById(com.ixlania.activity.R.id.channel_star);
            viewHolder.go = (RelativeLayout) convertView.findViewById(com.ixlania.activity.R.id.ItemLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Uses the same fallback as the list adapter: the title, or the name when the title is
        // null or empty.
        String StrName = list.get(position).getTitle();
        if (StrName == null || StrName.length() == 0) {
            StrName = list.get(position).getName();
        }
        viewHolder.name.setText(StrName);
        if (list.get(position).getImagesrc() == null) {
            viewHolder.img.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.auth_cb)
                    .copy(Bitmap.Config.ARGB_8888, true));
        } else {
            // FIT_XY stretches the loaded image to the cell's bounds without keeping its aspect
            // ratio.
            imageLoader.DisplayImage(list.get(position).getImagesrc(), viewHolder.img, ImageView.ScaleType.FIT_XY);
        }
        // Logs the image source with "1" appended, at error level, on every bind.
        Log.e(TAG, list.get(position).getImagesrc() + "1");

        // Both branches are needed because a recycled cell keeps the visibility from its previous
        // binding.
        if (isNeedStar) {
            viewHolder.star.setVisibility(View.VISIBLE);
        } else {
            viewHolder.star.setVisibility(View.GONE);
        }
        // The handlers are set again on every bind, so a recycled cell reports the position it now
        // shows rather than the one it was first built for.
        viewHolder.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onGoClick(list.get(position));
            }
        });
        viewHolder.star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onFavClick(list.get(position));
            }
        });
        return convertView;
    }

    public void registerClickListener(IClickListener listener) {
        mClickListener = listener;
    }

    public void unregisterClickListener() {
        if (mClickListener != null) {
            mClickListener = null;
        }
    }

    /**
     * Caches a cell's child views so rebinding needs no new lookups.
     */
    public final class ViewHolder {
        private TextView name;
        private ImageView img;
        private ImageView star;
        private RelativeLayout go;
    }

    public interface IClickListener {
        void onGoClick(ChannelModel channel);

        void onFavClick(ChannelModel channel);

        void onMoreClick(ChannelModel channel);
    }
}
