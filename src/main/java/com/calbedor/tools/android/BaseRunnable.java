/*
 * Lets a worker-thread job report to a Handler in a way that can be cut off: subclasses call
 * sendMessage, and once stop() sets the volatile flag, every later call is dropped.
 */
package com.calbedor.tools.android;

import android.os.Handler;

/**
 * A job for a worker thread that reports to a Handler with what/obj messages. Once stopped it
 * posts nothing more, so a superseded job cannot reach its caller.
 */
public abstract class BaseRunnable implements Runnable {

	/** The handler that receives the messages. */
	protected Handler mHandler;

	/** Set by stop(); checked before every message. */
	protected volatile boolean mStop = false;

	public BaseRunnable(Handler handler) {
		mHandler = handler;
	}

	/** Posts a message with what and obj to the handler, unless stopped. */
	protected void sendMessage(int what, Object obj) {
		// A null handler counts as a stopped job, so its messages are dropped silently.
		if (mStop || mHandler == null) {
			return;
		}
		mHandler.obtainMessage(what, obj).sendToTarget();
	}

	/** Stops further messages. */
	public void stop() {
		mStop = true;
	}

	/** True once stop() was called. */
	public boolean isStop() {
		return mStop;
	}
}
