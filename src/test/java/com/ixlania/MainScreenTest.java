/*
 * Walks the app from WelcomeActivity into the tabbed IxlaNiaActivity and checks the tabs, Back,
 * the options menu, the update check and the About dialog. main() carries each test through both
 * timed splashes by advancing the clock, so its timing checks guard every test that uses it. Each
 * test runs against the local server started before it, and the update check changes the server's
 * version line to reach the other branch.
 */
package com.ixlania;

import static com.ixlania.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlania.activity.IndexActivity;
import com.ixlania.activity.IxlaNiaActivity;
import com.ixlania.activity.LiveActivity;
import com.ixlania.activity.MoreActivity;
import com.ixlania.activity.R;
import com.ixlania.activity.WelcomeActivity;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 6: start, tabs, Back, the options menu, the update check and About. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void server() throws Exception {
		startServer();
	}

	private IxlaNiaActivity main() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Welcome waits 2000 ms: nothing has started at 1900 ms, and at 2000 ms it finishes and
		// hands over to IxlaNiaActivity, whose own splash then lasts 3000 ms before the tabs
		// appear.
		advance(1900);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		advance(100);
		assertTrue(welcome.isFinishing());
		IxlaNiaActivity main = follow(welcome, IxlaNiaActivity.class);
		advance(3000);
		settle();
		return main;
	}

	@Test
	public void startShowsTheFiveTabsAfterBothSplashes() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		advance(2000);
		IxlaNiaActivity main = follow(welcome, IxlaNiaActivity.class);
		// Right after the hand-over, the second splash covers the screen and the tab host is
		// hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.spleah).getVisibility());
		assertEquals(View.GONE, main.getTabHost().getVisibility());
		advance(3000);
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.spleah).getVisibility());
		TabHost tab = main.getTabHost();
		assertEquals(View.VISIBLE, tab.getVisibility());
		assertEquals(5, tab.getTabWidget().getTabCount());
		assertEquals("首页", tab.getCurrentTabTag());
		// The first tab's activity is hosted through LocalActivityManager, so its list is looked
		// up on that activity, not on the main window.
		Activity index = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(index instanceof IndexActivity);
		ListView list = list(index, R.id.channelList);
		assertEquals("新闻聚焦", text(row(list, 0), R.id.channellist_name_tag));
	}

	@Test
	public void radioButtonsSwitchTabs() {
		// Checking a radio button is enough to switch the tab host.
		IxlaNiaActivity main = main();
		((RadioButton) main.findViewById(R.id.liveBtn)).setChecked(true);
		assertEquals("直播", main.getTabHost().getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LiveActivity);
		((RadioButton) main.findViewById(R.id.moreBtn)).setChecked(true);
		assertEquals("更多", main.getTabHost().getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.indexBtn)).setChecked(true);
		assertEquals("首页", main.getTabHost().getCurrentTabTag());
	}

	/**
	 * The removal warnings come from the SecurityManager calls, which the JDK has marked for
	 * removal.
	 */
	@Test
	@SuppressWarnings("removal")
	public void backAsksBeforeExiting() {
		IxlaNiaActivity main = main();
		// Back opens a confirm dialog; the negative button only closes it and keeps the activity
		// running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出吗？", dialogMessage());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The real exit is turned into a SecurityException, so the JVM running the tests survives
		// and the exit status can be checked.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so the previous manager can be put back in
			// finally.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			clickDialog(DialogInterface.BUTTON_POSITIVE);
			fail("确定 did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void optionsMenuOffersUpdateAboutExit() {
		IxlaNiaActivity main = main();
		// The menu is built into a RoboMenu so its three entries can be counted and their titles
		// read.
		RoboMenu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals(3, menu.size());
		assertEquals("检查更新", menu.findItem(R.id.menu_update).getTitle());
		assertEquals("关于", menu.findItem(R.id.menu_about).getTitle());
		assertEquals("退出", menu.findItem(R.id.menu_exit).getTitle());
	}

	@Test
	public void updateCheckComparesTheServersVersion() throws Exception {
		IxlaNiaActivity main = main();
		// The server's version equals the app's own 1.0, so the update check reports nothing
		// newer.
		shadowOf((Activity) main).clickMenuItem(R.id.menu_update);
		settle();
		assertEquals("已经是最新版本！", dialogMessage());

		// Raising the server's version to 2.0 makes MoreActivity's update button offer a download.
		useChangedServer(data -> data.replace("version\t1.0\t", "version\t2.0\t"));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_update).performClick();
		settle();
		assertEquals("程序有新版本，是否下载更新？", dialogMessage());
		// Accepting opens the APK address in a viewer and finishes the screen.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/download/ixlania.apk"));
		assertTrue(more.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() {
		IxlaNiaActivity main = main();
		shadowOf((Activity) main).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// The About dialog shows the app's version name after its label.
		assertEquals("软件版本:1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		about.findViewById(R.id.about_btn).performClick();
		assertFalse(about.isShowing());

		main.finish();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_about).performClick();
		// The About opened from the More screen must be attached to that screen, which is checked
		// through the dialog's base context.
		assertSame("About belongs to the screen that shows it", more,
				((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}
}
