/*
 * Shows a paged list of news rows for one class id. A background GetNewsListRunnable fetches a
 * page and reports to mListHandler, which toggles the list, empty and error views and the
 * load-more footer. Meanwhile a CursorLoader on the content provider feeds the adapter. Call order
 * matters: onCreate makes the view binder, onCreateViewSafe builds the views and the adapter that
 * use it, and onActivityCreated starts the loader and the first fetch.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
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
import com.calvivio.hospital.HealthDetailInfoActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.BaseViewBinder;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.HospitalContentProvider;
import com.calvivio.hospital.thread.GetNewsListRunnable;

public class BaseListFragment extends BaseFragment {

	protected ListView mListView;
	protected ImageView imgnot;
	protected View mFootView = null;
	protected ECFSimpleCursorAdapter mSimpleAdapter = null; // 数据适配器
	protected Button mRefreshButton = null; // 重新加载按钮
	protected View emptyView = null;// 判断为空
	protected LinearLayout mLoadError = null; // 装载错误

	/**
	 * Page number of the next fetch, starting at 1; the handler replaces it with the index each
	 * reply reports.
	 */
	protected int mPageIndex = 1; // 初始页面
	protected int mPageSize = 10; // 每页10条
	protected int mTotalPageCount = 1; // 总页数
	protected String mClassId = null; // 列表的类ID
	protected boolean isRefresh = true;

	/**
	 * At most one fetch runs through this field at a time: loadData stops the previous runnable
	 * before starting a new one.
	 */
	private GetNewsListRunnable mNewsListRunnable;

	protected BaseViewBinder mListViewBinder = null;

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			itemClick(parent, view, position, id);
		}
	};

	/* 以下为数据处理事件 */

	/** 跳转到二级列表 */
	protected void itemClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		Intent intent = new Intent(getActivity(), HealthDetailInfoActivity.class);
		Bundle bundle = new Bundle();
		// Needs the fragment arguments to be set; the tapped position is passed as the index into
		// the detail screen.
		bundle.putString("title", getArguments().getString("classname"));
		bundle.putInt("index", position);
		bundle.putString("first", "0");
		bundle.putString("classid",mClassId);
		intent.putExtras(bundle);
		getActivity().startActivityFromFragment(mFragment, intent, -1);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		isRefresh = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isRefresh = true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFragment = this;

		// Built here, before onCreateViewSafe hands it to the adapter and onDestroy disposes it.
		mListViewBinder = initViewBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mListViewBinder.dispos();
		System.gc();
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.listview_layout, container, false);

		mListView = (ListView) v.findViewById(android.R.id.list);
		isRefresh = true;

		mListView.setOnItemClickListener(listItemClick);

		emptyView = v.findViewById(android.R.id.empty);
		mListView.setEmptyView(emptyView);
	
		if (needFootView()) {

			mFootView = inflater.inflate(R.layout.custom_column_btn_layout,
					null);
			// The footer is added before any setAdapter call, as ListView requires on older
			// Android versions.
			mListView.addFooterView(mFootView);
			mRefreshButton = (Button) mFootView.findViewById(R.id.custom_btn);
			mRefreshButton.setText(R.string.get_10_more);

			mRefreshButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moves to the next page before fetching: page 1 becomes 2, and the button
					// reads loading until the handler resets its text.
					mPageIndex++;
					mRefreshButton.setText(R.string.loading);
					loadData();
				}
			});
		}

		mSimpleAdapter = initAdapter();

		mSimpleAdapter.setViewBinder(mListViewBinder);
		mLoadError = (LinearLayout) v.findViewById(R.id.original_netease_bg);
		// Tapping the error panel hides it and refetches the current page.
		mLoadError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoadError.setVisibility(View.GONE);

				loadData();
			}
		});

		return v;
	}

	protected BaseViewBinder initViewBinder() {
		return new BaseViewBinder();
	}

	protected ECFSimpleCursorAdapter initAdapter() {
		// Binds the smalllogo, news_doc_title and description columns to the img, title and
		// desc_title views in that order; FLAG_REGISTER_CONTENT_OBSERVER lets the adapter see
		// later content changes.
		return new ECFSimpleCursorAdapter(
				getActivity(), R.layout.list_item, null, new String[] {
						"smalllogo",
						"news_doc_title",
						"description"}, new int[] {
						R.id.img,
						R.id.title,R.id.desc_title}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
						HospitalContant.CachePath, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isRefresh = false;
		// Runs once the host activity exists, since both the loader manager and the progress
		// display come from it; the loader is set up before the first fetch.
		buildLoader();
		loadData();
	}

	protected void buildLoader() {
		// Reads classid and loadid from the arguments; mClassId must be set here because the
		// loader query and loadData both use it.
		mClassId = getArguments().getString("classid");
		initLoader(getArguments().getInt("loadid"), mClassId);
	}

	/**
	 * The host activity must be a BaseActivity: progress is shown on it here, and the handler
	 * dismisses it when a reply arrives.
	 */
	protected void loadData() {
		((BaseActivity) getActivity()).showProgress();

		if (mNewsListRunnable != null)
			mNewsListRunnable.stop();

		mNewsListRunnable = new GetNewsListRunnable(getActivity(), mClassId,
				mPageIndex, mPageSize, mListHandler);

		new Thread(mNewsListRunnable).start();
	}

	protected void showLoading() {
		mListView.setVisibility(View.GONE);
		mLoadError.setVisibility(View.GONE);
	}

	protected void showError() {
		((BaseActivity) getActivity()).dismissProgress();

		mListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		mLoadError.setVisibility(View.VISIBLE);
	}

	// 1：加载失败，2：加载中，3：加载完成，其他：分页数据
	protected Handler mListHandler = new Handler() {
		// Created without a looper argument, so messages are handled on the thread that built the
		// fragment. Codes are 1 for failure, 2 for loading and 3 for done; any other code carries
		// a Bundle with index and count. For example, index 3 with count 3 removes the footer on
		// the last page, while index 2 with count 5 keeps it visible.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Drops replies that arrive after the fragment has left its activity or while the
			// activity is finishing.
			if(BaseListFragment.this.getActivity()==null || getActivity().isFinishing())
				return;
			((BaseActivity) getActivity()).dismissProgress();

			if (mRefreshButton != null)
				mRefreshButton.setText(R.string.get_more);
			if (msg.what == 1) {
				showError();
			} else if (msg.what == 2) {
				showLoading();
			} else if (msg.what == 3) {
				if (mListView.getAdapter() == null) {
					mListView.setAdapter(mSimpleAdapter);
				}
			} else {
				mListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.VISIBLE);

				mLoadError.setVisibility(View.GONE);

				Bundle bundle = (Bundle) msg.obj;

				mPageIndex = bundle.getInt("index");

				mTotalPageCount = bundle.getInt("count");

				if (mListView.getAdapter() == null) {
					mListView.setAdapter(mSimpleAdapter);
				}

				if (mPageIndex == mTotalPageCount) {
					if (mListView.getFooterViewsCount() > 0) {
						mListView.removeFooterView(mFootView);
					}
				} else if (mFootView != null) {
					mFootView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	protected void initLoader(final int Loaderid,
			final String classId) {

		// initLoader reuses an existing loader with the same id instead of creating a new one.
		getActivity().getSupportLoaderManager().initLoader(
				Loaderid,
				null,
				new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {

						Log.d("list", "on create loader" + classId);

						Uri dataUrl = null;

						String selection = null;

						String[] selectionArgs = null;
						// classId must not be null. The value -1 reads all favorites unfiltered;
						// any other value reads news rows whose news_col_id equals it and whose
						// news_is_first is 0.
						if (classId.equals("-1")) // 我的收藏
						{
							((BaseActivity) getActivity()).dismissProgress();
							dataUrl = HospitalContentProvider.FAVORITE_CONTENT_URI;
						} else {
							dataUrl = HospitalContentProvider.NEWS_CONTENT_URI;
							selection = "news_col_id = ? and news_is_first = 0";
							selectionArgs = new String[] { classId };
						}
						return new CursorLoader(
								getActivity(), dataUrl, null, selection,
								selectionArgs, null);
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader,
							Cursor data) {
						// swapCursor leaves the old cursor open for the loader to close, which
						// changeCursor would not.
						mSimpleAdapter.swapCursor(data);
						mSimpleAdapter.notifyDataSetChanged();
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						mSimpleAdapter.swapCursor(null);
					}
				});
	}

	/**
	 * Subclasses return false to build the list without the load-more footer.
	 */
	protected boolean needFootView() {
		return true;
	}
}
