/*
 * Static helpers for null-to-string normalization, date formatting and shifting, building a video
 * address from a pipe-separated record, memory-gated bitmap download, network, Wi-Fi and GPS
 * checks, and stream reading and copying. The string helpers form a chain: obj2String sends
 * strings to changeNull, which tests them with isEmpty, and sends dates to getFormatDate. The one
 * shared piece of state is the static date format used when no pattern is given.
 */
package com.ixlania.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.ixlania.util.db.Snippet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 通用工具类
 * 
 * 
 */
public final class Commons {

	// 日期解析样式
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss:SSS E a zzz");
	// 日志标志
	private static final String TAG = "Commons";

	public static void main(String[] args) {
		String url = "n2kijsbmyh1tl916|百姓与两会：百姓新期待|sud|172|15fecdc7pdx7flmj.flv|http://fileweb.broadcaster.example/files/2013-01/img/n2kijsbmyh1tl916_3.jpg|files/2013-01|http://fileweb.broadcaster.example/|";
		formatUrl(url);
	}

	/**
	 * 判断对象是否为空，为空 true 不为空 false
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean isEmpty(Object obj) {
		return isEmpty(obj, true);
	}

	/**
	 * 判断对象是否为空，为空 true 不为空 false
	 * 
	 * @param obj
	 * @param trim
	 *            true 去除空白 false 未去除空白
	 * @return
	 */
	public static boolean isEmpty(Object obj, boolean trim) {
		// By operator precedence this is obj == null || ("".equals(obj) && trim): null is always
		// empty, "" only when trim is true, and a whitespace-only string such as "  " is not
		// empty.
		return obj == null || "".equals(obj) && trim;
	}

	/**
	 * 去除空白空格后的字符串
	 * 
	 * @param object
	 * @param nullText
	 * @return
	 */
	public static String changeNull(String object, String nullText, boolean trim) {
		// Empty input yields nullText, and a non-empty input yields the input itself; either is
		// trimmed when trim is set. Example: ("  a ", "-", true) gives "a", and (null, " - ",
		// true) gives "-".
		String result = nullText;
		// 当前支持null与""
		if (isEmpty(object)) {
			if (trim) {
				result = nullText.trim();
			}
		} else {
			if (trim) {
				result = object.trim();
			} else {
				result = object;
			}
		}
		return result;
	}

	/**
	 * 去除空白空格后的字符串
	 * 
	 * @param object
	 * @return
	 */
	public static String changeNull(String object) {
		// Gives "" for null or "", otherwise the trimmed string.
		return changeNull(object, "", true);
	}

	/**
	 * 转换Object到String
	 * 
	 * @param object
	 * @return
	 */
	public static String obj2String(Object object) {
		return obj2String(object, "", true);
	}

	/**
	 * 转换Object到String
	 * 
	 * @param object
	 * @return
	 */
	public static String obj2String(Object object, String nullText, boolean trim) {
		// Null gives nullText, and strings go through changeNull. A Date goes to getFormatDate
		// with nullText as its pattern, so the default "" selects the shared format. Every other
		// type, the listed ones included, yields its toString.
		String result = nullText;
		// 情况类型
		if (object == null) {
			// null
			result = nullText;
		} else if (object instanceof String) { // String
			result = changeNull(object.toString(), nullText, trim);
		} else if (object instanceof Boolean) { // 布尔型
			result = object.toString();
		} else if (object instanceof List) {
			result = object.toString();
		} else if (object instanceof Map) {
			result = object.toString();
		} else if (object instanceof Integer) {
			result = object.toString();
		} else if (object instanceof Long) {
			result = object.toString();
		} else if (object instanceof Float) {
			result = object.toString();
		} else if (object instanceof Double) {
			result = object.toString();
		} else if (object instanceof Number) {
			result = object.toString();
		} else if (object instanceof Date) { // 日期
			result = getFormatDate((Date) object, nullText);
		} else {
			result = object.toString();
		}
		return result;
	}

