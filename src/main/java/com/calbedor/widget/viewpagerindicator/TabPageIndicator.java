/*
 * Keeps a tab strip and a ViewPager in step both ways. A tap calls setCurrentItem, which moves the
 * pager, and the pager's onPageSelected calls setCurrentItem back, where the equality check ends
 * the loop. notifyDataSetChanged rebuilds the tabs from the adapter, and centring is deferred
 * through a posted Runnable. That Runnable is posted again when the view attaches and removed when
 * it detaches.
 */
package com.calbedor.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal strip with one tab per page of a ViewPager, labelled with the adapter's page
 * titles. Tapping a tab shows its page; paging selects the tab and scrolls it into view. Page
 * changes are passed on to a listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int COLOR_NORMAL = Color.GRAY;
	private static final int COLOR_SELECTED = Color.BLACK;

	/**
	 * The scroll view's only child; tab i is the child at index i and carries i as its tag.
	 */
	private final LinearLayout mTabLayout;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * The pending centring job; at most one is queued, and it clears itself after it runs.
	 */
	private Runnable mTabSelector;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag set in addTab is the page index, so the cast is to Integer.
			setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Tabs share the width while they fit; otherwise the strip scrolls.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTabSelector != null) {
			post(mTabSelector);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	/** Follows the pager (which must have its adapter) and builds the tabs from its titles. */
	public void setViewPager(ViewPager view) {
		// Setting the same pager again does nothing, so neither its listener nor the tabs are
		// rebuilt.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// This fills the pager's single page change listener slot, so other code has to listen
		// through setOnPageChangeListener on this indicator.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs after the pager's pages or titles changed. */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A missing title gives an empty tab rather than a failure.
			addTab(i, title == null ? "" : title);
		}
		// Marks the pager's current page, which also scrolls its tab into view.
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void addTab(int index, CharSequence text) {
		TextView tab = new TextView(getContext());
		tab.setTag(index);
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// 12 dp converted to pixels for this screen; the vertical padding is half of that.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		tab.setPadding(pad, pad / 2, pad, pad / 2);
		tab.setFocusable(true);
		tab.setOnClickListener(mTabClickListener);
		// Width 0 with weight 1 gives every tab an equal share of the width while the strip fills
		// the viewport.
		mTabLayout.addView(tab, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/** Shows the given page and marks its tab. */
	public void setCurrentItem(int item) {
		// The pager is moved only when its page differs, so a call coming from onPageSelected does
		// not set the page again.
		if (mViewPager != null && mViewPager.getCurrentItem() != item) {
			mViewPager.setCurrentItem(item);
		}
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			if (selected) {
				animateToTab(tab);
			}
		}
	}

	/** Scrolls so that the tab is centred once it has been laid out. */
	private void animateToTab(final View tab) {
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			@Override
			public void run() {
				// Centres the tab. Example: a strip 480 wide and a tab at left 600, width 120 give
				// 600 - 180 = 420. smoothScrollTo keeps the result within the scrollable range.
				int scrollPos = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		// Posting defers the scroll until after the current work, giving newly added tabs a chance
		// to be laid out; a newer call removes the older job first.
		post(mTabSelector);
	}

	/** Receives the pager's page changes after this indicator has handled them. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
