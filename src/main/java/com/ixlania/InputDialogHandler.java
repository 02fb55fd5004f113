package com.ixlania;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.lang.reflect.Field;

/**
 * Wraps an input dialog so a listener can check the text and keep the dialog open when the input
 * is rejected.
 */
public class InputDialogHandler {

	private AlertDialog inputDialog = null;
	private EditText editText = null;

	public static interface OnClickListener {

		/**
		 * This method will be invoked when a button in the dialog is clicked.
		 * 
		 * @param dialog
		 *            The dialog that received the click.
		 * @param editText 
		 *            The EditText in the dialog.
		 * @param which
		 *            The button that was clicked (e.g.
		 *            {@link DialogInterface#BUTTON1}) or the position
		 *            of the item clicked.
		 */
		public boolean onValidate(DialogInterface dialog, EditText editText, int which);

		/**
		 * This method will be invoked when a button in the dialog is clicked.
		 * 
		 * @param dialog
		 *            The dialog that received the click.
		 * @param editText 
		 *            The EditText in the dialog.
		 * @param which
		 *            The button that was clicked (e.g.
		 *            {@link DialogInterface#BUTTON1}) or the position
		 *            of the item clicked.
		 */
		public void onClick(DialogInterface dialog, EditText editText, int which);

	}
	
	public InputDialogHandler(AlertDialog inputDialog, EditText editText, String buttonTextPositive, String buttonTextNegative) {
		this.inputDialog = inputDialog;
		this.editText = editText;
		// A no-op listener, so both buttons exist with their labels until setOnClickListener puts
		// in the real one.
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		};

		inputDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonTextPositive, ocl); // ok, listener
		inputDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonTextNegative, ocl); // cancel, listener
	}
	
	/**
	 * 设置button的OnClickListener
	 * @param listener
	 */
	public void setOnClickListener(final OnClickListener listener) {
		// Runs for both buttons, and onValidate sees which. A cancel click must also return true,
		// or the dialog stays open.
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// AlertDialog dismisses itself after a button click, and Dialog skips that dismiss
				// while mShowing is false. So false keeps the dialog up and true lets it close.
				if (listener.onValidate(dialog, editText, which)) {
					listener.onClick(dialog, editText, which);
					setDialogShowing(true);
				} else {
					setDialogShowing(false);
				}
			}

		};

		// getButton returns the button only once the dialog has been shown, so this must run after
		// showDialog.
		this.inputDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText(), ocl); // ok, listener
		this.inputDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.inputDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText(), ocl); // cancel, listener
	}


	private void setDialogShowing(boolean showing) {
		Field field;
		try {
			// Expects the dialog's direct superclass to declare mShowing. A failure is only
			// printed, and the click then closes the dialog as usual.
			field = this.inputDialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(this.inputDialog, showing);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public AlertDialog getInputDialog() {
		return this.inputDialog;
	}
	
	public EditText getEditText() {
		return this.editText;
	}

}
