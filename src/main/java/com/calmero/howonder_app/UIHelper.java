/*
 * Shows a short toast with the given message from any screen.
 */
package com.calmero.howonder_app;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

	/** 弹出提示 */
	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
