/*
 * Shows section headers both inline and pinned. setAdapter swaps a StickyListHeadersAdapter for a
 * Wrapper whose rows are WrapperViews with an optional header above the item. dispatchDraw draws
 * the list, then draws a separately fetched header over its top. That header is cached with its
 * section id and fetched again only when the top row's section changes, the data changes or the
 * view is resized. The push-up effect shifts it up by its overlap with the first later row that
 * shows a header.
 */
package com.calbedor.widget.StickyList;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView for a StickyListHeadersAdapter. Each row whose header id differs from the previous
 * row's gets the adapter's header view above it, and the header of the top row stays pinned at
 * the top of the list until the next section's header pushes it away. Positions and ids passed
 * to listeners are the adapter's own.
 */
public class StickyListHeadersListView extends ListView {

	/**
	 * The unwrapped adapter, used for the pinned header's ids and views; null when a plain adapter
	 * is set, which turns all sticky drawing off.
	 */
	private StickyListHeadersAdapter mStickyAdapter;

	private boolean mDrawingListUnderStickyHeader = true;

	/** The pinned header, its section id (null until fetched) and its height. */
	private View mStickyHeader;
	/**
	 * Set to null by setAdapter, handleDataChanged and onSizeChanged, so the next draw fetches and
	 * measures the header again.
	 */
	private Long mStickyHeaderId;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** A StickyListHeadersAdapter is wrapped so that its rows carry their section headers. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old pinned header belongs to the previous adapter, so it must not be offered back as
		// convertView.
		mStickyHeader = null;
		mStickyHeaderId = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			mStickyAdapter = (StickyListHeadersAdapter) adapter;
			// SectionWrapper is used only when the adapter also indexes sections, so its casts
			// cannot fail.
			adapter = adapter instanceof SectionIndexer ? new SectionWrapper(mStickyAdapter)
					: new Wrapper(mStickyAdapter);
		} else {
			mStickyAdapter = null;
		}
		super.setAdapter(adapter);
	}

	/**
	 * Whether list rows are drawn under the pinned header (true, the default) or only below it.
	 */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		invalidate();
	}

	public boolean isDrawingListUnderStickyHeader() {
		return mDrawingListUnderStickyHeader;
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		mStickyHeaderId = null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		View header = updateStickyHeader();
		if (header == null) {
			super.dispatchDraw(canvas);
			return;
		}
		int top = getPaddingTop();
		int height = header.getHeight();
		// The first row below the top that starts a new section pushes the pinned header up.
		int offset = 0;
		// Starts at 1 because child 0 is the top row, whose header is the pinned one; only the
		// first header found matters.
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof WrapperView && ((WrapperView) child).hasHeader()) {
				if (child.getTop() < top + height) {
					// offset is the negative overlap. Example: top padding 0, header 40 high and
					// the next header row at 25 give -15, so the pinned header is drawn from -15
					// to 25 and meets the incoming one.
					offset = child.getTop() - top - height;
				}
				break;
			}
		}
		if (mDrawingListUnderStickyHeader) {
			super.dispatchDraw(canvas);
		} else {
			canvas.save();
			// Rows are clipped to begin below the pinned header's bottom edge, which rises with
			// offset.
			canvas.clipRect(0, top + height + offset, getWidth(), getHeight());
			super.dispatchDraw(canvas);
			canvas.restore();
		}
		canvas.save();
		// The header is drawn last so that it covers the rows, and the clip limits it to its
		// laid-out size.
		canvas.translate(getPaddingLeft(), top + offset);
		canvas.clipRect(0, 0, header.getWidth(), height);
		header.draw(canvas);
		canvas.restore();
	}

	/** The header of the top row's section, fetched and laid out when the section changes, or null. */
	private View updateStickyHeader() {
		if (mStickyAdapter == null || getChildCount() == 0) {
			return null;
		}
		// Views added with addHeaderView come before the adapter's rows, so they are subtracted;
		// while one of them is at the top the result is negative and nothing is pinned.
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (position < 0 || position >= mStickyAdapter.getCount()) {
			return null;
		}
		long id = mStickyAdapter.getHeaderId(position);
		// mStickyHeaderId is a Long and id a long, so != unboxes and compares values; the null
		// test before it keeps unboxing from failing.
		if (mStickyHeader == null || mStickyHeaderId == null || mStickyHeaderId != id) {
			// The old header is offered as convertView so the adapter can rebind it instead of
			// inflating a new one.
			mStickyHeader = mStickyAdapter.getHeaderView(position, mStickyHeader, this);
			mStickyHeaderId = id;
			if (mStickyHeader == null) {
				return null;
			}
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			ViewGroup.LayoutParams lp = mStickyHeader.getLayoutParams();
			// A positive layout height is measured exactly; wrap_content, match_parent or no
			// params measure at the header's natural height.
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			// The header is never added as a child, so it is measured and laid out by hand here,
			// at the list's inner width.
			mStickyHeader.layout(0, 0, width, mStickyHeader.getMeasuredHeight());
		}
		return mStickyHeader;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mStickyHeaderId = null;
	}

	/** A row: the section header (shown only where a section starts) above the adapter's row view. */
	static class WrapperView extends LinearLayout {
		/**
		 * The views now inside this row; getView hands them back to the adapter as convertViews.
		 */
		View mItem;
		View mHeader;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		boolean hasHeader() {
			// A reused row keeps its header view but hides it with GONE, so only a visible header
			// counts as the start of a section.
			return mHeader != null && mHeader.getVisibility() == VISIBLE;
		}

		void update(View item, View header) {
			if (item != mItem) {
				if (mItem != null) {
					removeView(mItem);
				}
				mItem = item;
				// A view can have only one parent, so one the adapter took from elsewhere is
				// detached first, or addView would throw.
				if (item.getParent() instanceof ViewGroup) {
					((ViewGroup) item.getParent()).removeView(item);
				}
				addView(item);
			}
			if (header != null) {
				if (header != mHeader) {
					if (mHeader != null) {
						removeView(mHeader);
					}
					mHeader = header;
					if (header.getParent() instanceof ViewGroup) {
						((ViewGroup) header.getParent()).removeView(header);
					}
					addView(header, 0);
				}
				header.setVisibility(VISIBLE);
			} else if (mHeader != null) {
				mHeader.setVisibility(GONE);
			}
		}
	}

	/** Passes everything to the sticky adapter and wraps its rows with their headers. */
	static class Wrapper implements ListAdapter {
		final StickyListHeadersAdapter mDelegate;

		Wrapper(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(parent.getContext());
			// wrapper is passed as the parent so the adapter inflates with fitting layout params;
			// the returned view may differ from wrapper.mItem.
			View item = mDelegate.getView(position, wrapper.mItem, wrapper);
			View header = null;
			// For example, header ids 1, 1, 2 give headers at positions 0 and 2 only.
			if (position == 0
					|| mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1)) {
				header = mDelegate.getHeaderView(position, wrapper.mHeader, wrapper);
			}
			wrapper.update(item, header);
			return wrapper;
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mDelegate.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDelegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDelegate.unregisterDataSetObserver(observer);
		}
	}

	/** A Wrapper that also passes on the adapter's sections, for fast scrolling. */
	static class SectionWrapper extends Wrapper implements SectionIndexer {

		SectionWrapper(StickyListHeadersAdapter delegate) {
			super(delegate);
		}

		@Override
		public Object[] getSections() {
			return ((SectionIndexer) mDelegate).getSections();
		}

		@Override
		public int getPositionForSection(int section) {
			return ((SectionIndexer) mDelegate).getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return ((SectionIndexer) mDelegate).getSectionForPosition(position);
		}
	}
}
