/*
 * Shows the app's main tabbed screen behind a splash view, and serves the back-key exit prompt and
 * the options menu. onCreate sets the layout, builds the tabs and queues message 0 on mHandler.
 * Three seconds later the handler hides the splash and shows the TabHost. The RadioGroup switches
 * tabs by tag. The menu starts a version check through NetApiInvoker, whose answer reaches
 * VersionCallback. That callback compares the server's version string with the installed one and
 * can open the download URL and finish this activity.
 */
package com.ixlania.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.ixlania.http.NetApiCallbackDelegate;
import com.ixlania.http.NetApiInvoker;
import com.ixlania.model.VersionModel;
import com.ixlania.util.About;
import com.ixlania.util.Commons;
import com.ixlania.util.Constant;

public class IxlaNiaActivity extends AbstractTabActivity {

	private static final String TAG = "IxlaNiaActivity";

	/**
	 * Set in initTab, which onCreate runs before queuing the delayed message, so the handler
	 * always finds it non-null.
	 */
	private TabHost tab;

	private RadioGroup radioGroup;

	private boolean isFirstLoad = false;

	private About about;

	/**
	 * Shown first and hidden by mHandler three seconds after onCreate, whether or not the tabs
	 * have finished loading.
	 */
	private FrameLayout splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		splash = (FrameLayout) findViewById(R.id.spleah);
		initTab();
		// Message 0 is the only case mHandler acts on. The 3000 ms delay is how long the splash
		// stays up.
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch;
		// Only the first key-down of a back press opens the prompt. Repeats and other keys go to
		// the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(IxlaNiaActivity.this)
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("系统提示")
					.setMessage("您确定要退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Commons.exitSystem(IxlaNiaActivity.this);
								}
							}).setNegativeButton("取消", null).show();
			// Returning true consumes this back key-down, so the default back handling does not
			// run for it.
			dispatch = true;
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}

	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs on the UI thread, where changing view visibility is allowed.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				splash.setVisibility(View.GONE);
				tab.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 创建系统菜单
	 * 
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not listed here are ignored, and the method still reports the selection as handled.
		switch (item.getItemId()) {
		case R.id.menu_update:
			update();
			break;
		case R.id.menu_about:
			about();
			break;
		case R.id.menu_exit:
			Commons.exitSystem(this);
			break;
		}
		return true;
	}

	/**
	 * 初始化标签
	 */
	private void initTab() {
		tab = getTabHost();
		// Each tab uses tabTextArray[i] as both its tag and its label, and starts tabClassArray[i]
		// as its content. The loop is bounded by tabClassArray, so tabTextArray must be at least
		// as long.
		for (int i = 0; i < Constant.tabClassArray.length; i++) {
			TabHost.TabSpec tabSpec = tab
					.newTabSpec(Constant.tabTextArray[i])
					.setIndicator(Constant.tabTextArray[i])
					.setContent(new Intent(this, Constant.tabClassArray[i]));
			tab.addTab(tabSpec);
		}

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The five buttons map to tags at indexes 0 to 4, so the arrays need at
						// least five entries. Any other checked id leaves the current tab
						// unchanged.
						switch (checkedId) {
						case R.id.indexBtn:
							tab.setCurrentTabByTag(Constant.tabTextArray[0]);
							break;
						case R.id.liveBtn:
							tab.setCurrentTabByTag(Constant.tabTextArray[1]);
							break;
						case R.id.channelBtn:
							tab.setCurrentTabByTag(Constant.tabTextArray[2]);
							break;
						case R.id.searchBtn:
							tab.setCurrentTabByTag(Constant.tabTextArray[3]);
							break;
						case R.id.moreBtn:
							tab.setCurrentTabByTag(Constant.tabTextArray[4]);
							break;
						}
					}
				});
	}

	/**
	 * 检查
	 */
	private void check() {
		boolean flag = Commons.isInstalledPackages(this,
				Constant.PLAYER_NAME);
		if (flag) {
			boolean isExsit = Commons.isNetworkAvailable(this);
			if (!isExsit) {
				new AlertDialog.Builder(IxlaNiaActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("系统提示")
						.setMessage("检测到您的网络没有打开！")
						.setPositiveButton("确定", null).show();
			}
		} else {
			new AlertDialog.Builder(IxlaNiaActivity.this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle("系统提示")
					.setMessage("检测到您未安装MXPlayer播放器，视频无法正常观看，请先下载并安装该软件！点击'确定'后进入下载操作。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											"android.intent.action.VIEW");
									intent.setDataAndType(
											Uri.parse("http://203.0.113.10/MXPlayer.apk"),
											"application/*");
									startActivity(intent);
									finish();
								}
							}).show();
		}
	}

	/**
	 * 检查版本进行下载
	 */
	private void update() {
		// With no network, a toast is shown and no request is made.
		boolean flag = Commons.isNetworkAvailable(this);
		if (!flag) {
			Toast.makeText(getApplicationContext(), "请先打开您的网络链接!",
					Toast.LENGTH_SHORT).show();
		} else {
			Log.d(TAG, "检查版本开始.... ");
			NetApiInvoker n = NetApiInvoker.getGlobalInstance(this);
			// The result arrives later in VersionCallback.onVersionHandler, not as a return value
			// here.
			n.getLastVersion(new VersionCallback(this));
			Log.d(TAG, "检查版本结束.... ");
		}
	}

	private void about() {
		About.getInstance(this).show();
	}

	/**
	 * 内部Callback类
	 * 
	 */
	private class VersionCallback extends NetApiCallbackDelegate {

		private static final String TAG = "VersionCallback";

		public VersionCallback(IxlaNiaActivity commonActivity) {
			super(commonActivity);
		}

		@Override
		public void onVersionHandler(VersionModel vm) {
			Log.d(TAG, "onVersionHandler[开始]");

			// A null model is reported as a connection error. An empty version or download string
			// silently ends the check.
			if (vm == null) {
				Toast.makeText(IxlaNiaActivity.this.getApplicationContext(), "网络连接错误，请确认确认是否连接!",
						Toast.LENGTH_SHORT).show();
			} else if ("".equals(vm.getVersion())
					|| "".equals(vm.getDownload())) {

			} else {
				String versionName = Commons
						.getVersionName(IxlaNiaActivity.this); // 当前版本号
				String lastVersion = vm.getVersion(); // 最新版本号
				final String strLastVersionUrl = vm.getDownload(); // 下载地址
				// Plain string equality, so any difference counts as a newer version: "1.0"
				// against "1.0.0" opens the update prompt.
				if (versionName.equals(lastVersion)) {
					new AlertDialog.Builder(IxlaNiaActivity.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("系统提示")
							.setMessage("已经是最新版本！")
							.setNegativeButton("返回", null)
							.show();
				} else {
					new AlertDialog.Builder(IxlaNiaActivity.this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle("系统提示")
							.setMessage("程序有新版本，是否下载更新？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													"android.intent.action.VIEW");
											// Hands the download URL to any app that can view it,
											// using the generic application MIME type, then
											// finishes this screen.
											intent.setDataAndType(
													Uri.parse(strLastVersionUrl),
													"application/*");
											IxlaNiaActivity.this.startActivity(intent);
											IxlaNiaActivity.this.finish();
										}
									}).setNegativeButton("取消", null).show();
				}
			}
			Log.d(TAG, "onVersionHandler[结束]");
		}
	}
}
