package com.ixlania.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ixlania.util.Constant;

public class WelcomeActivity extends Activity {

	private static final String TAG = "WelcomeActivity";

	private Handler mHandler;

	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		mHandler = new Handler();
		// After 2000 ms the main screen is started. finish() removes this screen so Back does not
		// return to it. Leaving this screen before then (Back) cancels it in onDestroy.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent intent = new Intent(WelcomeActivity.this,
						IxlaNiaActivity.class);
				startActivity(intent);
				finish();
			}

		}, Constant.DELAYMILLIS);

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
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
