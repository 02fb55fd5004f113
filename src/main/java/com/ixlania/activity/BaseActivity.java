/*
 * Lets shared code reach an activity's DialogManager and report network errors.
 */
package com.ixlania.activity;

import com.ixlania.DialogManager;

public interface BaseActivity {
    
	public DialogManager getDialogManager();
	
	public void handleNetworkError(int functionCode);
}
