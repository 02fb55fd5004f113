/*
 * Builds list rows for live channels, each showing the title, what is playing now and what is up
 * next. Every getView call inflates a new row; convertView is ignored. The image comes as a ready
 * bitmap on the model rather than from a URL. The adapter sets no click handlers.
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
import android.widget.TextView;

import com.ixlania.activity.R;
import com.ixlania.model.LiveModel;

import java.util.List;

public class Z_LiveBaseAdapter extends BaseAdapter {
	private Context context;
	private static final String TAG = "Z_LiveBaseAdapter";
	private List<LiveModel> list;
	private LayoutInflater inflater;

	public Z_LiveBaseAdapter(Context context,
			List<LiveModel> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the title is used; there is no fallback to another field.
		String StrName = list.get(position).getTitle();

			View view = LayoutInflater.from(context).inflate(R.layout.view_channel, null);
			TextView name = (TextView) view.findViewById(R.id.channelTitle);
			TextView description = (TextView) view.findViewById(R.id.channelDescription);
			TextView date = (TextView) view.findViewById(R.id.channeldate);
			ImageView img = (ImageView) view.findViewById(R.id.channelImage);
			name.setText(StrName);

			// The server sends the text "null" when nothing is scheduled
			String tname=list.get(position).getTname();
			// The text "null" becomes an empty string, so the label still appears with nothing
			// after it.
			description.setText("正在播出："+(tname.equals("null")?"":tname));
			tname=list.get(position).getNtname();
			date.setText("即将播出："+(tname.equals("null")?"":tname));
			// A bundled drawable, copied into a mutable ARGB_8888 bitmap, stands in when the model
			// has no bitmap.
			if (list.get(position).getImage() == null) {

				img.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), cn.sharesdk.dhc.R.drawable.auth_cb).copy(
						Bitmap.Config.ARGB_8888, true));
			} else {
				// The model's bitmap is set directly, with no loader and no scaling type.
				img.setImageBitmap(list.get(position).getImage());
			}

		return view;
	}
}
