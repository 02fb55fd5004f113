/*
 * Stand-in for Vitamio's io.vov.utils.Log, which no registry serves: only the member the app
 * calls, handing on to android.util.Log.
 */
package io.vov.utils;

public class Log {

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
