/*
 * Robolectric tests of favourites against the local content server. They cover saving from a
 * channel list and from a search result, and listing and opening the saved items. They check that
 * favourites survive new screens and are deleted only after the positive dialog button. They also
 * check that findAllByWhere runs the caller's condition as written.
 */
package com.ixlania;

import static com.ixlania.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.ixlania.activity.ChannelListActivity;
import com.ixlania.activity.FavoriteActivity;
import com.ixlania.activity.R;
import com.ixlania.activity.SearchActivity;
import com.ixlania.activity.WebViewActivity;
import com.ixlania.model.FavChannelModel;
import com.ixlania.util.db.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 17: favourites saved on two screens are listed, opened, kept and deleted after 确定. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Test
	public void favouritesFromTwoScreensAreListedOpenedAndDeleted() throws Exception {
		startServer();
		// The controller is kept so that pause().resume() can make this same screen read the
		// favourites again.
		ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
		FavoriteActivity favourites = controller.get();
		ListView list = list(favourites, R.id.lvChannel);
		assertEquals("我的收藏", text(favourites.getWindow().getDecorView(), R.id.title));
		assertEquals(0, list.getAdapter().getCount());

		ChannelListActivity news = start(ChannelListActivity.class,
				new Intent().putExtra("channelType", "547").putExtra("from", 0));
		// row() builds the row through the list's adapter, so the click runs that adapter's own
		// star handler.
		row(list(news, R.id.lvChannel), 0).findViewById(R.id.channel_star).performClick();
		SearchActivity search = start(SearchActivity.class, new Intent().putExtra("searchContent", "法治"));
		row(list(search, R.id.channelList), 1).findViewById(R.id.channel_star).performClick();
		// Only the latest toast is read, so this checks the second save.
		assertEquals("添加收藏成功", toast());

		controller.pause().resume();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("新闻聚焦第1条", title(row(list, 0)));
		assertEquals("法治在线第2集", title(row(list, 1)));
		// Clicking the second favourite must start WebViewActivity with that item's address as the
		// url extra.
		row(list, 1).performClick();
		assertEquals("http://www.example/article/400202.html",
				started(favourites, WebViewActivity.class).getStringExtra("url"));

		// A fresh screen finds both rows too, so they are kept in the database and not only in the
		// first screen.
		FavoriteActivity reopened = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView again = list(reopened, R.id.lvChannel);
		assertEquals(2, again.getAdapter().getCount());
		row(again, 0).findViewById(R.id.channel_star).performClick();
		assertEquals("确定删除此条收藏记录？", dialogMessage());
		// The negative button keeps both rows; the positive one below deletes the first.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, again.getAdapter().getCount());
		row(again, 0).findViewById(R.id.channel_star).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, again.getAdapter().getCount());
		// Checked in the database itself, then again on a third new screen.
		assertEquals(1, FinalDb.create(reopened, "ordosDb", false).findAll(FavChannelModel.class).size());
		assertEquals(1, list(Robolectric.buildActivity(FavoriteActivity.class).setup().get(),
				R.id.lvChannel).getAdapter().getCount());
	}

	@Test
	public void findAllByWhereTakesTheCallersCondition() {
		// The caller escapes quotes itself: it's is written as 'it''s', and 'it' matches nothing.
		FinalDb db = FinalDb.create(org.robolectric.RuntimeEnvironment.getApplication(), "ordosDb", true);
		FavChannelModel quoted = new FavChannelModel();
		quoted.setArticle_id("it's");
		db.save(quoted);
		assertEquals(1, db.findAllByWhere(FavChannelModel.class, " article_id = 'it''s'").size());
		assertEquals(0, db.findAllByWhere(FavChannelModel.class, " article_id = 'it'").size());
		FavChannelModel stored = db.findAll(FavChannelModel.class).get(0);
		// The quote survives the round trip, and the id read back is what deleteById needs to
		// empty the table.
		assertEquals("it's", stored.getArticle_id());
		db.deleteById(FavChannelModel.class, stored.getId());
		assertTrue(db.findAll(FavChannelModel.class).isEmpty());
	}
}
