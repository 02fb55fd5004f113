package com.ixlania.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlania.activity.R;

/**
 * 关于
 * 
 * 
 */
public class About {

	// 关于
	private Dialog dialog;
	// The screen the dialog belongs to
	private Context context;
	// 单例
	private static About instance;
	// 日志标志
	private static final String TAG = " About";

	/**
	 * The dialog keeps the context it is built with.
	 */
	private About(Context context) {
		this.context = context;
		// 关于主页显示
		dialog = new Dialog(context, R.style.dialog_about);
		dialog.setContentView(cn.sharesdk.dhc.R.layout.auth_page_item);
		// 关于-版本
		TextView textView = (TextView) dialog.findViewById(R.id.about_version);
		textView.setText("软件版本:" + Commons.getVersionName(context));
		// 关于－返回
		Button button = (Button) dialog.findViewById(R.id.about_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "关于隐藏");
				dialog.dismiss();
			}
		});
	}

	/**
	 * Later calls with the same context return the same dialog; another context gets a new one,
	 * so a dialog never outlives the screen that shows it.
	 */
	public static About getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new About(context);
		}
		return instance;
	}

	public void show() {
		Log.d(TAG, "关于显示");
		dialog.show();
	}
}
