/*
 * Holds app-wide constants: the database name, server and stream addresses, paging and delay
 * values, and tab labels that pair by index with the activity classes. It also holds tables of
 * channel and live-station rows, each a name, a drawable id and, for live rows, a stream code,
 * plus channel id strings, names for an external player, and return codes.
 */
package com.ixlania.util;

import cn.sharesdk.dhc.R;

import com.ixlania.activity.ChannelActivity;
import com.ixlania.activity.IndexActivity;
import com.ixlania.activity.LiveActivity;
import com.ixlania.activity.MoreActivity;
import com.ixlania.activity.PersonActivity;

/**
 * 常量
 * 
 */
public final class Constant {

	// db
	public static final String DBNAME = "ordosDb";
	// default video paramer
	public static final String TEST_VIDEO_URL = "/sdcard/Video/郎咸平说/025.如何看待CNN态度的转变.MP4";
	/**
	 * liveUrlBegin plus "v1" plus liveUrlEnd gives exactly DEFAULT_VIDEO_URL. The third column of
	 * liveTV, liveBC and liveZ holds codes of the same form as "v1".
	 */
	public static final String DEFAULT_VIDEO_URL = "http://olive.broadcaster.example:1935/live/v1/playlist.m3u8";
	public static final String liveUrlBegin = "http://olive.broadcaster.example:1935/live/";
	public static final String liveUrlEnd = "/playlist.m3u8";
	// default Server IP
	public static final String SERVER_VIDEO = "http://203.0.113.19";
	// default Server IP
	public static final String SERVER_WEB = "http://203.0.113.18";
	// 每行条目显示条目数目
	public static final int ROWSOFPAGE = 8;
	// loading delay milliseconds
	public static final int DELAYMILLIS = 2000;

	// 首页内容标签
	public static final String[] tabTextArray = new String[] { "首页", "直播", "频道",
			"专题", "更多" };

	// 首页内容Activity
	public static final Class<?>[] tabClassArray = { IndexActivity.class,
			LiveActivity.class, ChannelActivity.class, PersonActivity.class,
			MoreActivity.class };

	// 栏目
	public static final int[] columnArray = {
			R.drawable.logo_email,
			R.drawable.logo_evernote,
			R.drawable.logo_facebook,
			R.drawable.logo_facebookmessenger, };

	// 频道
	public static final Object[][] channelArray = {
			// 新闻
			{ "新闻", R.drawable.logo_laiwangmoments },
			// 财经
			{ "财经", R.drawable.logo_line },
			// 党建
			{ "党建", R.drawable.logo_linkedin },
			// 行风
			{ "行风", R.drawable.logo_mingdao },
			// 少儿
			{ "少儿", R.drawable.logo_pinterest },
			// 交通
			{ "交通", R.drawable.logo_pocket },
			// 法制
			{ "法制", R.drawable.logo_qq }, };

	// Tv
	public static final Object[][] liveTV = {
			// 新闻综合频道
			{ "新闻综合频道", R.drawable.logo_pinterest, "v0" },
			// 经济服务频道
			{ "经济服务频道", R.drawable.logo_pocket, "v1" },
			// 城市生活频道
			{ "城市生活频道", R.drawable.logo_qq, "v2" },
			// 蒙语综合频道
			{ "蒙语综合频道", R.drawable.logo_qzone, "v3" }, };

	// 直播广播
	public static final Object[][] liveBC = {
			// 蒙语广播
			{ "蒙语广播", R.drawable.logo_laiwangmoments, "a1" },
			// 新闻广播
			{ "新闻广播", R.drawable.logo_line, "a0" },
			// 交通文体
			{ "交通文体", R.drawable.logo_linkedin, "a2" },
			// 综艺广播
			{ "综艺广播", R.drawable.logo_mingdao, "a3" } };

	// 合并电视与广播
	public static final Object[][] liveZ = {
			// 蒙语广播
			{ "蒙语广播", R.drawable.logo_laiwangmoments, "a1" },
			// 新闻广播
			{ "新闻广播", R.drawable.logo_line, "a0" },
			// 交通文体
			{ "交通文体", R.drawable.logo_linkedin, "a2" },
			// 综艺广播
			{ "综艺广播", R.drawable.logo_mingdao, "a3" },
			// 蒙语综合频道
			{ "蒙语综合频道", R.drawable.logo_qzone, "v3" },
			// 新闻综合频道
			{ "新闻综合频道", R.drawable.logo_pinterest, "v0" },
			// 经济服务频道
			{ "经济服务频道", R.drawable.logo_pocket, "v1" },
			// 城市生活频道
			{ "城市生活频道", R.drawable.logo_qq, "v2" }, };

	// ============频道ID================================
	public static final String CHANNEL_XINWEN = "397";
	/**
	 * Channel ids are kept as strings, so callers compare and concatenate them as text rather than
	 * numbers.
	 */
	public static final String CHANNEL_CAIJING = "398";
	public static final String CHANNEL_DANGJIAN = "399";
	public static final String CHANNEL_XINGFENG = "400";
	public static final String CHANNEL_SHAOER = "401";
	public static final String CHANNEL_JIAOTONG = "402";
	public static final String CHANNEL_FAZHI = "403";

	public static final String CHANNEL_XINWENJUJIAO = "547";
	public static final String CHANNEL_JINGCAITUIJIAN = "788";
	/**
	 * Has the same value "400" as CHANNEL_XINGFENG, so the two cannot be told apart by value.
	 */
	public static final String CHANNEL_REBOJUCHANG = "400";

	/**
	 * Follows CHANNEL_DANGJIAN, so changing that constant changes this one as well.
	 */
	public static final String CHANNEL_JINGPINLANMU = CHANNEL_DANGJIAN;// "399"

	// 播放器
	public static final String PLAYER_NAME = "com.mxtech.videoplayer.ad";
	/**
	 * Appends the activity's simple name to the package name, giving the fully qualified name of
	 * an activity inside the player package.
	 */
	public static final String PLAYER_ACTIVITY = PLAYER_NAME
			+ ".ActivityScreen";
	/**
	 * Built from SERVER_WEB, so moving the web server also moves the player download address.
	 */
	public static final String PLAYER_URL = SERVER_WEB
			+ "/MXPlayer.apk";

	// Live tv or live broadcast
	public static final int LIVE_TV = 0;
	public static final int LIVE_BROADCAST = 1;

	// 过期返回错误码
	public static final int RETURN_SESSION_ERR = 1;
	// 网络连接错误码
	public static final int RETURN_NET_ERR = 99;
}
