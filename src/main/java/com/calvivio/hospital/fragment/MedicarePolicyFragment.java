/*
 * Shows a list of medicare policy news titles in two steps. buildLoader fetches the class id for
 * the "columnid" argument on a background thread and posts it to handler. On success, handler
 * stores the id in mClassId, starts the news list fetch and initialises the loader with it.
 * Tapping a row opens HealthDetailInfoActivity with the row position and class id.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calbedor.tools.android.BaseRunnable;
import com.calvivio.hospital.HealthDetailInfoActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.thread.GetNewsListRunnable;
import com.calvivio.hospital.utils.HttpHelper;

import org.json.JSONObject;

/**
 * fragment 用于显示医保政策
 */
public class MedicarePolicyFragment extends BaseListFragment {

	/**
	 * This stays "0" until the id request succeeds. A failure message takes the default branch, so
	 * no list is loaded.
	 */
	String mClassId = "0";
	private GetjyznbyidDetail runnable;
	private GetNewsListRunnable mNewsListRunnable;

	public static MedicarePolicyFragment newInstance(Bundle args) {
		MedicarePolicyFragment f = new MedicarePolicyFragment();
		f.setArguments(args);
		return f;
	}

	/*
	 * 获取相应栏目的新闻列表
	 */
	protected void loadData() {
		// Any running list fetch is stopped before a new one replaces it, so only the latest page
		// request is kept.
		if (mNewsListRunnable != null) {
			mNewsListRunnable.stop();
		}
		mNewsListRunnable = new GetNewsListRunnable(getActivity(), mClassId,
				mPageIndex, mPageSize, mListHandler);
		new Thread(mNewsListRunnable).start();
	}

	/**
	 * The handler is bound to the looper of the thread that creates the fragment, so the id is
	 * handled there rather than on the fetch thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				// obj holds the "data" string that GetjyznbyidDetail sends only when the response
				// code is 1.
				mClassId = msg.obj.toString();
				loadData();
				initLoader(1, mClassId);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void buildLoader() {
		int columnid = getArguments().getInt("columnid");
		// 得到参数
		runnable = new GetjyznbyidDetail(handler, columnid);
		new Thread(runnable).start();
	}

	@Override
	protected ECFSimpleCursorAdapter initAdapter() {
		// 适配器
		return new ECFSimpleCursorAdapter(getActivity(),
				R.layout.ncms, null, new String[] { "news_doc_title" },
				new int[] { R.id.textView1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, HospitalContant.CachePath, true);
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), HealthDetailInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", "医保政策");
		bundle.putInt("index", position);
		bundle.putString("first", "0");
		bundle.putString("classid", mClassId);
		intent.putExtras(bundle);
		// A request code of -1 means no result is expected back from the detail screen.
		getActivity().startActivityFromFragment(mFragment, intent, -1);
	}

	class GetjyznbyidDetail extends BaseRunnable {
		private int columnid;

		public GetjyznbyidDetail(Handler mHandler, int columnid) {
			super(mHandler);
			this.columnid = columnid;
		}

		@Override
		public void run() {
			JSONObject result = HttpHelper.getjyznbyid(columnid);
			if (result != null) {
				// A missing "code" reads as -1, which sends a failure. A null response from
				// HttpHelper also sends a failure, with a fixed message.
				int code = result.optInt("code", -1);
				String msg = result.optString("msg");
				if (code == 1) {
					sendMessage(0, result.optString("data"));
				} else {
					sendMessage(-1, msg);
				}

			} else {
				sendMessage(-1, "未获取到相应数据");
			}
		}
	}
}
