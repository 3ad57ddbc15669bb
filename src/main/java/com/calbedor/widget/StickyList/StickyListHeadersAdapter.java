package com.calbedor.widget.StickyList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows belong to sections; StickyListHeadersListView shows a section's
 * header above its first row and keeps the current one pinned at the top.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/** The header view for the section of the row at position, reusing convertView if given. */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** The id of the row's section; neighbouring rows with the same id share one header. */
	long getHeaderId(int position);
}
