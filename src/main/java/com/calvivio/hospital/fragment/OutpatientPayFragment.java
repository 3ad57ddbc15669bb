/*
 * Lists outpatient payment records that are loaded off the UI thread. On every resume a
 * PayhzRunnable is started on a new thread with the handler, and a progress dialog is shown. The
 * handler dismisses the dialog on any message and, for what == 0, swaps in the delivered list and
 * a new adapter. Tapping a row opens PaymentResultActivity with that record's fields.
 */
package com.calvivio.hospital.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvivio.hospital.R;
import com.calvivio.hospital.activity.PaymentResultActivity;
import com.calvivio.hospital.adapter.PayResultAdapter;
import com.calvivio.hospital.dao.PaymentDataBase;
import com.calvivio.hospital.thread.PayhzRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutpatientPayFragment extends Fragment {
	private ListView listview;
	private Context context;
	private PayResultAdapter adapter;
	/**
	 * list is replaced by the handler, so the item click listener always reads whichever list was
	 * last delivered.
	 */
	private List<Map<String, Object>> list= new ArrayList<Map<String, Object>>();
	private PaymentDataBase db;
	protected ProgressDialog progressDialog;
	PayhzRunnable hz;

	/**
	 * The Handler is created when the fragment is constructed, so its messages are handled on that
	 * thread's looper, normally the main thread, where touching listview is allowed.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:

				if (list != null && list.size() > 0) {
					// This clears the list the old adapter holds before the reference moves to the
					// new data.
					list.clear();
				}
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> datalist = (List<Map<String, Object>>) msg.obj;
				list = datalist;
				// context is set in onCreateView, so a what == 0 message needs the view to have
				// been created first.
				adapter = new PayResultAdapter(context, list);
				listview.setAdapter(adapter);
				break;
			}

		}

	};

	@Override
	public void onResume() {
		super.onResume();

		// 获取数据库实例
		db = PaymentDataBase.getInstance(getActivity());
	
		// Data is reloaded on every resume. The list shown is emptied meanwhile, and told so.
		list.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		// The loading layout is set after show() because ProgressDialog builds its own content
		// when first shown, which would replace a layout set earlier.
		progressDialog.setContentView(R.layout.loadingbar_p);
		// The previous runnable is told to stop, so an older load does not deliver over a newer
		// one.
		if (hz != null) {
			hz.stop();
		}
		hz = new PayhzRunnable(handler, getActivity());
		new Thread(hz).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_list, null);
		listview = (ListView) view.findViewById(R.id.lv_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				Intent intent = new Intent(getActivity(),
						PaymentResultActivity.class);
				// Each record must hold all six keys; a missing one makes toString() throw a
				// NullPointerException.
				intent.putExtra("tn", list.get(position).get("pay_tn")
						.toString());
				intent.putExtra("cid", list.get(position).get("cid")
						.toString());
				intent.putExtra("realname", list.get(position).get("realname")
						.toString());
				intent.putExtra("pay_money", list.get(position).get("pay_money")
						.toString());
				intent.putExtra("pay_time", list.get(position).get("pay_time")
						.toString());
				intent.putExtra("pay_result",
						list.get(position).get("pay_result").toString());
				getActivity().startActivityFromFragment(
						OutpatientPayFragment.this, intent, -1);

			}

		});
		
		// This Activity is the context that later adapters are built with.
		context = getActivity();

		return view;
	}

}
