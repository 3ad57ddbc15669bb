/*
 * A screen where the user picks a locally stored person from a spinner, types a number and submits
 * both to a PatientRunable on a background thread. A CursorLoader over PersonContentProvider feeds
 * PersonAdapter. Each spinner selection calls initPerson, whose getItemText call copies that row's
 * ID, cid and realname into the activity fields carid, number, name and txtname. The runnable
 * reports back through mHandler. On code 1 the number is stored in that person's row and
 * HospitalMessage is opened with it; other codes show a toast. Any message dismisses the progress
 * dialog shown on submit.
 */
package com.calvivio.hospital.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbedor.tools.android.CommonHelper;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.PersonContentProvider;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.thread.PatientRunable;

import java.util.List;
import java.util.Map;

public class BeHospitalizedLogActivity extends BaseActivity {
	/**
	 * One listener instance serves both the submit image (imageView2) and the back image
	 * (imageView4).
	 */
	ll_OnClick click;
	ImageView imgdl, imgfh;
	EditText edinum;
	/**
	 * The runnable started by the latest submit; a new submit stops it before replacing it.
	 */
	PatientRunable patie;
	protected ProgressDialog progressDialog;
	Spinner spinnerPersonSelect;
	PersonAdapter personAdapter;

	List<Map<String, Object>> mylist = null;
	/**
	 * Set once, on the first selection, to "<row _ID>@" plus
	 * CommonHelper.getMidNotSecret(mContext); for row 5 it begins "5@".
	 */
	String personId = null;
	String personname = null;
	String consultId = null;
	String departmentName = null;

	/**
	 * Written by getItemText for the selected row and read by the submit click and by mHandler
	 * case 1; they stay "" until a person has been selected.
	 */
	String carid = "", txtname = "", name = "", number = "";
	int type = 1;
	/**
	 * The number as it stood at submit time; it is passed to HospitalMessage as the "number"
	 * extra.
	 */
	String num = "";
	int se = 0;

	// 本地保存的个人
	String currentPersonDesc = "";

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and the
	 * worker thread's results are handled there.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			super.handleMessage(msg);
			switch (msg.what) {
			// Code 1 is success. The typed number goes into the "hospita" column of the person row
			// whose ID is carid, the person last selected in the spinner.
			case 1: {
				PersonDataBase db = PersonDataBase.getInstance(BeHospitalizedLogActivity.this);
				ContentValues values = new ContentValues();
				values.put("hospita", edinum.getText()
						.toString());
				db.update(PersonDataBase.PersonTableName, values, "ID=?",
						new String[] { carid });
				Intent intent = new Intent(BeHospitalizedLogActivity.this,
						HospitalMessage.class);
				// Uses num captured at submit rather than re-reading the field, so later edits to
				// the field are not sent.
				intent.putExtra("number", num);
				startActivity(intent);
				// Finishing removes this screen, so going back from HospitalMessage skips it.
				finish();
			}

				break;
			// Codes -3 and -4 show fixed messages and keep the screen open for another try.
			case -3:

				showToast("您的信息有误！");
				break;
			case -4:
				showToast("您没有权限查看此信息！");
				break;
			default:
				// Any other code must carry a String in msg.obj, or the cast fails.
				showToast((String) msg.obj);
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.behospitalizedlog);
		initCommonCtrl(true);

		click = new ll_OnClick();
		edinum = (EditText) findViewById(R.id.editText1);
		imgdl = (ImageView) findViewById(R.id.imageView2);
		imgdl.setOnClickListener(click);
		imgfh = (ImageView) findViewById(R.id.imageView4);
		imgfh.setOnClickListener(click);

		// The adapter starts without a cursor and shows no rows until the loader delivers one.
		personAdapter = new PersonAdapter(null);

		spinnerPersonSelect = (Spinner) findViewById(R.id.talkactivity_spinner_personselect);
		spinnerPersonSelect.setAdapter(personAdapter);
		spinnerPersonSelect
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						initPerson(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// The adapter is already attached to the spinner, so the loaded cursor is shown as soon as
		// it arrives.
		initPersonLoader();

		mTop_main_text.setText("住院");
		edinum.setText("");
	}

	/**
	 * Only the first selection sets personId and consultId; every selection sets
	 * currentPersonDesc and the selected person's carid, number, name and txtname.
	 */
	private void initPerson(int pos) {
		if (personId == null) {
			personId = new StringBuilder(String.valueOf(personAdapter
					.getItemId(pos))).append("@")
					.append(CommonHelper.getMidNotSecret(mContext)).toString();
			if (consultId == null) {
				consultId = java.util.UUID.randomUUID().toString();
			}
		}
		currentPersonDesc = personAdapter.getItemText(pos);
	}

