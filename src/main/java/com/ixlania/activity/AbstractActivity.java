/*
 * Base activity that owns one DialogManager and ties it to the lifecycle. Dialog creation goes to
 * the manager first, pausing dismisses its progress dialog, and destruction clears it.
 */
package com.ixlania.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import com.ixlania.DialogManager;

/**
 * @see android.app.Activity
 *
 */
public class AbstractActivity extends Activity implements BaseActivity {
	private static final String TAG = "AbstractActivity";
	
    DialogManager dialogManager = new DialogManager(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		dialogManager.dismissProgressDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, while the activity still tracks the managed dialogs that
		// clear dismisses through dismissDialog.
		dialogManager.clear();

	    super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(TAG, "onCreateDialog[" + id + "]");
		
		Dialog dialog = dialogManager.onActivityCreateDialog(id);
		
		// Ids the manager does not build come back null and fall through to the platform default.
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	public DialogManager getDialogManager() {
		return dialogManager;
	}

	@Override
	public void handleNetworkError(int functionCode) {
	}

}
