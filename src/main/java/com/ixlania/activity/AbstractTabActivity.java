/*
 * Tab-host form of BaseActivity without a dialog manager: getDialogManager returns null and
 * network errors are ignored.
 */
package com.ixlania.activity;

import android.app.TabActivity;

import com.ixlania.DialogManager;

/**
 * @see android.app.TabActivity
 *
 */
public class AbstractTabActivity extends TabActivity implements BaseActivity {
	private static final String TAG = "AbstractTabActivity";

	@Override
	public DialogManager getDialogManager() {
		return null;
	}

	@Override
	public void handleNetworkError(int functionCode) {
	}

}
