/*
 * Exercises the home tab (IndexActivity) and the More screen's cache line against the local test
 * server, driving views by clicks and pull drags and reading the outcome from view text, toasts
 * and the intents the activity starts. Each test begins with open(), which starts the server,
 * builds IndexActivity and settles its loads so the carousel and channel list are filled. Tests
 * that need a different answer change the server first, through useChangedServer, useNoServer or
 * going offline, and then build a fresh IndexActivity with start().
 */
package com.ixlania;

import static com.ixlania.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixlania.activity.ChannelListActivity;
import com.ixlania.activity.IndexActivity;
import com.ixlania.activity.MoreActivity;
import com.ixlania.activity.R;
import com.ixlania.activity.SearchActivity;
import com.ixlania.activity.WebViewActivity;
import com.ixlania.util.list.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8, 9, 20 and 23: the home tab's carousel, list, search box and pictures, and the cache. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Kept so the carousel test can pause and restart the same activity.
	 */
	private ActivityController<IndexActivity> controller;
	private IndexActivity index;
	private ListView list;

	@Before
	public void open() throws Exception {
		startServer();
		controller = Robolectric.buildActivity(IndexActivity.class).setup();
		index = controller.get();
		// settle lets the picture and list requests finish before the list view is looked up.
		settle();
		list = list(index, R.id.channelList);
	}

	@Test
	public void carouselShowsPictureNewsAndMovesOn() throws InterruptedException {
		ViewPager pager = (ViewPager) index.findViewById(R.id.vp);
		// Five picture-news items from the server give five pages.
		assertEquals(5, pager.getAdapter().getCount());
		ImageView first = (ImageView) pager.getChildAt(0);
		// The 120-pixel width shows the server's picture has been loaded into the first page.
		assertEquals(120, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

		// A new start, now that the pictures are in, counts from there: it moves on 1 s after
		// the start, then every 5 s.
		controller.pause().stop().start().resume();
		int before = pager.getCurrentItem();
		Thread.sleep(1500);
		settle();
		// Example: if page 4 was current, the next move wraps to page 0 and the title reads 图片新闻1,
		// since titles count from 1.
		assertEquals((before + 1) % 5, pager.getCurrentItem());
		assertEquals("图片新闻" + ((before + 1) % 5 + 1), text(index.getWindow().getDecorView(), R.id.tv_title));

		// Clicking a page opens its news address in WebViewActivity, with the title passed along.
		first.performClick();
		Intent page = started(index, WebViewActivity.class);
		assertEquals("http://www.example/news/1.html", page.getStringExtra("url"));
		assertTrue(page.getStringExtra("title").startsWith("图片新闻"));
	}

	@Test
	public void offlineCarouselKeepsThePlaceholder() {
		goOffline();
		IndexActivity offline = start(IndexActivity.class, new Intent());
		// Offline, the carousel keeps its single built-in page and title, and a toast asks for a
		// network.
		assertEquals("演示频道", text(offline.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(1, ((ViewPager) offline.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals("请先打开您的网络链接!", toast());
	}

	@Test
	public void listHasThreeSectionsThatOpenTheirScreens() {
		// 21 rows: the 新闻聚焦 header plus 8 items (rows 0 to 8), the 精品栏目 header plus 2 items (9 to
		// 11), and the 精彩推荐 header plus 8 items (12 to 20).
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("新闻聚焦", text(row(list, 0), R.id.channellist_name_tag));
		assertEquals("精品栏目", text(row(list, 9), R.id.channellist_name_tag));
		// The featured header hides its more link, while the recommended header at row 12 keeps
		// one.
		assertEquals(View.GONE, row(list, 9).findViewById(R.id.channellist_more).getVisibility());
		assertEquals("精彩推荐", text(row(list, 12), R.id.channellist_name_tag));
		assertEquals("新闻聚焦第1条", text(row(list, 1), R.id.channelTitle));
		assertEquals("百姓身边事", text(row(list, 10), R.id.channelDescription));

		row(list, 1).performClick();
		Intent page = started(index, WebViewActivity.class);
		assertEquals("http://www.example/article/54701.html", page.getStringExtra("url"));
		assertEquals("新闻聚焦第1条", page.getStringExtra("title"));

		// A featured row opens a channel list of type 399 for its own channel id instead of a web
		// page.
		row(list, 10).performClick();
		Intent featured = started(index, ChannelListActivity.class);
		assertEquals("399", featured.getStringExtra("channelType"));
		assertEquals("4001", featured.getStringExtra("id"));

		// The more link opens the full list for that section's type, 788.
		row(list, 12).findViewById(R.id.channellist_more).performClick();
		assertEquals("788", started(index, ChannelListActivity.class).getStringExtra("channelType"));
	}

	@Test
	public void pullReloadsAfterAnOfflinePull() throws Exception {
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) index.findViewById(R.id.channelList);
		// An offline pull only toasts and closes its header; the server is then changed so the
		// online pull can be seen to reload.
		goOffline();
		PullToRefreshTest.drag(pull, 200);
		assertEquals("请先打开您的网络链接!", toast());
		assertEquals("the header closes", 0, pull.getChildAt(0).getLayoutParams().height);
		goOnline();
		// The changed first title shows that the second pull fetched fresh rows rather than
		// keeping the old ones.
		useChangedServer(data -> data.replace("新闻聚焦第1条\t", "新闻聚焦更新\t"));
		PullToRefreshTest.drag(pull, 200);
		assertEquals("新闻聚焦更新", text(row(list, 1), R.id.channelTitle));
	}

	@Test
	public void listGoesOnWithoutFeaturedChannels() throws Exception {
		// Removing both featured channel lines (4001 and 4002 of type 399) drops that section's
		// header and its two rows.
		useChangedServer(data -> data.replaceAll("channel\t400[12]\t399\t[^\n]*\n", ""));
		IndexActivity home = start(IndexActivity.class, new Intent());
		ListView rows = list(home, R.id.channelList);
		// 21 minus 3 leaves 18, and the recommended header moves up from row 12 to row 9.
		assertEquals(18, rows.getAdapter().getCount());
		assertEquals("精彩推荐", text(row(rows, 9), R.id.channellist_name_tag));
	}

	@Test
	public void failingServerIsAskedOnceMoreThenAPullLoads() throws Exception {
		useNoServer();
		int toasts = ShadowToast.shownToastCount();
		IndexActivity home = start(IndexActivity.class, new Intent());
		assertEquals("pictures once, the list twice", 3, ShadowToast.shownToastCount() - toasts);
		ListView rows = list(home, R.id.channelList);
		// Both list attempts fail and leave the list empty; a later pull, with the server back,
		// fills all 21 rows.
		assertEquals(0, rows.getAdapter().getCount());
		startServer();
		PullToRefreshTest.drag((PullToRefreshBase<?>) home.findViewById(R.id.channelList), 200);
		assertEquals(21, rows.getAdapter().getCount());
	}

	@Test
	public void starSavesAFavouriteOnce() {
		// The same row is starred twice: the first click adds a favourite, the second finds it
		// already saved and says so.
		row(list, 2).findViewById(R.id.channel_star).performClick();
		assertEquals("添加收藏成功", toast());
		row(list, 2).findViewById(R.id.channel_star).performClick();
		assertEquals("该节目已经加入收藏了", toast());
	}

	@Test
	public void searchBoxOpensSearchWithTheKeyword() {
		// An empty keyword only toasts and starts no activity.
		index.findViewById(R.id.search_btn).performClick();
		assertEquals("搜索关键字不能为空！", toast());
		assertNull(shadowOf(index).getNextStartedActivity());

		((EditText) index.findViewById(R.id.search_content)).setText("法治");
		index.findViewById(R.id.search_btn).performClick();
		assertEquals("法治", started(index, SearchActivity.class).getStringExtra("searchContent"));
	}

	@Test
	public void rowPicturesComeFromTheirAddresses() {
		ImageView picture = (ImageView) row(list, 1).findViewById(R.id.channelImage);
		// The picture is in place only after settling, so the check waits until then.
		settle();
		assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals(ImageView.ScaleType.FIT_CENTER, picture.getScaleType());
	}

	@Test
	public void cacheSizeShowsAndClears() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		String shown = text(more.getWindow().getDecorView(), R.id.more_tv_memory);
		// Before clearing, the size must be non-zero and below 1 MB: from 0.01M to 0.09M, or from
		// 0.1M to 0.99M.
		assertTrue(shown, shown.matches("清除缓存        0\\.0[1-9]M|清除缓存        0\\.[1-9]\\d?M"));
		more.findViewById(R.id.more_memory).performClick();
		// Clearing resets the figure to 0.0M and confirms with a toast.
		assertEquals("清除缓存        0.0M", text(more.getWindow().getDecorView(), R.id.more_tv_memory));
		assertEquals("清除成功", toast());
	}
}