	/**
	 * 格式化时间
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String getFormatDate(Date date, String pattern) {
		// An empty pattern uses the shared default format. Any other pattern builds a new
		// SimpleDateFormat, and an invalid pattern is logged and returns null instead of throwing.
		String formatDate;
		// 格式为空使用默认格式
		if ("".equals(pattern)) {
			formatDate = sdf.format(date);
		} else {
			try {
				formatDate = new SimpleDateFormat(pattern).format(date);
			} catch (IllegalArgumentException e) {
				// 错误日志
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
				return null;
			}
		}
		return formatDate;
	}

	/**
	 * 时间转换
	 * 
	 * @param strOriDate
	 * @param nFlag
	 * @param nLen
	 * @return
	 */
	public static String subDate(String strOriDate, int nFlag, int nLen) {

		String dateString = "";
		int nY, nM, nD;
		// Reads year, month and day from fixed positions, so strOriDate must start with
		// yyyy-MM-dd.
		nY = Integer.parseInt(strOriDate.substring(0, 4));
		nM = Integer.parseInt(strOriDate.substring(5, 7));
		nD = Integer.parseInt(strOriDate.substring(8, 10));

		GregorianCalendar gc = null;
		// Flag 0 goes back nLen years and flag 1 goes back nLen months, both counted from day 1 of
		// the month; any other flag goes back nLen days from the day itself. Example: month 3, day
		// 15 with flag 1 and nLen 2 gives month 01, day 01 of the same year.
		if (nFlag == 0) {
			gc = new GregorianCalendar(nY, nM - 1, 1);
			gc.add(GregorianCalendar.YEAR, -1 * nLen);
		} else if (nFlag == 1) {
			gc = new GregorianCalendar(nY, nM - 1, 1);
			gc.add(GregorianCalendar.MONTH, -1 * nLen);
		} else {
			gc = new GregorianCalendar(nY, nM - 1, nD);
			// The calendar rolls across month and year ends: day 1 of month 3 minus one day gives
			// the last day of month 2.
			gc.add(GregorianCalendar.DAY_OF_YEAR, -1 * nLen);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateString = sdf.format(gc.getTime());
		return dateString;
	}

	/**
	 * 格式化URL
	 * 
	 * @param url
	 * @return
	 */
	public static String formatUrl(String url) {
		String truthUrl = "";
		// Empty input returns "" without splitting. Otherwise the record needs at least eight
		// '|'-separated fields, or indexing throws ArrayIndexOutOfBoundsException. Example:
		// "a|b|c|d|e|f|g|h|" gives "hg/e", with no separator added between fields 7 and 6.
		if ("".equals(url)) {
			return truthUrl;
		}
		// 截取字符串。0-视频名；4-视频文件名；6-路径；7-项目根目录url
		String[] videoUrlString = url.split("\\|");
		// 拼接字符串。真视频路径
		truthUrl = videoUrlString[7] + videoUrlString[6] + "/"
				+ videoUrlString[4];
		return truthUrl;
	}

	/**
	 * Returns null when the URL is null or empty, when under 2 MB is free per getAvailMemory, or
	 * when opening or decoding fails; exceptions are only printed. Decodes straight from the
	 * connection stream with the sample size from Snippet.computeSampleSize.
	 */
	public static Bitmap getBitmap(String imageUrl, Context context) {
		Bitmap image = null;
		if (null != imageUrl && !"".equals(imageUrl)
				&& getAvailMemory(context) >= 2) {
			URL url;
			try {
				url = new URL(imageUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = Snippet.computeSampleSize(options, -1,
						16384);
				image = BitmapFactory.decodeStream(conn.getInputStream(), null,
						options);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return image;
	}

	public static long getAvailMemory(Context context) {
		// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The return divides with integers, truncating to whole megabytes: 1,572,864 free bytes
		// (1.5 MB) gives 1, which fails getBitmap's check for at least 2.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// 当前系统的可用内存（MB）
		return mi.availMem / (1024 * 1024);
	}

	public static void moveAnimat(View view, int fromXDelta, int toXDelta,
			int fromYDelta, int toYDelta) {
		TranslateAnimation anim = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		// Runs for 200 ms. setFillAfter keeps the view drawn at its end position, though its
		// layout position does not change.
		anim.setDuration(200);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	/**
	 * 打印全部头部消息
	 */
	public static void printHeader(String strTag, String strInfo,
			Header[] allHeaders) {
		Log.d(strTag, "-------------------------- [" + strInfo
				+ "] All Headers --------------------------");
		for (Header oneHeader : allHeaders) {
			Log.d(strTag, oneHeader.getName() + "：" + oneHeader.getValue());
		}
		Log.d(strTag, "-------------------------- [" + strInfo
				+ "] All Headers --------------------------");
	}

	/**
	 * 字符串输入流转换字符串
	 * 
	 * @param is
	 * @return 字符串
	 */
	public static String is2String(InputStream is) {
		// Decodes as UTF-8. A read error is printed and the text read so far is returned; the
		// finally block closes the reader and with it the stream.
		StringBuffer reStr = new StringBuffer();
		BufferedReader reader = null;
		try {
			// 获取流并转换成缓冲流
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String tempStr;
			// 遍历流出现null,表示遍历完毕
			while ((tempStr = reader.readLine()) != null) {
				// readLine strips line breaks, so a stream holding a, a newline and b returns
				// "ab".
				reStr.append(tempStr);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// 关闭流
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return reStr.toString();
	}

	/**
	 * 获取版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Stays "" if the package lookup fails.
		String version = "";
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return version;
	}

	/**
	 * 退出系统
	 * 
	 * @param context
	 */
	public static void exitSystem(Context context) {
		ActivityManager activityManger = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks the system to kill this package's background processes; the exit call after it ends
		// the VM, so the method never returns normally.
		activityManger.killBackgroundProcesses(context.getPackageName());
		Log.d(TAG, "退出系统");
		System.exit(0);
	}

	/**
	 * 判断程序是否存在与当前手机
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isInstalledPackages(Context context,
			String packageName) {
		boolean flag = false;
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if (packageName.equals(packageInfo.packageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// WIFI或移动网络已连接时返回 true
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Only the Wi-Fi and mobile types are checked, and either one must be both available and
		// connected; other network types never count.
		if ((netWorkInfo != null && netWorkInfo.isAvailable() && netWorkInfo
				.isConnected())
				|| (mobNetInfo != null && mobNetInfo.isAvailable() && mobNetInfo
						.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 功能：检测网络连接是否失败
	 * 
	 * @return true：没有可用连接 false：已连接
	 */
	public static boolean isConnectionUnavailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager falls through to true, so it counts as having no
		// connection.
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				return false;
			}
		} else {
			Log.e(TAG, "Can't get ConnectivityManager");
		}
		return true;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Tests isAvailable, not isConnected, so an available but unconnected network makes this
		// true while isConnectionUnavailable is also true.
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}

	public static boolean isWifiEnable(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Reports whether the Wi-Fi radio is on, not whether a network is joined; false when the
		// service is missing.
		return wifiManager != null ? wifiManager.isWifiEnabled() : false;
	}

	public static boolean isGpsEnable(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager != null ? locationManager.isProviderEnabled(
				LocationManager.GPS_PROVIDER) : false;
	}

	/**
	 * 拷贝流
	 * 
	 * @param is
	 *            输入流
	 * @param os
	 *            输出流
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in chunks of up to 1024 bytes and closes both streams, also when the copy fails;
		// a read or write error reaches the caller.
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1) {
					break;
				}
				// Writes only count bytes, since a read may fill less than the whole buffer.
				os.write(bytes, 0, count);
			}
		} finally {
			is.close();
			os.close();
		}
	}

}
