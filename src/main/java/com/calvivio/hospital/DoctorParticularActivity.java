/*
 * Shows one doctor's profile and schedule and lets the user start a booking. loadData chooses a
 * doctor table or view from the type, classid and sql extras, moves to the row at the id extra and
 * fills in name, qualification, speciality, description and photo. The photo may arrive later
 * through AsyncImageLoader's callback. It then reads that doctor's scheduling rows into
 * mReusterData. CustomSimpleAdapter shows each row as a time, a total fee and an availability
 * icon, and tapping the icon opens SubActivity with that slot's details.
 */
package com.calvivio.hospital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.android.AsyncImageLoader;
import com.calbedor.tools.android.AsyncLoader;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.DoctorDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorParticularActivity extends BaseActivity {
	/**
	 * loadData leaves this on the displayed doctor's row, and its doctoruuid column keys the
	 * schedule query.
	 */
	Cursor mCursor = null; // 医生的信息
	ListView mListView = null;
	ImageView imgd;
	TextView txtdesc;
	TextView txtposition;
	TextView txtname;
	TextView txtbegoodat;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorparticular);
		initCommonCtrl(true);
		// Must be created before loadData runs, because the photo lookup uses it.
		imageLoader = new AsyncImageLoader(HospitalContant.CachePath);
		imgd = (ImageView) this.findViewById(R.id.imageView1);
		txtdesc = (TextView) this.findViewById(R.id.txt_desc);
		txtposition = (TextView) this.findViewById(R.id.txt_position);
		txtname = (TextView) this.findViewById(R.id.txt_name);
		txtbegoodat = (TextView) this.findViewById(R.id.txt_begoodat);
		mListView = (ListView) this.findViewById(android.R.id.list);

		loadData();
	}
	private AsyncImageLoader imageLoader;

	protected void loadData() {
		Intent inte = this.getIntent();
		int id = inte.getIntExtra("id", 0);
		String classid = inte.getStringExtra("classid");
		String name = inte.getStringExtra("name");
		String sql = inte.getStringExtra("sql");
		// A missing extra gives -1, so it falls through to the classid checks.
		int type = inte.getIntExtra("type", -1);
		mTop_main_text.setText(name);
		DoctorDataBase db = DoctorDataBase.getInstance(this);
		// Type 2 reads from the limited doctor view, filtered by office.
		if (type == 2) {
			mCursor = db.query(DoctorDataBase.DoctorLimitViewName, null,
					"officeuuid = ?",
					new String[] { classid }, "");
		} else if (classid == null || classid.length() == 0) {
			// A search result (LookForADoctorFragment): "id" is a position among the doctors the
			// search's "sql" selects, in the order its list shows them.
			mCursor = db.query(DoctorDataBase.DoctorTableName, null, sql, null, "");
		} else {
			mCursor = db.query(DoctorDataBase.DoctorViewName, null,
					"officeuuid = ?",
					new String[] { classid }, "");
		}

		// If the id extra is past the end of the cursor, the profile fields keep their layout
		// defaults.
		if (mCursor.moveToPosition(id)) {
			String description = mCursor.getString(mCursor
					.getColumnIndex("description"));
			txtdesc.setText(description);
			txtname.setText(mCursor.getString(mCursor
					.getColumnIndex("name")));
			txtposition.setText(mCursor.getString(mCursor
					.getColumnIndex("qualification")));
			txtbegoodat.setText(mCursor.getString(mCursor
					.getColumnIndex("speciality")));
			String photo = mCursor.getString(mCursor
					.getColumnIndex("photo"));
			// A missing or empty photo value uses the built-in default picture.
			if (photo == null || photo.isEmpty()) {
				imgd.setImageResource(R.drawable.d);
			} else {
				if (photo != null) {
					// The tag records which photo this view expects, and the callback matches
					// against it.
					imgd.setTag(photo);
					// A non-null return is shown at once. Otherwise the default picture stays
					// until dataLoaded delivers an image.
					Drawable drawables = imageLoader.loadData(photo,
							new AsyncLoader.LoadDataCallback<Drawable>() {

								@Override
								public void dataLoaded(String tag,
										Drawable drawable) {

									// On imgd itself, findViewWithTag matches only if the view's
									// tag still equals the loaded key, so a result for a different
									// photo is not applied.
									ImageView imageViewByTag = (ImageView) imgd
											.findViewWithTag(tag);
									if (imageViewByTag != null
											&& drawable != null) {
										imageViewByTag
												.setImageDrawable(drawable);
										((BitmapDrawable) imageViewByTag
												.getDrawable())
												.setAntiAlias(true);
									}
								}
							});
					if (drawables == null) {
						imgd.setImageResource(R.drawable.d);
					} else {
						imgd.setImageDrawable(drawables);
						imgd.setScaleType(ImageView.ScaleType.CENTER_CROP);
						((BitmapDrawable) imgd.getDrawable()).setAntiAlias(true);
					}
				}
			}

		}
		// Always replaced with a new list, so the field is never null after loadData, even when no
		// schedule is shown.
		mReusterData = new ArrayList<Map<String, Object>>();
		// With no doctor row at "id" there is no doctor key to list schedules for.
		if (mCursor.isBeforeFirst() || mCursor.isAfterLast()) {
			db.close();
			return;
		}
		// Fetches every schedule row whose ysbm equals the doctor's doctoruuid, oldest yyrq first.
		Cursor groupCursor = db.query(
				DoctorDataBase.SchedulingtabTableName,
				null,
				"ysbm=? ",
				new String[] { mCursor.getString(mCursor
						.getColumnIndex("doctoruuid")) },
				"yyrq asc");
		if (groupCursor != null && groupCursor.moveToFirst()) {
			Map<String, Object> group;
			while (!groupCursor.isAfterLast()) {
				group = new HashMap<String, Object>();
				// yyrq is stored as returned. The other columns go through String.valueOf, which
				// turns a null column into the text "null".
				group.put("yyrq", groupCursor.getString(groupCursor
						.getColumnIndex("yyrq")));
				group.put("gzsd", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("gzsd"))));
				group.put("ysbm", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("ysbm"))));
				group.put("ghf", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("ghf"))));
				group.put("zlf", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("zlf"))));
				group.put("yyys", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("yyys"))));
				group.put("yysx", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("yysx"))));
				group.put("yybm", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("yybm"))));
				group.put("ksdm", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("ksdm"))));
				group.put("rymc", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("rymc"))));
				group.put("ksmc", String.valueOf(groupCursor
						.getString(groupCursor.getColumnIndex("ksmc"))));
				mReusterData.add(group);
				groupCursor.moveToNext();
			}
			if (groupCursor.getCount() > 0) {
				View v = this.getLayoutInflater().inflate(R.layout.booklisthead,
						null);
				mListView.addHeaderView(v);
				mListView.setAdapter(new CustomSimpleAdapter(mContext,
						mReusterData));
			}
		}
		// Both queries come from this handle, which is closed once the list data has been copied
		// out.
		db.close();
	}

	protected List<Map<String, Object>> mReusterData;

	public class CustomSimpleAdapter extends BaseAdapter {
		private List<Map<String, Object>> items; // listItem 数据
		private LayoutInflater layoutInflater;
		Context mcontext;

		/**
		 * The context must be an Activity, because the constructor casts it to get the inflater.
		 */
		public CustomSimpleAdapter(Context context, List<Map<String, Object>> its) {

			mcontext = context;
			items = its;
			this.layoutInflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return this.items.size();
		}

		public Object getItem(int position) {
			// Returns the position rather than the row map.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused.
			View view = layoutInflater.inflate(R.layout.reguster_item, null);
			final String date = items.get(position).get("yyrq").toString();
			final String bc = items.get(position).get("gzsd").toString();
			String times = date + " " + bc;
			final String doctoruuid = items.get(position).get("ysbm").toString();
			final String doctorname = items.get(position).get("rymc").toString();
			final String officeuuid = items.get(position).get("ksdm").toString();
			final String officename = items.get(position).get("ksmc").toString();
			final double gh = Double.parseDouble(items.get(position).get("ghf")
					.toString());
			double zl = Double.parseDouble(items.get(position).get("zlf").toString());
			// Example: ghf "5.0" and zlf "10.0" give a displayed total of 15.0.
			final double gzf = gh + zl;
			final int number = Integer.parseInt(items.get(position).get("yysx").toString());
			final int num = Integer.parseInt(items.get(position).get("yyys").toString());
			TextView txttime = (TextView) view.findViewById(R.id.text_name);
			txttime.setText(times);
			TextView txtm = (TextView) view.findViewById(R.id.text_description);
			txtm.setText(String.valueOf(gzf));
			ImageView img = (ImageView) view.findViewById(R.id.iview);
			// yysx minus yyys is the number of places left. For example, 20 and 18 leave 2, which
			// shows the subscribe icon, while 0 or fewer shows the fully booked icon.
			if (number - num > 0) {
				img.setImageResource(R.drawable.subscribes);
			} else {
				img.setImageResource(R.drawable.ausgebuchts);
			}
			img.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Uses the counts captured when the row was built, not a fresh database read.
					if (number - num > 0) {
						Intent inten = new Intent(mContext, SubActivity.class);
						inten.putExtra("time", bc);
						inten.putExtra("times", date);
						inten.putExtra("gh", String.valueOf(gzf));
						inten.putExtra("did", doctoruuid);
						inten.putExtra("dname", doctorname);
						inten.putExtra("hid", officeuuid);
						inten.putExtra("hname", officename);
						inten.putExtra("yybm", items.get(position).get("yybm").toString());
						startActivity(inten);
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
