/*
 * Shows short toasts through one shared static Toast, so each new message replaces the previous
 * one instead of queuing behind it.
 */
package com.jaldezo.monitor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast;
    Context context;
    
	public static void showToast(Context context,String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		} else {
			// Cancelling the old toast first takes it off screen before the new one is shown.
			toast.cancel();
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}
		toast.show();

	}
	
	public static void showToast(Context context,int resId) {
		if (toast == null) {
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		}
		toast.show();

	}
}
