/*
 * Tracks live activities in a process-wide singleton stack so the app can finish them together.
 * Activities call pushActivity when created and popActivity when destroyed, and currentActivity
 * peeks at the top. exit snapshots and clears the stack, then finishes each entry newest first.
 * The first pushed activity also supplies the cached application context, with a reflective
 * fallback before any push.
 */
package com.calbedor.commonframework.util;

import java.util.Stack;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the running activities so that the app can quit all of them at once. Activities push
 * themselves when created and pop themselves when destroyed.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final Stack<Activity> mActivities = new Stack<Activity>();

	private Context mApplicationContext;

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/** Adds a created activity on top and keeps its application context. */
	public synchronized void pushActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		if (mApplicationContext == null) {
			mApplicationContext = activity.getApplicationContext();
		}
		// Removing first keeps each activity in the stack only once, so a re-pushed activity moves
		// to the top instead of appearing twice.
		mActivities.remove(activity);
		mActivities.push(activity);
	}

	/** Removes an activity, e.g. from its onDestroy. */
	public synchronized void popActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/** The most recently pushed activity still running, or null. */
	public synchronized Activity currentActivity() {
		return mActivities.isEmpty() ? null : mActivities.peek();
	}

	/**
	 * The application context, taken from the first pushed activity. Before any push it asks the
	 * running process for its Application, so it is also usable from static initialisers.
	 */
	public synchronized Context getApplicationContext() {
		if (mApplicationContext == null) {
			try {
				// Reflective call on the framework's ActivityThread; any failure leaves the
				// context null, so callers must handle a null return.
				Object app = Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
				if (app instanceof Context) {
					mApplicationContext = ((Context) app).getApplicationContext();
				}
			} catch (Exception e) {
				// no application yet
			}
		}
		return mApplicationContext;
	}

	/** Finishes every tracked activity, newest first, which quits the app. */
	public void exit() {
		Activity[] activities;
		synchronized (this) {
			// The copy is taken and the stack cleared under the lock, and finishing then runs
			// outside it on the copy, so pops that arrive meanwhile cannot change what the loop
			// walks.
			activities = mActivities.toArray(new Activity[mActivities.size()]);
			mActivities.clear();
		}
		for (int i = activities.length - 1; i >= 0; i--) {
			if (!activities[i].isFinishing()) {
				activities[i].finish();
			}
		}
	}
}
