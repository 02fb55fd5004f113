/*
 * Tests pulling on the PullToRefreshBase lists and grids by sending real touch events, with drag
 * doing the gesture and settle letting the triggered load finish. A pull up loads more only once
 * the last item is selected, and a short page ends the paging with a toast. HomeTest also uses
 * drag.
 */
package com.ixlania;

import static com.ixlania.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixlania.activity.Channel3Activity;
import com.ixlania.activity.ChannelListActivity;
import com.ixlania.activity.PersonActivity;
import com.ixlania.activity.R;
import com.ixlania.activity.RankActivity;
import com.ixlania.activity.SubjectActivity;
import com.ixlania.util.list.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pulling, through real drags: down at the top reloads page 0, up at the end adds the next page. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	@Before
	public void server() throws Exception {
		startServer();
	}

	/** A drag of dy pixels (down when positive) on the view, then let go. */
	static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The drag starts 20 px inside the edge it moves away from: near the top for a pull down,
		// near the bottom for a pull up.
		float y = dy > 0 ? 20 : view.getHeight() - 20;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of a tenth of dy each, 10 ms apart; for dy = -200 starting at y they go to
		// y-20, y-40 and so on down to y-200.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		// Letting go at 120 ms ends the gesture, and settle then lets any request it started
		// complete.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
		settle();
	}

	/** The same drag twice: offline, where it only says so, then online. */
	static void dragOfflineThenOnline(View view, int dy) {
		goOffline();
		drag(view, dy);
		assertEquals("请先打开您的网络链接!", toast());
		goOnline();
		drag(view, dy);
	}

	@Test
	public void listPullsUpForTheNextPageAndDownForTheFirst() {
		ChannelListActivity news = start(ChannelListActivity.class,
				new Intent().putExtra("channelType", "547").putExtra("from", 0));
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) news.findViewById(R.id.lvChannel);
		ListView list = (ListView) pull.getRefreshableView();
		// Channel type 547 gives a first page of 8.
		assertEquals(8, list.getCount());

		// Without the last row selected the list is not at its end, so a pull up loads nothing.
		drag(pull, -200);
		assertEquals("not at the end yet", 8, list.getCount());
		list.setSelection(7);
		settle();
		// A 60 px drag is too short to trigger a load.
		drag(pull, -60);
		assertEquals("a short drag springs back", 8, list.getCount());
		// A full 200 px drag loads the next page, which holds only 2 items, making 10 in all.
		drag(pull, -200);
		assertEquals(10, list.getCount());
		assertEquals("新闻聚焦第10条", title(row(list, 9)));
		list.setSelection(9);
		settle();
		// The last page held fewer than 8, so no further request is made and a toast says so.
		drag(pull, -200);
		assertEquals("a partial last page is not asked for again", 10, list.getCount());
		assertEquals("已经最多了，没有更多信息了", toast());

		list.setSelection(0);
		settle();
		// A pull down at the top reloads page 0 alone, back to 8 rows.
		drag(pull, 200);
		assertEquals(8, list.getCount());
	}

	@Test
	public void rankPullsUpForThePageMissedOffline() {
		RankActivity rank = start(RankActivity.class, new Intent());
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) rank.findViewById(R.id.lvChannel1);
		ListView today = (ListView) pull.getRefreshableView();
		assertEquals(10, today.getCount());
		today.setSelection(9);
		settle();
		dragOfflineThenOnline(pull, -200);
		// The page missed offline is fetched once back online: 10 + 10 = 20.
		assertEquals(20, today.getCount());
	}

	@Test
	public void subjectGridsReloadOnAPullUp() {
		PersonActivity person = start(PersonActivity.class, new Intent());
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) person.findViewById(R.id.pull_refresh_grid);
		// A pull up on the person grid leaves its two subjects as they were.
		drag(pull, -200);
		assertEquals("the subjects are not added again", 2, pull.getRefreshableView().getCount());
		SubjectActivity subject = start(SubjectActivity.class, new Intent().putExtra("channel", "5961"));
		pull = (PullToRefreshBase<?>) subject.findViewById(R.id.pull_refresh_grid);
		drag(pull, -200);
		assertEquals(1, pull.getRefreshableView().getCount());
	}

	@Test
	public void gridPullsUpUntilThereIsNoMore() {
		Channel3Activity grid = start(Channel3Activity.class, new Intent().putExtra("channel", "5001"));
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) grid.findViewById(R.id.pull_refresh_grid);
		GridView cells = (GridView) pull.getRefreshableView();
		// Channel 5001 gives 9 cells first, then one more page of 1.
		assertEquals(9, cells.getCount());
		cells.setSelection(8);
		settle();
		dragOfflineThenOnline(pull, -200);
		assertEquals("the page missed offline comes next", 10, cells.getCount());
		cells.setSelection(9);
		settle();
		drag(pull, -200);
		assertEquals("已经最多了，没有更多信息了", toast());
		cells.setSelection(0);
		settle();
		// A pull down reloads page 0 alone, giving 9 cells again.
		drag(pull, 200);
		assertEquals(9, cells.getCount());
	}
}
