/*
 * Runs each screen of the app in Robolectric against a local HTTP server that serves
 * stubs/server/content.tsv, reached through the "ixlania.server" property. The helpers start or
 * follow each activity and then settle the main looper until the background requests finish.
 * Assertions read rows built by the lists' adapters and the intents the screens start. Because
 * getNextStartedActivity consumes the intent it returns, a test that opens several screens checks
 * each started intent in the order the clicks produced them.
 */
package com.ixlania;

import static com.ixlania.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.ixlania.activity.Channel2Activity;
import com.ixlania.activity.Channel3Activity;
import com.ixlania.activity.ChannelActivity;
import com.ixlania.activity.ChannelInfoActivity;
import com.ixlania.activity.ChannelListActivity;
import com.ixlania.activity.ContactUsActivity;
import com.ixlania.activity.LiveActivity;
import com.ixlania.activity.PersonActivity;
import com.ixlania.activity.PlayerActivity;
import com.ixlania.activity.R;
import com.ixlania.activity.RankActivity;
import com.ixlania.activity.SearchActivity;
import com.ixlania.activity.SubjectActivity;
import com.ixlania.activity.WebViewActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 10 to 16, 18, 19, 21 and 22: the other screens against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Runs before every test; startServer reuses the server already started for content.tsv, so
	 * all tests share one server and its state.
	 */
	@Before
	public void server() throws Exception {
		startServer();
	}

	@Test
	public void searchListsMatchesAndSearchesAgain() {
		SearchActivity search = start(SearchActivity.class,
				new Intent().putExtra("searchContent", "法治"));
		ListView list = list(search, R.id.channelList);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("法治在线第1集", title(row(list, 0)));
		// Scrolling to the last row of the first page puts the list at its end, so the following
		// upward drag asks for the next page.
		list.setSelection(7);
		settle();
		// The drag fails while offline and is repeated online; the count rising from 8 to 10 shows
		// the page that failed is fetched again rather than skipped.
		PullToRefreshTest.dragOfflineThenOnline(search.findViewById(R.id.channelList), -200);
		assertEquals("the page missed offline comes next", 10, list.getAdapter().getCount());

		// A click on the row view itself and a list item click are handled by different listeners:
		// the first opens WebViewActivity, the second an ACTION_VIEW intent for the article page.
		row(list, 0).performClick();
		assertEquals("法治在线第1集", started(search, WebViewActivity.class).getStringExtra("title"));
		list.performItemClick(row(list, 0), 0, 0);
		Intent view = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.example/article/400201.html"), view.getData());
		assertEquals("text/html", view.getType());

		((EditText) search.findViewById(R.id.search_content)).setText("");
		search.findViewById(R.id.search_btn).performClick();
		// An empty keyword is turned away with a toast before any request is sent.
		assertEquals("搜索关键字不能为空！", toast());
		((EditText) search.findViewById(R.id.search_content)).setText("没有这个节目");
		search.findViewById(R.id.search_btn).performClick();
		settle();
		// A keyword the server has no matches for leaves the list empty and shows the empty-view
		// text.
		assertEquals("暂无数据!", text(search.getWindow().getDecorView(), R.id.channelEmptyTextView));
	}

	@Test
	public void liveFillsTheScheduleAndCountsViewers() throws Exception {
		ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
		LiveActivity live = controller.get();
		settle();
		ListView list = list(live, R.id.liveListView);
		assertEquals(8, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("蒙语广播", title(first));
		assertTrue(text(first, R.id.channelDescription).matches("正在播出：.+"));
		assertTrue(text(first, R.id.channeldate).matches("即将播出：.+"));

		list.performItemClick(row(list, 0), 0, 0);
		Intent play = started(live, PlayerActivity.class);
		assertEquals("http://stream.example:1935/live/a1/playlist.m3u8", play.getStringExtra("path"));
		settle();
		// Opening the player adds one viewer to stream a1 on the server.
		assertEquals(1, viewers("a1"));
		// Pausing and resuming the live screen takes the viewer back off, so the count returns to
		// 0.
		controller.pause().resume();
		settle();
		assertEquals(0, viewers("a1"));
	}

	/** The stand-in's viewer count of that stream, read by a second client's add and div. */
	private static int viewers(String key) throws Exception {
		// Adding first and then removing leaves the server's count unchanged. The reading includes
		// this call's own add, hence the minus 1: if the app added one viewer, "count":"2" gives
		// 1.
		String added = count("addLiveTVCount", key);
		count("divLiveTVCount", key);
		// If the body has no "count":"N", replaceAll leaves the text unchanged and parseInt
		// throws, failing the test.
		return Integer.parseInt(added.replaceAll(".*\"count\":\"(\\d+)\".*", "$1")) - 1;
	}

	private static String count(String method, String key) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixlania.server")
				+ "/android/business.do?method=" + method).openConnection();
		// setDoOutput makes HttpURLConnection send a POST, with the form field key as its body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("key=" + key).getBytes(StandardCharsets.UTF_8));
		}
		// The whole response body is read as UTF-8, so viewers can pull the count out of the JSON
		// text.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void playerPlaysThePath() {
		PlayerActivity player = start(PlayerActivity.class,
				new Intent().putExtra("path", "http://stream.example:1935/live/v1/playlist.m3u8"));
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vv));
		assertEquals("http://stream.example:1935/live/v1/playlist.m3u8", video.getVideoPath());
		// ShadowVideoView records the path it was given and whether start() was called, with no
		// real playback.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void channelTabOpensCategoriesAndTheirChannels() {
		ChannelActivity channels = start(ChannelActivity.class, new Intent());
		ListView list = list(channels, R.id.lvChannel);
		assertEquals(2, list.getAdapter().getCount());
		row(list, 0).performClick();
		// follow consumes the intent from the first category's click, so the later click on the
		// second category is read separately.
		Channel2Activity tv = follow(channels, Channel2Activity.class);
		ListView tvList = list(tv, R.id.lvChannel);
		assertEquals(2, tvList.getAdapter().getCount());
		assertEquals("新闻联播", title(row(tvList, 0)));
		row(tvList, 0).performClick();
		// A TV channel opens its programme grid, while a radio channel (below) opens a programme
		// list by type and id.
		assertEquals("5001", started(tv, Channel3Activity.class).getStringExtra("channel"));

		row(list, 1).performClick();
		Channel2Activity radio = follow(channels, Channel2Activity.class);
		row(list(radio, R.id.lvChannel), 0).performClick();
		Intent lists = started(radio, ChannelListActivity.class);
		assertEquals("399", lists.getStringExtra("channelType"));
		assertEquals("5011", lists.getStringExtra("id"));
	}

	@Test
	public void channel3ShowsAGridOfProgrammes() {
		Channel3Activity grid = start(Channel3Activity.class,
				new Intent().putExtra("channel", "5001").putExtra("title", "新闻联播"));
		// list unwraps the pull-to-refresh view, here into a GridView, via the same helper used
		// for lists.
		GridView cells = list(grid, R.id.pull_refresh_grid);
		assertEquals(9, cells.getAdapter().getCount());
		assertEquals("新闻联播第1期", title(row(cells, 0)));
		// Clicks go to children of the cell because the cell layout and its star carry their own
		// listeners.
		row(cells, 0).findViewById(R.id.ItemLayout).performClick();
		assertEquals("http://www.example/article/500101.html",
				started(grid, WebViewActivity.class).getStringExtra("url"));
		row(cells, 0).findViewById(R.id.channel_star).performClick();
		// The star adds the programme to the favourites and confirms with a toast.
		assertEquals("添加收藏成功", toast());
	}

	@Test
	public void subjectsOpenListsOrTheirChildren() {
		PersonActivity person = start(PersonActivity.class, new Intent());
		GridView cells = list(person, R.id.pull_refresh_grid);
		assertEquals("民生专题", title(row(cells, 0)));
		assertEquals("两会专题", title(row(cells, 1)));
		// A subject with no children opens its programme list, while a subject with children opens
		// SubjectActivity.
		row(cells, 0).findViewById(R.id.ItemLayout).performClick();
		assertEquals("5962", started(person, ChannelListActivity.class).getStringExtra("id"));
		row(cells, 1).findViewById(R.id.ItemLayout).performClick();
		SubjectActivity subject = follow(person, SubjectActivity.class);
		GridView children = list(subject, R.id.pull_refresh_grid);
		assertEquals(1, children.getAdapter().getCount());
		assertEquals("两会报道", title(row(children, 0)));
	}

	@Test
	public void channelListShowsATypesProgrammes() {
		ChannelListActivity news = start(ChannelListActivity.class,
				new Intent().putExtra("channelType", "547").putExtra("from", 0));
		// The title comes from the server's name for type 547, not from an intent extra.
		assertEquals("新闻聚焦", text(news.getWindow().getDecorView(), R.id.title));
		ListView list = list(news, R.id.lvChannel);
		assertEquals(8, list.getAdapter().getCount());
		row(list, 3).performClick();
		assertEquals("新闻聚焦第4条", started(news, WebViewActivity.class).getStringExtra("title"));

		ChannelListActivity empty = start(ChannelListActivity.class,
				new Intent().putExtra("channelType", "398").putExtra("from", 0));
		assertEquals("热点专题", text(empty.getWindow().getDecorView(), R.id.title));
		// Type 398 has no programmes, so the first load already reports that there are no more.
		assertEquals("已经最多了，没有更多信息了", toast());
	}

	@Test
	public void rankShowsTodayWeekAndMonth() {
		RankActivity rank = start(RankActivity.class, new Intent());
		ListView today = list(rank, R.id.lvChannel1);
		ListView month = list(rank, R.id.lvChannel3);
		assertTrue(today.getAdapter().getCount() > 0);
		assertEquals(10, month.getAdapter().getCount());
		// The week's ranking is expected to hold at least as many rows as today's.
		assertTrue(list(rank, R.id.lvChannel2).getAdapter().getCount() >= today.getAdapter().getCount());
		// The three toggles work as one group: checking the month button unchecks the others and
		// shows only its list.
		rank.findViewById(R.id.rank_btn_3).performClick();
		assertTrue(((ToggleButton) rank.findViewById(R.id.rank_btn_3)).isChecked());
		assertFalse(((ToggleButton) rank.findViewById(R.id.rank_btn_1)).isChecked());
		assertEquals(View.VISIBLE, rank.findViewById(R.id.lvChannel3).getVisibility());
		assertEquals(View.GONE, rank.findViewById(R.id.lvChannel1).getVisibility());
		row(month, 0).performClick();
		started(rank, WebViewActivity.class);
		row(month, 0).findViewById(R.id.channel_star).performClick();
		assertEquals("添加收藏成功", toast());
	}

	@Test
	public void contactStartsMailOrSaysItCannot() {
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		contact.findViewById(R.id.contact_mail).performClick();
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:contact@mail.example", mail.getDataString());

		// From here Robolectric throws ActivityNotFoundException for intents that no activity
		// resolves, so the same click must now end in the app's failure toast.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
		contact.findViewById(R.id.contact_mail).performClick();
		assertEquals("发送失败,未设置过邮箱帐号", toast());
	}

	@Test
	public void webViewShowsThePageUnderItsTitle() {
		WebViewActivity web = start(WebViewActivity.class, new Intent()
				.putExtra("url", "http://www.example/article/1.html").putExtra("title", "标题"));
		assertEquals("标题", text(web.getWindow().getDecorView(), R.id.title));
		// The WebView shadow records the last loaded URL without fetching the page.
		assertEquals("http://www.example/article/1.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void channelInfoShowsItsExtras() {
		ChannelInfoActivity info = start(ChannelInfoActivity.class,
				new Intent().putExtra("title", "频道").putExtra("info", "介绍"));
		assertEquals("频道", text(info.getWindow().getDecorView(), R.id.channel_title));
		assertEquals("介绍", text(info.getWindow().getDecorView(), R.id.channel_info));
	}
}
