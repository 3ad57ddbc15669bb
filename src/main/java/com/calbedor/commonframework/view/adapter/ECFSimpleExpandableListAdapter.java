/*
 * Expandable list adapter that binds group and child maps to inflated rows through one shared
 * bindView, which puts each from key's value into the view with the matching to id. Group rows
 * also set an indicator ImageView from a two-drawable array according to their expanded state.
 * Image URLs go through ECFSimpleAdapter.loadImage with this adapter's AsyncImageLoader, and rows
 * are reused whenever the list passes a convertView.
 */
package com.calbedor.commonframework.view.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tools.android.AsyncImageLoader;

/**
 * An expandable list adapter over group and child maps, bound like SimpleExpandableListAdapter
 * (text, drawable ids and image URLs cached into the given folder). Each group row's indicator
 * ImageView shows one drawable when collapsed and another when expanded.
 */
public class ECFSimpleExpandableListAdapter extends BaseExpandableListAdapter {

	protected Context mContext;

	private final LayoutInflater mInflater;

	private final List<? extends Map<String, ?>> mGroupData;
	private final int mGroupLayout;
	private final String[] mGroupFrom;
	private final int[] mGroupTo;

	/**
	 * One child list per group, indexed like mGroupData; it may be shorter than the group list or
	 * hold nulls.
	 */
	private final List<? extends List<? extends Map<String, ?>>> mChildData;
	private final int mChildLayout;
	private final String[] mChildFrom;
	private final int[] mChildTo;

	private final AsyncImageLoader mImageLoader;

	private final int mIndicatorId;
	private final int[] mIndicatorRes;

	/**
	 * @param cachePath folder for downloaded images; may be null
	 * @param indicatorId id of the ImageView in a group row that shows the state
	 * @param indicatorRes drawables {collapsed, expanded} for that ImageView
	 */
	public ECFSimpleExpandableListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom,
			int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo, String cachePath,
			int indicatorId, int[] indicatorRes) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mGroupData = groupData;
		mGroupLayout = groupLayout;
		mGroupFrom = groupFrom;
		mGroupTo = groupTo;
		mChildData = childData;
		mChildLayout = childLayout;
		mChildFrom = childFrom;
		mChildTo = childTo;
		mImageLoader = new AsyncImageLoader(cachePath);
		mIndicatorId = indicatorId;
		mIndicatorRes = indicatorRes;
	}

	@Override
	public int getGroupCount() {
		return mGroupData.size();
	}

	/** A group without a child list (the child list may be shorter) has no children. */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Groups past the end of the child list, or with a null entry, report zero children, so
		// the list never asks for their child rows.
		if (groupPosition >= mChildData.size() || mChildData.get(groupPosition) == null) {
			return 0;
		}
		return mChildData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so an id identifies a row only within
		// the current data.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups because they are only the child's index.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view = convertView != null ? convertView
				: mInflater.inflate(mGroupLayout, parent, false);
		bindView(view, mGroupData.get(groupPosition), mGroupFrom, mGroupTo);
		// Index 0 is the collapsed drawable and index 1 the expanded one; a null or shorter array,
		// or an indicator id that is not an ImageView, leaves the row as bound.
		if (mIndicatorRes != null && mIndicatorRes.length >= 2) {
			View indicator = view.findViewById(mIndicatorId);
			if (indicator instanceof ImageView) {
				((ImageView) indicator).setImageResource(mIndicatorRes[isExpanded ? 1 : 0]);
			}
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: mInflater.inflate(mChildLayout, parent, false);
		bindView(view, mChildData.get(groupPosition).get(childPosition), mChildFrom, mChildTo);
		return view;
	}

	private void bindView(View row, Map<String, ?> data, String[] from, int[] to) {
		// Pairs beyond the shorter of from and to are ignored, and ids not found in the row are
		// skipped.
		int count = Math.min(from.length, to.length);
		for (int i = 0; i < count; i++) {
			View v = row.findViewById(to[i]);
			if (v == null) {
				continue;
			}
			Object value = data.get(from[i]);
			// A missing value binds as empty text.
			String text = value == null ? "" : value.toString();
			// Checkable is tested first because views such as CheckBox are also TextViews; a
			// non-Boolean value for one of them falls through and sets its text instead.
			if (v instanceof Checkable && value instanceof Boolean) {
				((Checkable) v).setChecked((Boolean) value);
			} else if (v instanceof TextView) {
				((TextView) v).setText(text);
			} else if (v instanceof ImageView) {
				ImageView image = (ImageView) v;
				// Integer values are drawable ids and URL text loads in the background; any other
				// text is tried as a decimal drawable id, and failing that as a URI.
				if (value instanceof Integer) {
					image.setImageResource((Integer) value);
				} else if (ECFSimpleAdapter.isImageUrl(text)) {
					ECFSimpleAdapter.loadImage(mImageLoader, image, text);
				} else {
					try {
						image.setImageResource(Integer.parseInt(text));
					} catch (NumberFormatException e) {
						image.setImageURI(Uri.parse(text));
					}
				}
			}
		}
	}
}
