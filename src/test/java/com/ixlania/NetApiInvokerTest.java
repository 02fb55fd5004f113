/*
 * Calls each NetApiInvoker request against the local server with a delegate that stores whatever
 * its handlers receive in a map under a short key, then settles and inspects the map. Requests are
 * fired in one batch, so the assertions hold only after settle has let every answer come back. The
 * error test points the server address property at other places in turn and restores it in
 * finally, because later tests rely on it.
 */
package com.ixlania;

import static com.ixlania.AppTestSupport.*;
import static org.junit.Assert.*;

import com.ixlania.activity.ChannelInfoActivity;
import com.ixlania.http.NetApiCallbackDelegate;
import com.ixlania.http.NetApiInvoker;
import com.ixlania.model.ChannelModel;
import com.ixlania.model.LiveModel;
import com.ixlania.model.PicNewsModel;
import com.ixlania.model.VersionModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 25: each request reaches its handler with the server's data, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class NetApiInvokerTest {

	/**
	 * Filled by the delegate's handlers; the error key holds the last error id.
	 */
	private final Map<String, Object> results = new HashMap<String, Object>();
	private NetApiInvoker invoker;
	private NetApiCallbackDelegate delegate;

	@Before
	public void open() throws Exception {
		startServer();
		ChannelInfoActivity activity = Robolectric.buildActivity(ChannelInfoActivity.class).setup().get();
		invoker = NetApiInvoker.getGlobalInstance(activity);
		// Each handler only records its argument, so a missing key means that handler never ran.
		delegate = new NetApiCallbackDelegate(activity) {
			public void handleNetworkError(int errorId) { results.put("error", errorId); }
			public void onVersionHandler(VersionModel m) { results.put("version", m); }
			public void onSearchHandler(ChannelModel[] m) { results.put("search", m); }
			public void doIndexHandler(ChannelModel[] m) { results.put("index", m); }
			public void onChannelHandler(ChannelModel[] m) { results.put("channel", m); }
			public void onPicHandler(PicNewsModel[] m) { results.put("pic", m); }
			public void onSpeChannelHandler(ChannelModel[] m) { results.put("spe", m); }
			public void onTvChannelHandler(ChannelModel[] m) { results.put("tv", m); }
			public void onChanChannelHandler(ChannelModel[] m) { results.put("chan", m); }
			public void onSubjectHandler(ChannelModel[] m) { results.put("subject", m); }
			public void onTodayTopHandler(ChannelModel[] m) { results.put("today", m); }
			public void onWeedTopHandler(ChannelModel[] m) { results.put("week", m); }
			public void onMonthTopHandler(ChannelModel[] m) { results.put("month", m); }
			public void onLiveMenuHandler(LiveModel[] m) { results.put("live", m); }
		};
	}

	/**
	 * Handlers receive arrays of different model types, so the count goes through Object[].
	 */
	private int length(String key) {
		return ((Object[]) results.get(key)).length;
	}

	@Test
	public void eachRequestReachesItsHandler() {
		// All requests are queued before settle; since each writes its own key, the order in which
		// the answers arrive does not matter.
		invoker.getLastVersion(delegate);
		invoker.getSearchList(delegate, "1", "9", "16", "集", false);
		invoker.getIndexList(delegate, "0", "3", "788", "3", false);
		invoker.getChannelList(delegate, "1", "9", "16", "547");
		invoker.getPic(delegate);
		invoker.getSpeChannel(delegate);
		invoker.getTvChannel(delegate, false);
		invoker.getChanChannel(delegate, false, "tv");
		invoker.getSubject(delegate, false, "596");
		invoker.getTodayTop(delegate, false, "0", "10");
		invoker.getWeekTop(delegate, false, "0", "10");
		invoker.getMonthTop(delegate, false, "0", "10");
		invoker.getLiveMenu(delegate, false);
		invoker.addLiveTVCount(delegate, "v9");
		invoker.divLiveTVCount(delegate, "v9");
		settle();
		assertEquals("1.0", ((VersionModel) results.get("version")).getVersion());
		// The search for 集 gives 8 items, the first being 百姓话题第9集.
		assertEquals(8, length("search"));
		assertEquals("百姓话题第9集", ((ChannelModel[]) results.get("search"))[0].getTitle());
		assertEquals(3, length("index"));
		assertEquals("788", ((ChannelModel[]) results.get("index"))[0].getChannel_id());
		assertEquals(2, length("channel"));
		assertEquals("http://video.example/files/2026-12/54710.flv", ((ChannelModel[]) results.get("channel"))[1].getUrl());
		assertEquals(5, length("pic"));
		assertEquals("精品栏目", ((ChannelModel[]) results.get("spe"))[0].getPageCate());
		assertEquals(2, length("tv"));
		assertEquals(2, length("chan"));
		assertEquals(2, length("subject"));
		// The list for a longer period is expected to be at least as long as the list for a
		// shorter one.
		assertTrue(length("today") <= length("week") && length("week") <= length("month"));
		assertEquals(8, length("live"));
		assertFalse(results.containsKey("error"));
	}

	@Test
	public void errorAnswersUnknownBodiesAndFailuresReachTheDelegate() {
		// An empty keyword brings a 400 answer to handleNetworkError, and the search handler is
		// not called.
		invoker.getSearchList(delegate, "0", "1", "8", "", false);
		settle();
		assertEquals(400, results.get("error"));
		assertNull(results.get("search"));

		String server = System.getProperty("ixlania.server");
		try {
			// The picture path answers with a body the invoker can't read, which is reported as
			// error 99.
			System.setProperty("ixlania.server", server + "/img");
			invoker.getTvChannel(delegate, false);
			settle();
			assertEquals(99, results.get("error"));

			results.clear();
			// Nothing listens on port 1: the handler then gets null and no error is reported.
			System.setProperty("ixlania.server", "http://127.0.0.1:1");
			invoker.getTvChannel(delegate, false);
			settle();
			assertTrue(results.containsKey("tv"));
			assertNull(results.get("tv"));
			assertFalse(results.containsKey("error"));
		} finally {
			System.setProperty("ixlania.server", server);
		}
	}
}
