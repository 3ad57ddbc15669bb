/*
 * Lists doctors whose schedule rows match the date, department and doctor name passed in the
 * intent, one row per doctor, with an icon showing whether places remain. onCreate reads the
 * extras, loadData turns them into one SQL query and copies each result row into a map of strings,
 * and the inner adapter builds list rows from those maps. Tapping the icon of a doctor with free
 * places opens ReusterAtivity with that row's slot, fees and identifiers.
 */
package com.calvivio.hospital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.hospital.dao.DoctorDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentDoctorActivity extends BaseActivity {
	String time = "";
	String hid = "";
	String did = "";
	String dname = "";
	String hname = "";
	ListView doctorList = null;
	int type = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.appointmentdoctor);
		initCommonCtrl(true);
		Intent inte = this.getIntent();
		// The hname extra serves both as the screen title and as the department filter in
		// loadData.
		String title = inte.getStringExtra("hname");
		this.time = inte.getStringExtra("time");
		this.hid = inte.getStringExtra("hid");
		this.did = inte.getStringExtra("did");
		this.dname = inte.getStringExtra("name");
		this.hname = inte.getStringExtra("hname");
		// type 0 means exactly this date; any other value (default 1) means this date or later.
		this.type = inte.getIntExtra("type", 1);
		this.mTop_main_text.setText(title);
		mReusterData = new ArrayList<Map<String, Object>>();
		loadData();
	}

	protected List<Map<String, Object>> mReusterData;

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	protected void loadData() {
		this.mReusterData.clear();
		// yyrq is compared as text. Zero-padded yyyy-MM-dd strings sort the same as the dates they
		// name. Grouping by rymc gives one row per doctor name; with max() SQLite takes the other
		// columns from the row with the most places left, so a doctor shows as free while any slot is.
		String sqls = "select *,max(yysx-yyys) from schedulingtab where  yyrq >= '"
				+ quote(time) + "'";
		// For an exact-date search the date condition is replaced rather than added to, so the
		// filters below still apply.
		if (type == 0) {
			sqls = "select *,max(yysx-yyys) from schedulingtab where yyrq = '"
					+ quote(time) + "'";
		}
		// Each filter is a substring match, and an empty or missing value adds no condition.
		if (hname != null && hname != "") {
			sqls += " and ksmc like '%" + quote(hname) + "%' ";
		}
		if (dname != null && dname != "") {
			sqls += " and rymc like '%" + quote(dname) + "%' ";
		}
		sqls += " group by rymc";
		DoctorDataBase db = DoctorDataBase.getInstance(this);
		// The query runs only after group by is appended, so every row has a distinct rymc.
		Cursor c = db.query(sqls);
		if (c != null) {
			if (c.moveToFirst()) {
				while (c.isAfterLast() == false) {
					Map<String, Object> map = new HashMap<String, Object>();
					// String.valueOf turns a null column into the text "null", so each map value
					// is a non-null string.
					map.put("yyrq", String.valueOf(c.getString(c
							.getColumnIndex("yyrq"))));
					map.put("gzsd", String.valueOf(c.getString(c
							.getColumnIndex("gzsd"))));
					map.put("yybm", String.valueOf(c.getString(c
							.getColumnIndex("yybm"))));
					map.put("ghf", String.valueOf(c.getString(c
							.getColumnIndex("ghf"))));
					map.put("zlf", String.valueOf(c.getString(c
							.getColumnIndex("zlf"))));
					map.put("yyys", String.valueOf(c.getString(c
							.getColumnIndex("yyys"))));
					map.put("yysx", String.valueOf(c.getString(c
							.getColumnIndex("yysx"))));
					map.put("yybm", String.valueOf(c.getString(c
							.getColumnIndex("yybm"))));
					map.put("ksdm", String.valueOf(c.getString(c
							.getColumnIndex("ksdm"))));
					map.put("ksmc", String.valueOf(c.getString(c
							.getColumnIndex("ksmc"))));
					map.put("ysbm", String.valueOf(c.getString(c
							.getColumnIndex("ysbm"))));
					map.put("rymc", String.valueOf(c.getString(c
							.getColumnIndex("rymc"))));
					this.mReusterData.add(map);
					c.moveToNext();
				}
			}
		}
		// The database is closed only after every row has been copied into mReusterData.
		db.close();
		this.doctorList = (ListView) findViewById(R.id.list);
		// The header view is added before setAdapter.
		View v = getLayoutInflater().inflate(R.layout.doctorlisthead, null);
		this.doctorList.addHeaderView(v);
		this.doctorList.setAdapter(new CustomSimpleAdapter(this,
				this.mReusterData));
	}

	/**
	 * Builds one row per map in the list it is given, which is the same list loadData fills.
	 * getItem returns the position rather than the map, so callers index items themselves.
	 */
	public class CustomSimpleAdapter extends BaseAdapter {
		Context mcontext;
		private List<Map<String, Object>> items = null;
		private LayoutInflater layoutInflater;

		public CustomSimpleAdapter(Context context,
				List<Map<String, Object>> list) {
			mcontext = context;
			items = list;
			layoutInflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return pos;
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			View view = layoutInflater.inflate(R.layout.reguster_item, null);
			String name = items.get(position).get("rymc").toString();
			double gh = Double.parseDouble(items.get(position).get("ghf")
					.toString());
			double zl = Double.parseDouble(items.get(position).get("zlf")
					.toString());
			// The total charge is the registration fee plus the treatment fee. For example, ghf
			// "5" and zlf "10" give 15.0, which is sent on as the text "15.0".
			final double gzf = gh + zl;
			final int number = Integer.parseInt(items.get(position)
					.get("yysx").toString());
			final int num = Integer.parseInt(items.get(position).get("yyys")
					.toString());
			TextView txtname = (TextView) view.findViewById(R.id.text_name);
			txtname.setText(name);
			TextView txtm = (TextView) view.findViewById(R.id.text_description);
			txtm.setText(items.get(position).get("ksmc").toString());
			ImageView img = (ImageView) view.findViewById(R.id.iview);
			// yysx minus yyys is the number of places still open. For example, 20 and 18 leave 2,
			// which shows the bookable icon, while 20 and 20 shows the full icon.
			if ((number - num) > 0) {
				img.setImageResource(R.drawable.subscribes);
			} else {
				img.setImageResource(R.drawable.ausgebuchts);
			}
			img.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// The same free-place test is checked again on click, so a full doctor shows a
					// toast instead of opening the booking screen.
					if ((number - num) > 0) {
						Intent inten = new Intent(
								AppointmentDoctorActivity.this,
								ReusterAtivity.class);
						inten.putExtra("time", items.get(position).get("gzsd")
								.toString());
						// times carries the date searched on, while time carries the chosen slot's
						// gzsd.
						inten.putExtra("times",
								AppointmentDoctorActivity.this.time);
						inten.putExtra("gh", String.valueOf(gzf));
						inten.putExtra("did", items.get(position).get("ysbm")
								.toString());
						inten.putExtra("dname", items.get(position).get("rymc")
								.toString());
						inten.putExtra("hid", items.get(position).get("ksdm")
								.toString());
						inten.putExtra("hname", items.get(position).get("ksmc")
								.toString());
						inten.putExtra("type",
								AppointmentDoctorActivity.this.type);
						inten.putExtra("yybm", items.get(position).get("yybm")
								.toString());
						AppointmentDoctorActivity.this.startActivity(inten);
					} else {
						showToast("预约已满！");
					}
				}
			});
			view.setTag(view);
			return view;
		}
	}
}
