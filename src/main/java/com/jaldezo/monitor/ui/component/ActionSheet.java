/*
 * Builds and shows a titleless dialog pinned to the bottom of the screen and as wide as it, with
 * one full-width button per label. Each button dismisses the dialog before passing its index to
 * the selection listener. A tap outside cancels the dialog, which reaches only the cancel
 * listener. The dialog is returned already showing, so the caller can dismiss it later.
 */
package com.jaldezo.monitor.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaldezo.goolink.R;

/**
 * A sheet of two buttons at the bottom of the screen: button 0 carries out the caller's action,
 * button 1 cancels. Either closes the sheet and tells the listener which was pressed.
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	private ActionSheet() {
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Eight dp in pixels; at density 2.0 this gives 16 px on every side.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		// labels and colors are parallel arrays indexed by button number (0 red confirm, 1 dark
		// grey cancel); the loop runs over labels.length, so colors needs at least as many
		// entries.
		int[] labels = {R.string.widget_sheet_confirm, R.string.widget_sheet_cancel};
		int[] colors = {0xFFD32F2F, 0xFF333333};
		for (int i = 0; i < labels.length; i++) {
			// A final copy of i for the click listener to capture; this is the index the caller
			// receives.
			final int which = i;
			Button button = new Button(context);
			button.setText(labels[i]);
			button.setTextColor(colors[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing, unlike cancelling, does not fire the OnCancelListener, so a
					// button press reaches only actionSheetSelected.
					dialog.dismiss();
					if (actionSheetSelected != null) {
						actionSheetSelected.onClick(which);
					}
				}
			});
			layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.setContentView(layout);
		// The window is set up after setContentView: bottom gravity plus a MATCH_PARENT width
		// makes the dialog span the screen instead of taking the default dialog width.
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// An outside tap cancels, so cancelListener runs and actionSheetSelected is not called.
		dialog.setCanceledOnTouchOutside(true);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		dialog.show();
		return dialog;
	}
}
