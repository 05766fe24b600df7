/*
 * Wraps one reusable wait dialog, built once in the constructor with a transparent window
 * background, which callers can show (optionally with a message), update and dismiss.
 */
package com.jaldezo.monitor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.common.gooclient.R;

public class DialogUtil {
	private Dialog waitDialog;
	private Context context;

	public DialogUtil(Context context) {
		this.context = context;
		waitDialog = new Dialog(context, R.style.MyDialogStyle);
		waitDialog.setContentView(R.layout.activity_dialog);
		waitDialog.getWindow().setBackgroundDrawableResource(
				R.color.transparent);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		waitDialog.setOnCancelListener(cancelListener);
	}

	public void showDialog() {
		waitDialog.show();
	}

	public void showDialog(String message) {
		// The title view is made visible before its text is set, so a message shown once stays
		// visible for later plain showDialog calls.
		TextView view = ((TextView) waitDialog.findViewById(R.id.title));
		view.setVisibility(View.VISIBLE);
		view.setText(message);
		waitDialog.show();
	}
	
	public void setDialogMessage( String message ){
		// The text changes only while the dialog is showing; otherwise the call does nothing.
		if( waitDialog.isShowing() ){
			TextView view = ((TextView) waitDialog.findViewById(R.id.title));
			view.setVisibility(View.VISIBLE);
			view.setText(message);
		}
	}
	
	public void dismiss(){
		waitDialog.dismiss();
	}
}
