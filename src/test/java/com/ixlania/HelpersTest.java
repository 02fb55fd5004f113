/*
 * Drives DialogManager, PackageData and Commons directly under Robolectric, building a real
 * activity only to act as the Context or dialog owner. Dialog checks go through the shadows:
 * titles through shadowOf, messages through AppTestSupport.dialogMessage, and button clicks
 * followed by idling the main looper so the queued listener calls run before the recorded values
 * are compared. The Commons test starts the local test server and fakes the activity manager's
 * memory answers before turning the network off, so its steps depend on that order.
 */
package com.ixlania;

import static com.ixlania.AppTestSupport.dialogMessage;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.ixlania.activity.ChannelInfoActivity;
import com.ixlania.activity.MoreActivity;
import com.ixlania.model.ChannelModel;
import com.ixlania.model.LiveModel;
import com.ixlania.model.PackageData;
import com.ixlania.util.Commons;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 24 and 26: DialogManager's dialogs, PackageData's rows and Commons' helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void dialogManagerShowsItsDialogs() {
		// ChannelInfoActivity is built only for the DialogManager it hands out.
		ChannelInfoActivity activity = Robolectric.buildActivity(ChannelInfoActivity.class).setup().get();
		DialogManager dm = activity.getDialogManager();

		Dialog progress = dm.showProgressDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		dm.dismissProgressDialog();
		assertFalse(progress.isShowing());

		// Information and warning dialogs are told apart by their titles, while the error dialog
		// shows the given text as its message.
		assertEquals("信息", shadowOf(dm.showInformationDialog("i")).getTitle());
		assertEquals("警告", shadowOf(dm.showWarningDialog("w")).getTitle());
		assertEquals("e", dialogMessage(dm.showErrorDialog("e")));
		// showExceptionDialog picks its message from the exception: a 404 answer, a 500 answer, a
		// connect timeout, a refused connection and any other exception each get their own text.
		assertEquals("服务不存在", dialogMessage(dm.showExceptionDialog(new HttpResponseException(404, "x"))));
		assertEquals("服务异常", dialogMessage(dm.showExceptionDialog(new HttpResponseException(500, "x"))));
		assertEquals("连接超时，请稍后再试", dialogMessage(dm.showExceptionDialog(new ConnectTimeoutException())));
		assertEquals("网络不可用，请检查网络连接", dialogMessage(dm.showExceptionDialog(new ConnectException())));
		assertEquals("未知错误", dialogMessage(dm.showExceptionDialog(new IllegalStateException())));

		// Each listener call appends its which argument, so the list shows both the order of the
		// three dialogs' clicks and which button or item fired.
		final List<Integer> clicks = new ArrayList<Integer>();
		DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				clicks.add(which);
			}
		};
		AlertDialog confirm = (AlertDialog) dm.showConfirmDialog("c", record);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's click reaches the listener through the main looper, so the looper must be
		// idled before the listener has run.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog exit = (AlertDialog) dm.showExitDialog("x", record);
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		dm.showSingleChoiceDialog("s", new String[] { "a", "b" }, 1, record);
		// The return value is ignored; the latest dialog is fetched instead and its item 0
		// clicked, which reaches the listener with which equal to 0 rather than the preselected 1.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, 0), clicks);

		final List<String> accepted = new ArrayList<String>();
		// onValidate decides whether a click may close the dialog; here it accepts only non-empty
		// text, so onClick should run only on the second click.
		AlertDialog input = (AlertDialog) dm.showInputDialog("名称", "", new InputDialogHandler.OnClickListener() {
			public boolean onValidate(DialogInterface d, EditText text, int which) {
				return text.getText().length() > 0;
			}

			public void onClick(DialogInterface d, EditText text, int which) {
				accepted.add(text.getText().toString());
			}
		});
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue("an empty name is refused and the dialog stays", input.isShowing());
		((EditText) shadowOf(input).getView()).setText("ok");
		// With text present, validation passes, onClick records the text and the dialog closes.
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(List.of("ok"), accepted);
		assertFalse(input.isShowing());
	}

	@Test
	public void packageDataTurnsModelsIntoRows() {
		// featured carries a page category and both a name and a title, while programme has
		// neither a category nor a name.
		ChannelInfoActivity context = Robolectric.buildActivity(ChannelInfoActivity.class).setup().get();
		ChannelModel featured = new ChannelModel();
		featured.setPageCate("精品栏目");
		featured.setName("栏目名");
		featured.setTitle("标题");
		featured.setChannel_id("4001");
		ChannelModel programme = new ChannelModel();
		programme.setTitle("节目");
		programme.setChannel_id("547");
		programme.setDescription("简介");
		List<Map<String, Object>> rows = PackageData.ForChannel.getData(context,
				new ChannelModel[] { featured, programme });
		// For the featured row the TITLE key holds the name, not the title, while the plain row
		// falls back to its title.
		assertEquals("栏目名", rows.get(0).get(PackageData.ForChannel.TITLE));
		assertEquals("节目", rows.get(1).get(PackageData.ForChannel.TITLE));
		// DESCRIPTION gets eight leading spaces before the text, as the expected value shows.
		assertEquals("        简介", rows.get(1).get(PackageData.ForChannel.DESCRIPTION));
		// The plain row still gets a Bitmap although no picture address was set on the model.
		assertTrue(rows.get(1).get(PackageData.ForChannel.IMAGE) instanceof Bitmap);
		assertEquals(List.of("4001", "547"), List.of(rows.get(0).get(PackageData.ForChannel.CHANNEL_ID),
				rows.get(1).get(PackageData.ForChannel.CHANNEL_ID)));
		// A null array gives an empty list rather than an exception.
		assertTrue(PackageData.ForChannel.getData(context, null).isEmpty());

		LiveModel live = new LiveModel();
		live.setTitle("直播");
		Map<String, Object> row = PackageData.ForLive.getData(context, new LiveModel[] { live }).get(0);
		assertEquals("直播", row.get(PackageData.ForLive.TITLE));
		// A live row with no picture set leaves IMAGE null, unlike the channel rows.
		assertNull(row.get(PackageData.ForLive.IMAGE));
	}

	@Test
	public void commonsHelpers() throws Exception {
		// The pipe-separated record yields its eighth field, then the seventh, a slash and the
		// fifth, joined into one address.
		assertEquals("http://fileweb.broadcaster.example/files/2013-01/15fecdc7pdx7flmj.flv", Commons.formatUrl(
				"n2k|百姓|sud|172|15fecdc7pdx7flmj.flv|x.jpg|files/2013-01|http://fileweb.broadcaster.example/|"));
		// An empty record gives an empty string rather than an exception.
		assertEquals("", Commons.formatUrl(""));
		Commons.main(new String[0]);
		// Mode 0 steps back one year and mode 1 back two months, each landing on the first of the
		// month; mode 2 steps back two days and here crosses into the previous year.
		assertEquals("2025-03-01", Commons.subDate("2026-03-15", 0, 1));
		assertEquals("2026-01-01", Commons.subDate("2026-03-15", 1, 2));
		assertEquals("2025-12-31", Commons.subDate("2026-01-02", 2, 2));
		// obj2String trims text, turns null into an empty string and prints other objects through
		// their text form.
		assertEquals("x", Commons.obj2String(" x "));
		assertEquals("", Commons.obj2String(null));
		assertEquals("7", Commons.obj2String(7));
		assertEquals("", Commons.changeNull(null));
		// With the boolean set, an empty value gives way to the trimmed default.
		assertEquals("d", Commons.changeNull("", " d ", true));
		// Lines are read and joined without their line breaks.
		assertEquals("ab", Commons.is2String(new ByteArrayInputStream("a\nb".getBytes(StandardCharsets.UTF_8))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// All 3000 bytes are copied across.
		Commons.CopyStream(new ByteArrayInputStream(new byte[3000]), out);
		assertEquals(3000, out.size());

		// MoreActivity supplies the Context whose package version and activity manager these
		// helpers read.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("1.0", Commons.getVersionName(more));
		AppTestSupport.startServer();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 64 << 20 bytes is 64 MB of free memory, reported by the faked activity manager before
		// the picture is fetched.
		memory.availMem = 64L << 20;
		shadowOf((ActivityManager) more.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertNotNull(Commons.getBitmap(System.getProperty("ixlania.server") + "/img/p54701.png", more));
		assertTrue(Commons.isNetworkAvailable(more));
		// Once offline, isNetworkAvailable turns false.
		AppTestSupport.goOffline();
		assertFalse(Commons.isNetworkAvailable(more));
		// Robolectric answers no memory info for a process, so the app's own process is left out.
		shadowOf((android.app.ActivityManager) more.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<android.app.ActivityManager.RunningAppProcessInfo>());
		// With no processes listed, getMyProgressMemory returns 0.
		assertEquals(0, more.getMyProgressMemory());
	}
}
