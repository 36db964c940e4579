package com.brirolor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;

/**
 * Shows the app's short prompts as a toast laid out by custom_toast. initPromptTool must run
 * first (LoginActivity, Registration and Main do it in onCreate); showToast is called from the
 * UI thread.
 */
public class PromptTool {
	private static Context mContext;

	public static void initPromptTool(Context context) {
		mContext = context;
	}

	public static void showToast(int resId) {
		showToast(mContext.getString(resId));
	}

	public static void showToast(String text) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.custom_toast, null);
		TextView txt_toast = (TextView) view.findViewById(R.id.txt_toast);
		txt_toast.setText(text);
		Toast toast = new Toast(mContext);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
