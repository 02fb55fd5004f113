/*
 * Builds and reuses an activity's dialogs through the platform's managed-dialog mechanism. Each
 * show method first calls Activity.showDialog with one of the negative ids. The first time an id
 * is shown, the activity's onCreateDialog forwards to onActivityCreateDialog, which builds the
 * dialog with placeholder text and stores it in a field; later calls reuse that instance. The show
 * method then rewrites the stored dialog's title, message or button listeners, so information,
 * warning, error and exception messages all share one alert dialog. Single-choice dialogs bypass
 * this and are built fresh on each call, while dismissProgressDialog and clear take the managed
 * dialogs down.
 */
package com.ixlania;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.ixlania.activity.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class DialogManager {
	private static final String TAG = "DialogManager";
	
	/**
	 * These negative ids select the dialogs this manager builds; onActivityCreateDialog returns
	 * null for any other id.
	 */
	public static final int DIALOG_ID_PROGRESS = -1;
	public static final int DIALOG_ID_ALERT = -2;
	public static final int DIALOG_ID_CONFIRM = -3;
	public static final int DIALOG_ID_INPUT = -4;
	public static final int DIALOG_ID_EXIT = -9;
	
	/**
	 * Supplies resources and the showDialog and dismissDialog calls; setActivity can replace it.
	 */
	protected Activity activity = null;
	/**
	 * Filled by onActivityCreateDialog. The show methods read these right after showDialog, so
	 * they depend on that call having built the dialog.
	 */
	protected ProgressDialog progressDialog = null;
	protected AlertDialog alertDialog = null;
	protected AlertDialog confirmDialog = null;
	protected AlertDialog exitDialog = null;
	protected InputDialogHandler inputDialogHandler = null;
	protected int progressDialogCount = 0;
	
	public DialogManager(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * The host activity's onCreateDialog calls this once per id. Each case stores the new dialog
	 * in its field before returning it, which is how the show methods reach it later.
	 */
	public Dialog onActivityCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ID_EXIT:
				AlertDialog.Builder edb = new AlertDialog.Builder(activity);
				edb.setTitle(activity.getResources().getString(R.string.dialog_title_confirm));
				// An empty message gives the built dialog a message area that the show methods
				// later fill with setMessage.
				edb.setMessage("");
				// Buttons start without listeners; showExitDialog later replaces all three with
				// its caller's listener.
				edb.setPositiveButton(activity.getResources().getString(R.string.button_text_exit), null); // ok, null
				edb.setNeutralButton(activity.getResources().getString(R.string.button_text_logout), null);
				edb.setNegativeButton(activity.getResources().getString(R.string.button_text_cancel), null); // cancel, null
				this.exitDialog =  edb.create();
				dialog = this.exitDialog;
				break;
				
			case DIALOG_ID_INPUT:
				AlertDialog.Builder pdb = new AlertDialog.Builder(activity);
				pdb.setTitle(activity.getResources().getString(R.string.dialog_title_input));
				// This EditText is handed to InputDialogHandler, which keeps it for
				// showInputDialog to prefill and passes it to its listener callbacks.
				EditText editText = new EditText(activity);
				pdb.setView(editText);
				pdb.setPositiveButton(activity.getResources().getString(R.string.button_text_ok), null); // ok, null
				pdb.setNegativeButton(activity.getResources().getString(R.string.button_text_cancel), null); // cancel, null
				
				this.inputDialogHandler = new InputDialogHandler(pdb.create(),
					editText,
					activity.getResources().getString(R.string.button_text_ok),
					activity.getResources().getString(R.string.button_text_cancel));
				dialog = this.inputDialogHandler.getInputDialog();
				break;
				
			case DIALOG_ID_CONFIRM:
				AlertDialog.Builder cdb = new AlertDialog.Builder(activity);
				cdb.setTitle(activity.getResources().getString(R.string.dialog_title_confirm));
				cdb.setMessage("");
				cdb.setPositiveButton(activity.getResources().getString(R.string.button_text_ok), null); // ok, null
				cdb.setNegativeButton(activity.getResources().getString(R.string.button_text_cancel), null); // cancel, null
				this.confirmDialog =  cdb.create();
				dialog = this.confirmDialog;
				break;
				
			case DIALOG_ID_ALERT:
				AlertDialog.Builder adb = new AlertDialog.Builder(activity);
				adb.setTitle(activity.getResources().getString(R.string.dialog_title_error));
				adb.setMessage("");
				adb.setPositiveButton(activity.getResources().getString(R.string.button_text_ok), null); // ok, null
				this.alertDialog =  adb.create();
				dialog = this.alertDialog;
				break;
				
			case DIALOG_ID_PROGRESS:
				// ProgressDialog.show builds and displays the dialog at once, and returning it
				// lets the activity register it under DIALOG_ID_PROGRESS. The dialog is
				// indeterminate, and cancelable so the back key can close it.
				this.progressDialog =  ProgressDialog.show(
					activity, null,
					activity.getResources().getString(R.string.message_task_in_process), true);
				this.progressDialog.setCancelable(true);
				dialog = this.progressDialog;
				break;
				
			// Returning null here lets AbstractActivity fall back to the platform's own
			// onCreateDialog.
			default:
				break;
		}
		
		return dialog;
	}

	/**
	 * 显示进度Dialog
	 */
	public Dialog showProgressDialog() {
		// On the first call, progressDialog is filled during showDialog; after that the stored
		// instance is shown again.
		activity.showDialog(DIALOG_ID_PROGRESS);
		
		return this.progressDialog;
	}
	
	/**
	 * 关闭进度Dialog
	 */
	public void dismissProgressDialog() {
		// Activity.dismissDialog throws IllegalArgumentException for an id it never showed. A
		// non-null field means the dialog was created through showDialog, so the guard keeps that
		// call valid.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			activity.dismissDialog(DIALOG_ID_PROGRESS);
		}
	}

	/**
	 * 显示信息Dialog
	 * @param message 消息内容（字符串）
	 * @return Dialog
	 */
	public Dialog showInformationDialog(String message) {
		// showDialog must come first: on the first call it is what fills alertDialog, which the
		// next lines retitle.
		activity.showDialog(DIALOG_ID_ALERT);
		// Only the title tells information, warning and error apart. All of them write into the
		// same alert instance, so the latest call's title and message replace the earlier ones.
		this.alertDialog.setTitle(activity.getResources().getString(R.string.dialog_title_information));
		this.alertDialog.setMessage(message);
		
		return this.alertDialog;
	}
	
	/**
	 * 显示信息Dialog
	 * @param messageId 消息内容（资源ID）
	 * @return Dialog
	 */
	public Dialog showInformationDialog(int messageId) {
		// Resolves the string resource and delegates; an unknown id makes getString throw
		// Resources.NotFoundException.
		return showInformationDialog(activity.getResources().getString(messageId));
	}

	/**
	 * 显示警告Dialog
	 * @param message 消息内容（字符串）
	 * @return Dialog
	 */
	public Dialog showWarningDialog(String message) {
		activity.showDialog(DIALOG_ID_ALERT);
		this.alertDialog.setTitle(activity.getResources().getString(R.string.dialog_title_warning));
		this.alertDialog.setMessage(message);
		
		return this.alertDialog;
	}
	
	/**
	 * 显示警告Dialog
	 * @param messageId 消息内容（资源ID）
	 * @return Dialog
	 */
	public Dialog showWarningDialog(int messageId) {
		return showWarningDialog(activity.getResources().getString(messageId));
	}

	/**
	 * 显示错误Dialog
	 * @param message 消息内容（字符串）
	 * @return Dialog
	 */
	public Dialog showErrorDialog(String message) {
		activity.showDialog(DIALOG_ID_ALERT);
		this.alertDialog.setTitle(activity.getResources().getString(R.string.dialog_title_error));
		this.alertDialog.setMessage(message);
		
		return this.alertDialog;
	}

	/**
	 * 显示错误Dialog
	 * @param messageId 消息内容（资源ID）
	 * @return Dialog
	 */
	public Dialog showErrorDialog(int messageId) {
		return showErrorDialog(activity.getResources().getString(messageId));
	}

	/**
	 * 显示异常Dialog
	 * @param e 异常
	 * @return Dialog
	 */
	public Dialog showExceptionDialog(Exception e) {
		activity.showDialog(DIALOG_ID_ALERT);
		this.alertDialog.setTitle(activity.getResources().getString(R.string.dialog_title_exception));
		// The exception type picks a fixed message resource instead of showing the exception's own
		// text. An HttpResponseException with status 404 gives the service-not-found text; any
		// other status, such as 500, gives the service-exception text.
		if (e instanceof HttpResponseException) {
			HttpResponseException hre = (HttpResponseException)e;
			if (hre.getStatusCode() == 404) {
				this.alertDialog.setMessage(activity.getResources().getString(R.string.message_service_not_found));
			} else {
				this.alertDialog.setMessage(activity.getResources().getString(R.string.message_service_exception));
			}
		} else if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
			this.alertDialog.setMessage(activity.getResources().getString(R.string.message_connection_timeout));
		} else if (e instanceof ConnectException || e instanceof SocketException) {
			this.alertDialog.setMessage(activity.getResources().getString(R.string.message_network_unreachable));
		} else {
			// Any other exception, including runtime errors, gets the generic unknown-exception
			// text.
			this.alertDialog.setMessage(activity.getResources().getString(R.string.message_unknown_exception));
		}

		return this.alertDialog;
	}

	/**
	 * 显示确认Dialog
	 * @param message 消息内容（字符串）
	 * @return Dialog
	 */
	public Dialog showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
		activity.showDialog(DIALOG_ID_CONFIRM);
		this.confirmDialog.setMessage(message);
		// The same listener goes on both buttons and is replaced on every call, so the reused
		// dialog reports to the latest caller. The listener tells the buttons apart by which:
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		this.confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
			activity.getResources().getString(R.string.button_text_ok),
			listener); // ok, listener
		this.confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
			activity.getResources().getString(R.string.button_text_cancel),
			listener); // cancel, listener
		
		return this.confirmDialog;
	}
	
	/**
	 * 显示确认Dialog
	 * @param messageId 消息内容（资源ID）
	 * @return Dialog
	 */
	public Dialog showConfirmDialog(int messageId, DialogInterface.OnClickListener listener) {
		return showConfirmDialog(activity.getResources().getString(messageId), listener);
	}
	
	/**
	 * 显示输入Dialog
	 * @param name 项目名称（字符串）
	 * @param value 项目默认值（字符串）
	 * @return Dialog
	 */
	public Dialog showInputDialog(String name, String value, final InputDialogHandler.OnClickListener listener) {
		activity.showDialog(DIALOG_ID_INPUT);
		AlertDialog inputDialog = this.inputDialogHandler.getInputDialog();
		// The field name is appended straight after the input title, with no separator.
		inputDialog.setTitle(activity.getResources().getString(R.string.dialog_title_input) + name);
		// The handler wraps the listener so each button press goes first to onValidate and reaches
		// onClick only when that returns true.
		this.inputDialogHandler.setOnClickListener(listener);
		EditText editText = this.inputDialogHandler.getEditText();
		// Overwrites whatever text the previous use of the shared EditText left behind.
		editText.setText(value);
		
		return inputDialog;
	}
	
	/**
	 * 显示输入Dialog
	 * @param nameId 项目名称（资源ID）
	 * @param value 项目默认值（字符串）
	 * @return Dialog
	 */
	public Dialog showInputDialog(int nameId, String value, final InputDialogHandler.OnClickListener listener) {
		return showInputDialog(activity.getResources().getString(nameId), value, listener);
	}
	
	/**
	 * 显示单选Dialog
	 * @param name 项目名称（字符串）
	 * @param items 选定项目字符串数组
	 * @param checkedItem 默认选定项目索引
	 * @return Dialog
	 */
	public Dialog showSingleChoiceDialog(String name, String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
		// This dialog is not managed. A new one is built and shown on every call, so neither clear
		// nor the activity's dialog bookkeeping tracks it.
		AlertDialog.Builder mcdb = new AlertDialog.Builder(activity);
		mcdb.setTitle(activity.getResources().getString(R.string.dialog_title_single_choice) + name);
		// The listener gets the tapped item's index as which; a checkedItem of -1 starts with
		// nothing selected.
		mcdb.setSingleChoiceItems(items, checkedItem, listener);
		AlertDialog singleChoiceDialog =  mcdb.create();

		singleChoiceDialog.show();
		
		return singleChoiceDialog;
	}
	
	/**
	 * 显示单选Dialog
	 * @param nameId 项目名称（资源ID）
	 * @param itemsId 选定项目资源ID
	 * @param checkedIndex 默认选定项目索引
	 * @return Dialog
	 */
	public Dialog showSingleChoiceDialog(int nameId, int itemsId, int checkedIndex, DialogInterface.OnClickListener listener) {
		return showSingleChoiceDialog(activity.getResources().getString(nameId),
			activity.getResources().getStringArray(itemsId), checkedIndex, listener);
	}
	
	public Dialog showExitDialog(String message, DialogInterface.OnClickListener listener) {
		activity.showDialog(DIALOG_ID_EXIT);
		this.exitDialog.setMessage(message);
		// One listener serves all three buttons. It tells them apart by which: BUTTON_POSITIVE for
		// exit, BUTTON_NEUTRAL for logout and BUTTON_NEGATIVE for cancel.
		this.exitDialog.setButton(DialogInterface.BUTTON_POSITIVE,
			activity.getResources().getString(R.string.button_text_exit),
			listener); // ok, listener
		this.exitDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
			activity.getResources().getString(R.string.button_text_logout),
			listener); 
		this.exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
			activity.getResources().getString(R.string.button_text_cancel),
			listener); // cancel, listener
		
		return exitDialog;
	}
	
	public Dialog showExitDialog(int messageId, DialogInterface.OnClickListener listener) {
		return showExitDialog(activity.getResources().getString(messageId), listener);
	}
	
	/**
	 * 清除
	 */
	public void clear() {
		// The progress dialog is dismissed both directly and through the activity's dismissDialog,
		// and the count is reset with it.
		if (this.progressDialog != null) {
			Log.d(TAG, "clear[" + activity.toString() + "]");
			this.progressDialog.dismiss();
			activity.dismissDialog(DIALOG_ID_PROGRESS);
			this.progressDialogCount = 0;
			this.progressDialog = null;
		}
		// Alert and confirm dialogs are only dismissed directly, then their references are
		// dropped.
		if (this.alertDialog != null) {
			this.alertDialog.dismiss();
			this.alertDialog = null;
		}
		if (this.confirmDialog != null) {
			this.confirmDialog.dismiss();
			this.confirmDialog = null;
		}
	}
	
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Dialogs built after this use the new activity, while instances already stored keep the one
	 * that built them.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
