// Stand-in for the Baidu map SDK class com.baidu.mapapi.map.MapView, written for this app's build
// (the vendor SDK is not served by any registry). It shows no map tiles: it paints a plain
// background and draws its overlays on it with a flat projection (longitude and latitude scaled
// alike, 256 * 2^zoom pixels around the world). A drag pans, a tap goes to the overlays, and the
// built-in zoom controls are two plain buttons.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A map surface holding a list of overlays and one popup.
 */
public class MapView extends FrameLayout {
	private static final String KEY_LAT = "com.baidu.mapapi.map.MapView.lat";
	private static final String KEY_LON = "com.baidu.mapapi.map.MapView.lon";
	private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";
	private static final int BACKGROUND = 0xFFF2EFE9;

	/** Map centre in microdegrees; starts on 武汉. */
	int mCenterLatE6 = 30592800;
	int mCenterLonE6 = 114305500;
	int mZoom = 12;
	boolean mClickEnabled = true;
	PopupOverlay mPopup;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final int mTouchSlop;
	private LinearLayout mZoomControls;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	/** The overlays, drawn in list order. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** Redraws after overlay data changed. */
	public void refresh() {
		invalidate();
	}

	/** Shows or hides "+" and "-" zoom buttons in the bottom right corner. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && mZoomControls == null) {
			mZoomControls = new LinearLayout(getContext());
			mZoomControls.addView(zoomButton("-", -1));
			mZoomControls.addView(zoomButton("+", 1));
			addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
		if (mZoomControls != null) {
			mZoomControls.setVisibility(on ? VISIBLE : GONE);
		}
	}

	private Button zoomButton(String label, final int step) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.setZoom(mZoom + step);
			}
		});
		return button;
	}

	/** Nothing runs in the background, so pausing has nothing to stop. */
	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	/** Drops the overlays and popup. */
	public void destroy() {
		mOverlays.clear();
		mPopup = null;
	}

	/** Saves centre and zoom into outState. */
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_LAT, mCenterLatE6);
		outState.putInt(KEY_LON, mCenterLonE6);
		outState.putInt(KEY_ZOOM, mZoom);
	}

	/** Restores centre and zoom saved by onSaveInstanceState(Bundle). */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			mCenterLatE6 = savedInstanceState.getInt(KEY_LAT);
			mCenterLonE6 = savedInstanceState.getInt(KEY_LON);
			mZoom = savedInstanceState.getInt(KEY_ZOOM);
			invalidate();
		}
	}

	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360.0;
	}

	/** Places point in view pixels. */
	void toPixel(GeoPoint point, PointF out) {
		double ppd = pixelsPerDegree(mZoom);
		out.x = (float) (getWidth() / 2.0 + (point.getLongitudeE6() - mCenterLonE6) / 1e6 * ppd);
		out.y = (float) (getHeight() / 2.0 - (point.getLatitudeE6() - mCenterLatE6) / 1e6 * ppd);
	}

	/** Length in view pixels of a distance in metres, at the current zoom. */
	float metresToPixels(float metres) {
		return (float) (metres / 111320.0 * pixelsPerDegree(mZoom));
	}

	float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this);
		}
		if (mPopup != null) {
			mPopup.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only one pointer is followed: a second finger falls to the default branch, so a pinch
		// does not zoom as it does on the Baidu map.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				double ppd = pixelsPerDegree(mZoom);
				mCenterLonE6 -= (int) ((event.getX() - mLastX) / ppd * 1e6);
				mCenterLatE6 += (int) ((event.getY() - mLastY) / ppd * 1e6);
				invalidate();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging && mClickEnabled) {
				performClick();
				List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(event.getX(), event.getY(), this)) {
						break;
					}
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
