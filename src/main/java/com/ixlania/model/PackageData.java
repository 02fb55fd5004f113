/*
 * Converts arrays of ChannelModel and LiveModel objects into lists of string-keyed maps, one map
 * per model in array order, keyed by the constants of the nested class that built them. A null
 * array gives an empty list, never null. Channel maps choose their title by page category,
 * normalize most text fields through Commons.obj2String, and substitute a decoded drawable when a
 * model has no image; live maps copy four fields unchanged.
 */
package com.ixlania.model;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.sharesdk.dhc.R;

import com.ixlania.util.Commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List Adapter data set
 * 
 */
public final class PackageData {

	/**
	 * 
	 * Title : 首页 推荐频道
	 * 
	 */
	public static class ForChannel {

		/**
		 * Keys of each map that getData builds; code reading the list must use these same
		 * constants to find the values.
		 */
		public static final String NAME = "name";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String URL = "url";
		public static final String IMAGE = "image";
		public static final String IMAGESRC = "imagesrc";
		public static final String PAGECATE = "pagecate";
		public static final String CHANNEL_ID = "channel_id";
		public static final String ID = "id";
		public static final String ARTICLE_ID = "article_id";

		// 日志标志
		private static final String TAG = "ForChannel";

		/**
		 * Builds a fresh HashMap for every model and adds it in the same order as the array, so
		 * list positions match array positions.
		 */
		public static List<Map<String, Object>> getData(Context context,
				ChannelModel[] channelModels) {
			List<Map<String, Object>> modelList = new ArrayList<Map<String, Object>>();
			Map<String, Object> model = null;
			if (channelModels != null) {
				for (ChannelModel channelModel : channelModels) {
					model = new HashMap<String, Object>();
					// 精品栏目只显示名称，其余显示标题
					if (Commons.obj2String(channelModel.getPageCate()).equals(
							"精品栏目")) {
						model.put(TITLE, channelModel.getName());
					} else {
						model.put(TITLE, channelModel.getTitle());
					}
					// The description is stored with eight spaces in front of it.
					model.put(DESCRIPTION,
							"        "
									+ channelModel.getDescription());
					// The URL is stored as returned, possibly null, while the next fields go
					// through obj2String, which turns null into "" and trims strings.
					model.put(URL, channelModel.getUrl());
					model.put(IMAGESRC,
							Commons.obj2String(channelModel.getImagesrc()));
					model.put(NAME, Commons.obj2String(channelModel.getName()));
					model.put(PAGECATE,
							Commons.obj2String(channelModel.getPageCate()));
					model.put(CHANNEL_ID,
							Commons.obj2String(channelModel.getChannel_id()));
					// 图片必须有，没有的话给个默认的
					if (channelModel.getImage() == null) {
						// Decodes the drawable once for each model that lacks an image, so each
						// such map holds its own Bitmap.
						model.put(
								IMAGE,
								BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.skyblue_logo_kakaotalk));
					} else {
						model.put(IMAGE, channelModel.getImage());
					}
					modelList.add(model);
				}
			}
			return modelList;
		}
	}

	/**
	 * 
	 * Title : 首页 直播电视
	 * 
	 */
	public static class ForLive {

		public static final String TITLE = "title";
		public static final String ID = "id";
		public static final String URL = "url";
		public static final String IMAGE = "image";

		// 日志标志
		private static final String TAG = "ForLive";

		/**
		 * Copies id, title, image and url as they are, with no defaults or trimming.
		 */
		public static List<Map<String, Object>> getData(Context context,
				LiveModel[] channelModels) {
			List<Map<String, Object>> modelList = new ArrayList<Map<String, Object>>();
			Map<String, Object> model = null;
			if (channelModels != null) {
				for (LiveModel channelModel : channelModels) {
					model = new HashMap<String, Object>();
					model.put(ID, channelModel.getId());
					model.put(TITLE, channelModel.getTitle());
					model.put(IMAGE, channelModel.getImage());
					model.put(URL, channelModel.getUrl());
					modelList.add(model);
				}
			}
			return modelList;
		}
	}
}