	/**
	 * Loader 0 queries every row and column of the person URI in default order.
	 */
	private void initPersonLoader() {
		getSupportLoaderManager().initLoader(0, null,
				new LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int arg0, Bundle bundle) {
						CursorLoader cursorLoader = new CursorLoader(mContext,
								PersonContentProvider.PERSON_CONTENT_URI, null,
								null, null, null);
						return cursorLoader;
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader,
							Cursor cursor) {
						personAdapter.swapCursor(cursor);
						// Without this notify the spinner would keep drawing the old row count.
						personAdapter.notifyDataSetChanged();

					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						// Passing null closes the adapter's current cursor and leaves it empty.
						personAdapter.swapCursor(null);
					}
				});
	}

	/**
	 * Adapts the person cursor to the spinner. Each accessor first moves the shared cursor to the
	 * requested row, so values must be read before the next move.
	 */
	class PersonAdapter extends BaseAdapter {
		private Cursor cursor;

		public PersonAdapter(Cursor cursor) {
			this.cursor = cursor;
		}

		/**
		 * The old cursor is closed and dropped before the new one is examined. A new cursor is
		 * adopted only when it has at least one row; otherwise the adapter holds none.
		 */
		public void swapCursor(Cursor c) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (c == null) {
				return;
			}
			if (c.moveToFirst()) {
				cursor = c;
			}

		}

		@Override
		public int getCount() {
			// Zero rows while no cursor is held, which covers both an empty query and a reset
			// loader.
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			if (cursor == null) {
				return null;
			}
			cursor.moveToPosition(position);
			// Returns the shared cursor positioned on the row, not a copy of the row.
			return cursor;

		}

		@Override
		public long getItemId(int position) {
			if (cursor == null) {
				return 0;
			}
			cursor.moveToPosition(position);
			// The _ID column supplies the item id; 0 is returned when no cursor is held.
			return cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		}

		/**
		 * Besides returning realname ("" with no cursor), this overwrites the activity fields
		 * personname, carid, number, name and txtname from the row, which is how a selection
		 * reaches the submit step.
		 */
		public String getItemText(int position) {
			String itemText = "";
			if (cursor == null) {
				return itemText;
			}
			cursor.moveToPosition(position);
			personname = cursor.getString(cursor
					.getColumnIndex("realname"));
			carid = cursor
					.getString(cursor
							.getColumnIndex("ID"));
			// Here number comes from "cid".
			number = cursor.getString(cursor
					.getColumnIndex("cid"));
			name = cursor.getString(cursor
					.getColumnIndex("realname"));
			txtname = personname;

			itemText = personname;
			return itemText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);

			if (convertView == null) {
				// A recycled row view is reused; a new one is inflated only when none is passed
				// in.
				convertView = inflater.inflate(R.layout.simple_listitem, null);
			}

			// Drawing a row (the spinner's or a drop-down row) reads its values into locals, so the selected person's fields stay as
			// they are.
			if (cursor.moveToPosition(position)) {
				String carid = cursor.getString(cursor
						.getColumnIndex("ID"));
				String name = cursor.getString(cursor
						.getColumnIndex("realname"));
				String number = cursor.getString(cursor
						.getColumnIndex("hospita"));
				String personname = name;
				String txtname = personname;
				((TextView) convertView).setText(name);
			}

			return convertView;
		}
	}

	class ll_OnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int resid = v.getId();
			Intent intent = null;

			switch (resid) {
			case R.id.imageView2:

				if (edinum.getText().toString() != null
						&& !edinum.getText().toString().equals("")) {

					num = edinum.getText().toString();

					progressDialog = new ProgressDialog(BeHospitalizedLogActivity.this);
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(true);
					progressDialog.show();
					progressDialog.setContentView(R.layout.loadingbar_p);
					if (patie != null) {
						patie.stop();
					}
					// Uses name and carid from the last selected person; with no selection yet
					// both are "".
					patie = new PatientRunable(mHandler, BeHospitalizedLogActivity.this, num, name, carid);

					// Every submit runs on a new thread; results come back only through mHandler.
					new Thread(patie).start();

				} else {
					showToast("以上均为必填项，请填写完整信息！");
				}

				break;
			case R.id.imageView4:
				// The back image simply finishes the screen.
				finish();
				break;

			}
			if (intent != null) {
				startActivity(intent);
			}

		}
	}

}
