/*
 * Shows the saved favorites from the local content provider with no network fetch. The base
 * onActivityCreated still calls buildLoader and then loadData. buildLoader here queries all
 * favorites and toggles a no-data image, while loadData only dismisses progress and attaches the
 * adapter. No load-more footer is built, and taps open a reader screen with the tapped position.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.CollectReadActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.BaseViewBinder;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.HospitalContentProvider;

public class CollectFragment extends BaseListFragment {

	protected LinearLayout mLoadEmpty = null;

	/**
	 * Its own listener field; like the base one, it forwards taps to itemClick.
	 */
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			itemClick(parent, view, position, id);
		}
	};

	public static CollectFragment newInstance(Bundle bundle) {
		CollectFragment f = new CollectFragment();
		f.setArguments(bundle);
		return f;
	}

	protected BaseViewBinder initViewBinder() {
		return super.initViewBinder();
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Mirrors the base setup with a different layout and the no-data image, but does not
		// attach the empty view until data arrives.
		View v = inflater.inflate(R.layout.collectlist, container, false);

		mListView = (ListView) v.findViewById(android.R.id.list);
		isRefresh = true;

		mListView.setOnItemClickListener(listItemClick);

		imgnot = (ImageView) v.findViewById(R.id.notdata);
		emptyView = v.findViewById(android.R.id.empty);

		// needFootView returns false here, so this block is skipped.
		if (needFootView()) {

			mFootView = inflater.inflate(R.layout.custom_column_btn_layout,
					null);
			mListView.addFooterView(mFootView);
			mRefreshButton = (Button) mFootView.findViewById(R.id.custom_btn);
			mRefreshButton.setText(R.string.get_10_more);

			mRefreshButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPageIndex++;
					mRefreshButton.setText(R.string.loading);
					loadData();
				}
			});
		}

		mSimpleAdapter = initAdapter();

		mSimpleAdapter.setViewBinder(mListViewBinder);
		mLoadError = (LinearLayout) v.findViewById(R.id.original_netease_bg);
		// Retry here only calls this class's loadData, which reattaches the adapter without
		// fetching.
		mLoadError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoadError.setVisibility(View.GONE);

				loadData();
			}
		});

		return v;
	}

	protected ECFSimpleCursorAdapter initAdapter() {
		return new ECFSimpleCursorAdapter(
				getActivity(), R.layout.ncms, null, new String[] {

				"news_doc_title" }, new int[] { R.id.textView1 },
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
				HospitalContant.CachePath, true);
	}

	/**
	 * Runs once from onActivityCreated and on each error-panel tap; with no thread to wait on, the
	 * progress is dismissed at once.
	 */
	protected void loadData() {
		((BaseActivity) this.getActivity()).dismissProgress();

		mListView.setDivider(null);

		if (mListView.getAdapter() == null) {
			mListView.setAdapter(mSimpleAdapter);
		}
	}

	protected boolean needFootView() {
		return false;
	}

	protected void buildLoader()
	{
		// Always uses loader id 1 and ignores the classid and loadid arguments.
		getActivity().getSupportLoaderManager()
				.initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {

						return new CursorLoader(
								getActivity(),
								HospitalContentProvider.FAVORITE_CONTENT_URI,
								null, null, null, null);
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader,
							Cursor data) {

						// moveToFirst fails only on an empty cursor: zero rows shows the no-data
						// image, while one or more rows hides it and attaches the empty view.
						if (!data.moveToFirst())
							imgnot.setVisibility(View.VISIBLE);
						else {
							imgnot.setVisibility(View.GONE);
							mListView.setEmptyView(emptyView);
						}

						// The cursor is handed over even when empty, so the list clears as well.
						mSimpleAdapter.swapCursor(data);
						mSimpleAdapter.notifyDataSetChanged();
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						mSimpleAdapter.swapCursor(null);
					}
				});
	}

	protected void itemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(this.getActivity(),
				CollectReadActivity.class);
		// Passes only title and position, unlike the news lists, which also pass first and
		// classid.
		Bundle bundle = new Bundle();
		bundle.putString("title", "我的收藏");
		bundle.putInt("index", position);
		intent.putExtras(bundle);
		this.getActivity().startActivityFromFragment(mFragment, intent, -1);
	}
}
