package com.calbedor.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.calbedor.widget.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gallery that can step through its items on a timer and turns any fling into a one-item step.
 */
public class MyGallery extends Gallery {
	int DEFAULT_ITEM_SPACING =6;

	/**
	 * Zero scrolls to the right, any other value scrolls to the left
	 */
	private int scrollDirection = 0;

	AtomicBoolean galleryflag = new AtomicBoolean(false);

	/**
	 * Interval between automatic steps, in milliseconds. 3000 is also the fallback when the
	 * attribute is absent.
	 */
	int animtimes = 3000;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.MyGallery);
		animtimes = typedArray.getInteger(R.styleable.MyGallery_animtimes,
				3000);
		typedArray.recycle();
	}

	public void setAnimTimes(int times) {
		this.animtimes = times;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// A D-pad key press moves exactly one item, so fling velocity never affects how far the
		// gallery moves.
		onKeyDown(keyCode, null);
		return true;
	}

	/** The loop thread that startAutoScroll started last; an older one ends at its next step. */
	private volatile Thread marqueeThread;

	/**
	 * Runs on a background thread. It posts one message per interval while galleryflag is set and
	 * it is the current loop thread; the handler then moves the gallery on the handler's thread.
	 */
	private Runnable MarqueeGallery = new Runnable() {
		public void run() {
			while (galleryflag.get()) {
				SystemClock.sleep(animtimes);
				if (marqueeThread != Thread.currentThread())
					return;
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Checked again here because stopAutoScroll may clear the flag after a message was
				// already queued.
				if (galleryflag.get()) {
					if (scrollDirection == 0) {
						onScroll(null, null, 1 * DEFAULT_ITEM_SPACING, 0);
						onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					} else {
						onScroll(null, null, -1 * DEFAULT_ITEM_SPACING, 0);
						onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					}
				}
			} catch (Exception e) {

			}
		}
	};

	public boolean startAutoScroll(int direct) {
		// Only one loop thread at a time. A second call while running returns false and keeps the
		// old direction.
		if (galleryflag.get()) {
			return false;
		} else {
			scrollDirection = direct;
			galleryflag.set(true);
			marqueeThread = new Thread(MarqueeGallery);
			marqueeThread.start();
		}
		return true;
	}

	public void stopAutoScroll() {
		galleryflag.set(false);
	}
}
