/*
 * Lists the locally stored bookings, highest `_id` first, and lets the user cancel one that is
 * still pending. `loadData` copies every row of the booking table into `mReusterData` and sets a
 * new adapter on the list. Clicking a row's image starts a `tijaRunable` on a background thread,
 * which replies through `Chandler`. On a success code the handler sets that row's state to 1 in
 * the database and calls `loadData` again. The `id` field carries the cancelled row's `_id` from
 * the click to the handler.
 */
package com.calvivio.hospital;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.android.MyLog;
import com.calvivio.hospital.dao.DoctorDataBase;
import com.calvivio.hospital.thread.tijaRunable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReserveActivity extends BaseActivity {

	/**
	 * Each row is a map of strings keyed by column name, except that "ysmc" is read from the
	 * "rymc" column; `loadData` clears and refills it, and the adapter holds the same list by
	 * reference.
	 */
	protected List<Map<String, Object>> mReusterData;
	ListView reserveList = null;
	int reserveSlot = 0;
	/**
	 * `_id` of the booking whose cancellation is in flight; it is set just before the thread
	 * starts, so a later click replaces it.
	 */
	String id;
	TextView txttime, txtname, txtgh, txtok;
	/**
	 * Only the latest cancel request is kept: a new click calls `stop()` on the previous runnable
	 * before replacing it.
	 */
	tijaRunable sub;
	private Handler Chandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The progress shown at the click is dismissed for every reply, whatever its outcome.
			dismissProgress();

			if (msg.what == 0) {

				Map<String, String> map = (Map<String, String>) msg.obj;

				if (map != null) {
					String code = map.get("code");
					String guid = map.get("guid");
					String num = map.get("num");

					if (code.equals("1")) {
						DoctorDataBase db = DoctorDataBase
								.getInstance(ReserveActivity.this);
						ContentValues values = new ContentValues();
						// State 1 makes the adapter show the other image and answer further clicks
						// with a toast instead of a request.
						values.put("state", 1);
						long rows = db.update(DoctorDataBase.BookRegisterTableName, values,
								"_id=?",
								new String[] { id });

						// The list is reloaded and success reported only when a row with that
						// `_id` was updated; otherwise nothing is shown.
						if (rows > 0) {
							loadData();
							showToast("取消预约成功！");
						}

					} else {
						// For any code other than "1", the reply's "guid" value is shown as the
						// message.
						showToast(guid);
					}

				} else {
					// A null reply map is reported as a network problem.
					showToast("请检查网络是否通畅！");
				}

			} else {
				MyLog.d("listshow", "没数据");
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve);
		initCommonCtrl(true);

		mTop_main_text.setText("我的预约");

		mReusterData = new ArrayList<Map<String, Object>>();
		
		loadData();

	}

	protected void loadData() {

		mReusterData.clear();// 清空list

		DoctorDataBase db = DoctorDataBase.getInstance(this);

		// With no selection, every row is returned, sorted by `_id` descending.
		Cursor cursor = db.query(DoctorDataBase.BookRegisterTableName, null, null, null,
				"_id desc");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				// `String.valueOf` turns a null column into the text "null", so every stored value
				// is a non-null string for the `toString` calls in `getView`.
				map.put("_id", String.valueOf(cursor
						.getString(cursor.getColumnIndex("_id"))));
				map.put("yyrq", String.valueOf(cursor.getString(cursor
						.getColumnIndex("yyrq"))));
				map.put("gzsd", String.valueOf(cursor.getString(cursor
						.getColumnIndex("gzsd"))));
				map.put("ysmc", String.valueOf(cursor.getString(cursor
						.getColumnIndex("rymc"))));
				map.put("ghf", String.valueOf(cursor.getString(cursor
						.getColumnIndex("ghf"))));
				map.put("ksmc", String.valueOf(cursor.getString(cursor
						.getColumnIndex("ksmc"))));
				map.put("guid", String.valueOf(cursor.getString(cursor
						.getColumnIndex("guid"))));
				map.put("num", String.valueOf(cursor.getString(cursor
						.getColumnIndex("num"))));
				map.put("ksbm", String.valueOf(cursor.getString(cursor
						.getColumnIndex("ksbm"))));
				map.put("ysbm", String.valueOf(cursor.getString(cursor
						.getColumnIndex("ysbm"))));
				map.put("state", String.valueOf(cursor.getString(cursor
						.getColumnIndex("state"))));

				mReusterData.add(map);

			} while (cursor.moveToNext());
		}
		db.close();

		// A new adapter is attached on each load rather than updating the old one, so every reload
		// rebuilds all rows.
		reserveList = (ListView) findViewById(R.id.list);

		reserveList.setAdapter(new CustomSimpleAdapter(this,
				mReusterData));

	}

	/**
	 * Builds a fresh row view on every call without reusing `convertView`, binding booking fields
	 * and the cancel action.
	 */
	public class CustomSimpleAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		private List<Map<String, Object>> items;

		Context mcontext;

		public CustomSimpleAdapter(Context context,
				List<Map<String, Object>> items) {
			this.mcontext = context;
			this.items = items;
			this.layoutInflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = layoutInflater.inflate(R.layout.reserve_item, null);
			String datetime = items.get(position).get("yyrq").toString() + " "
					+ items.get(position).get("gzsd").toString();
			String gh = items.get(position).get("ghf").toString();
			String dname = items.get(position).get("ysmc").toString();
			String hname = items.get(position).get("ksmc").toString();
			// 0 means cancellable and 1 cancelled; any other number shows the cancelled image but
			// clicks then do nothing.
			final int state = Integer.parseInt(items.get(position).get("state")
					.toString());
			final String guid = items.get(position).get("guid").toString();
			final String _id = items.get(position).get("_id").toString();
			String num = items.get(position).get("num").toString();

			TextView txtnum = (TextView) view.findViewById(R.id.textnum);
			txtnum.setText(num);

			// `txttime`, `txtname` and `txtgh` are activity fields overwritten for each row built,
			// so they end up pointing at the last row's views.
			txttime = (TextView) view.findViewById(R.id.texttime);
			txttime.setText(datetime);

			txtname = (TextView) view.findViewById(R.id.textdo);
			txtname.setText(hname + "/" + dname);

			txtgh = (TextView) view.findViewById(R.id.textexpenses);
			txtgh.setText(gh + "元");

			final ImageView img = (ImageView) view.findViewById(R.id.imageView1);

			if (state == 0) {
				img.setImageResource(R.drawable.cancel);
			} else {
				img.setImageResource(R.drawable.abolishment);
			}

			img.setEnabled(true);

			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (state == 0) {

						if (sub != null) {
							sub.stop();
						}

						// The image is disabled to block repeated requests; it is only enabled
						// again when `loadData` inflates new rows.
						img.setEnabled(false);
						showProgress();
						id = _id;
						sub = new tijaRunable(Chandler, guid);
						new Thread(sub).start();

					} else if (state == 1) {
						showToast("已取消，请勿重复操作！");
					}

				}
			});

			view.setTag(view);
			return view;
		}

	}
}
