package com.brirolor.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that registered in onCreate, so exit() can close the whole app at once.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public synchronized static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * Finishes every registered activity that is still open and empties the list.
	 */
	public synchronized void exit() {
		for (Activity activity : mList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		mList.clear();
	}
}
