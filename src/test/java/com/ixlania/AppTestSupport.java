package com.ixlania;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixlania.activity.R;
import com.ixlania.util.list.PullToRefreshBase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

/**
 * Test helpers: the content server stand-in on 127.0.0.1, and waiting for the app's requests.
 */
public final class AppTestSupport {

	private static final Map<String, HttpServer> servers = new HashMap<String, HttpServer>();

	private AppTestSupport() {
	}

	/** Starts the stand-in once, with stubs/server/content.tsv, and points the app at it. */
	public static void startServer() throws Exception {
		useServer("stubs/server/content.tsv");
	}

	/** Starts a stand-in with that data file (once per file) and points the app at it. */
	public static synchronized void useServer(String dataFile) throws Exception {
		HttpServer server = servers.get(dataFile);
		if (server == null) {
			server = ContentServer.start(0, Paths.get(dataFile));
			servers.put(dataFile, server);
		}
		System.setProperty("ixlania.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts a stand-in with content.tsv changed by that edit, and points the app at it. */
	public static void useChangedServer(UnaryOperator<String> edit) throws Exception {
		Path changed = Files.createTempFile("content", ".tsv");
		changed.toFile().deleteOnExit();
		String data = new String(Files.readAllBytes(Paths.get("stubs/server/content.tsv")), StandardCharsets.UTF_8);
		Files.write(changed, edit.apply(data).getBytes(StandardCharsets.UTF_8));
		useServer(changed.toString());
	}

	/** Points the app at a port of this machine where no server listens. */
	public static void useNoServer() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("ixlania.server", "http://127.0.0.1:" + socket.getLocalPort());
		}
	}

	/** Runs the main looper until the app's background work (requests, pictures) is done. */
	public static void settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			// A little app time each round, so that layout passes run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			quiet = busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			if ((name.startsWith("AsyncTask") || name.startsWith("pool-"))
					&& t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** Moves the app's clock on. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity that `from` started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return start(expected, started(from, expected));
	}

	/** Starts an activity with that intent, as the system would, and waits for its requests. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		settle();
		return c.get();
	}

	/** The intent the activity started last, or a failure. */
	public static Intent started(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The row that the list's adapter makes for that position, as the list shows it. */
	public static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The list or grid inside the pull-to-refresh view of that id. */
	@SuppressWarnings("unchecked")
	public static <T extends AbsListView> T list(Activity a, int id) {
		return ((PullToRefreshBase<T>) a.findViewById(id)).getRefreshableView();
	}

	/** A row's title, in a list row or a grid cell. */
	public static String title(View row) {
		TextView t = (TextView) row.findViewById(R.id.channelTitle);
		return (t != null ? t : (TextView) row.findViewById(R.id.ItemText)).getText().toString();
	}

	/** Takes the network away: Wi-Fi and mobile both disconnected. */
	public static void goOffline() {
		network(false);
	}

	/** Gives the network back: Wi-Fi and mobile both connected. */
	public static void goOnline() {
		network(true);
	}

	private static void network(boolean connected) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo info = null;
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected,
					connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			cm.setNetworkInfo(type, info);
		}
		cm.setActiveNetworkInfo(connected ? info : null);
	}

	public static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks a button of the latest AlertDialog and runs what it posts. */
	public static void clickDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String dialogMessage() {
		return dialogMessage(ShadowDialog.getLatestDialog());
	}

	public static String dialogMessage(Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}
}
