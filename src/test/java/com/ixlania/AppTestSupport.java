package com.ixlania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ContentServer;

/**
 * Test helpers: the content server stand-in on 127.0.0.1, and waiting for the app's requests.
 */
public final class AppTestSupport {

	private static HttpServer server;

	private AppTestSupport() {
	}

	/** Starts the stand-in once, with stubs/server/content.tsv, and points the app at it. */
	public static synchronized void startServer() throws Exception {
		if (server == null) {
			server = ContentServer.start(0, Paths.get("stubs/server/content.tsv"));
		}
		System.setProperty("ixlania.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Runs the main looper until the app's background work (requests, pictures) is done. */
	public static void settle() {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end && busy());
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
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
		settle();
		return c.get();
	}
}
