/*
 * A table of the server endpoints. Each API_* constant is an index into a lazily built array of
 * entries, and each entry holds the path that NetApiInvoker appends to the server address, the
 * name of the delegate method it calls by reflection, and the class that the "data" element is
 * parsed into. A callback name must match a public method on the delegate taking exactly that
 * class, so these strings and NetApiCallbackDelegate's methods have to change together.
 */
package com.ixlania.http;

import com.ixlania.model.ChannelModel;
import com.ixlania.model.LiveModel;
import com.ixlania.model.PicNewsModel;
import com.ixlania.model.VersionModel;

/**
 * 网络接口信息对象
 */
public class NetWorkInterface {

	/**
	 * Each value is an index into the array built in getNetWorkInterfaceDefine, so the values must
	 * be distinct and below its length of 15.
	 */
	public static final int API_VERSION = 0;
	public static final int API_INDEX = 1;
	public static final int API_CHANNEL = 2;
	public static final int API_SEARCH = 3;
	public static final int API_PIC = 4;
	public static final int API_SPECHANNEL = 5;
	public static final int API_TVCHANNEL = 6;
	public static final int API_CHANCHANNEL = 7;
	public static final int API_SUBJECT = 8;
	public static final int API_TODAY_TOP = 9;
	public static final int API_WEEK_TOP = 10;
	public static final int API_MONTH_TOP = 11;
	public static final int API_LIVEMENU = 12;
	//直播统计
	public static final int API_ADDLIVETV = 13;
	public static final int API_DIVLIVETV = 14;
	
	/**
	 * item[0] is the request path, appended directly to the server address; item[1] is the name of
	 * the delegate callback.
	 */
	private static final String[] VERSION = { "/android/business.do?method=doVersion", // item[0]
			"onVersionHandler" // item[1]
	};

	private static final String[] INDEX = { "/android/business.do?method=doIndex", // item[0]
			"doIndexHandler" // item[1]
	};

	private static final String[] CHANNEL = { "/android/business.do?method=doChannel", // item[0]
			"onChannelHandler" // item[1]
	};

	private static final String[] SEARCH = { "/android/business.do?method=doSearch", // item[0]
			"onSearchHandler" // item[1]
	};

	private static final String[] PIC = { "/android/business.do?method=getPictureNews",
			"onPicHandler" };	
	
	private static final String[] SPECHANNEL = { "/android/business.do?method=getSpeChannel",
		"onSpeChannelHandler" };
	
	private static final String[] TVCHANNEL = { "/android/business.do?method=getTvChannel",
	    "onTvChannelHandler" };
	  
	private static final String[] CHANCHANNEL = { "/android/business.do?method=getChanChannel",
	    "onChanChannelHandler" };
	
	private static final String[] SUBJECT = { "/android/business.do?method=getSubject",
	    "onSubjectHandler" };
	
	private static final String[] TODAYTOP = { "/android/business.do?method=getTodayTop",
	    "onTodayTopHandler" };
	
	/**
	 * The callback name is spelled exactly as the delegate method onWeedTopHandler, because it is
	 * matched by name.
	 */
	private static final String[] WEEKTOP = { "/android/business.do?method=getWeekTop",
	    "onWeedTopHandler" };
	
	private static final String[] MONTHTOP = { "/android/business.do?method=getMonthTop",
	    "onMonthTopHandler" };
	
	private static final String[] LIVEMENU = { "/android/business.do?method=getLiveMenu",
	    "onLiveMenuHandler" };
	
	//直播统计
	private static final String[] ADDLIVETV = { "/android/business.do?method=addLiveTVCount","" };
	
	private static final String[] DIVLIVETV = { "/android/business.do?method=divLiveTVCount","" };

	/**
	 * Filled on the first getInterface call and reused afterwards.
	 */
	private static NetWorkInterface[] globalInstance = null;

	public String url;

	public String callbackMethed;

	public Class<?> resultClass;

	/**
	 * The public fields are read directly by NetApiInvoker: url for the POST path, and
	 * callbackMethed with resultClass for parsing and the reflective call.
	 */
	public NetWorkInterface(String url, String callbackMethed, Class<?> resultClass) {
		this.url = url;
		this.callbackMethed = callbackMethed;
		this.resultClass = resultClass;
	}

	private static NetWorkInterface[] getNetWorkInterfaceDefine() {
		if (globalInstance == null) {
			// The length of 15 covers API_VERSION through API_DIVLIVETV; adding an endpoint means
			// enlarging this array as well.
			globalInstance = new NetWorkInterface[15];
			globalInstance[API_VERSION] = new NetWorkInterface(VERSION[0], VERSION[1], VersionModel.class);
			globalInstance[API_INDEX] = new NetWorkInterface(INDEX[0], INDEX[1], ChannelModel[].class);
  		    globalInstance[API_CHANNEL] = new NetWorkInterface(CHANNEL[0], CHANNEL[1], ChannelModel[].class);
			globalInstance[API_SEARCH] = new NetWorkInterface(SEARCH[0], SEARCH[1], ChannelModel[].class);
			globalInstance[API_PIC] = new NetWorkInterface(PIC[0], PIC[1], PicNewsModel[].class);
			globalInstance[API_SPECHANNEL] = new NetWorkInterface(SPECHANNEL[0], SPECHANNEL[1], ChannelModel[].class);
			globalInstance[API_TVCHANNEL] = new NetWorkInterface(TVCHANNEL[0], TVCHANNEL[1], ChannelModel[].class);
			globalInstance[API_CHANCHANNEL] = new NetWorkInterface(CHANCHANNEL[0], CHANCHANNEL[1], ChannelModel[].class);
			globalInstance[API_SUBJECT] = new NetWorkInterface(SUBJECT[0], SUBJECT[1], ChannelModel[].class);
			globalInstance[API_TODAY_TOP] = new NetWorkInterface(TODAYTOP[0], TODAYTOP[1], ChannelModel[].class);
			globalInstance[API_WEEK_TOP] = new NetWorkInterface(WEEKTOP[0], WEEKTOP[1], ChannelModel[].class);
			globalInstance[API_MONTH_TOP] = new NetWorkInterface(MONTHTOP[0], MONTHTOP[1], ChannelModel[].class);
			globalInstance[API_LIVEMENU] = new NetWorkInterface(LIVEMENU[0], LIVEMENU[1], LiveModel[].class);
			globalInstance[API_ADDLIVETV] = new NetWorkInterface(ADDLIVETV[0], ADDLIVETV[1], LiveModel[].class);
			globalInstance[API_DIVLIVETV] = new NetWorkInterface(DIVLIVETV[0], DIVLIVETV[1], LiveModel[].class);
		}
		return globalInstance;
	}

	/**
	 * 得到api的网络接口
	 * 
	 * @param api
	 * @return
	 * @see NetWorkInterface 的API_*
	 */
	public static NetWorkInterface getInterface(int api) {
		// An api value outside 0 to 14 throws ArrayIndexOutOfBoundsException.
		return NetWorkInterface.getNetWorkInterfaceDefine()[api];
	}

	
}
