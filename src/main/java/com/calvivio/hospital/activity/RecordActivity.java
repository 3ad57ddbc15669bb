/*
 * Plots the blood-sugar readings stored in the local record database as a time chart for a range
 * of days. onCreate opens the database, sets a default range and draws once. Each date field opens
 * a picker that never accepts a day after today, and the redraw image checks the order of the two
 * days before calling loadData again. loadData reads the rows of the range, turns each row's day
 * and time into a Date and puts a fresh chart into the pic layout, or shows the placeholder when
 * no row could be read. The database handle opened in onCreate is closed in onDestroy.
 */
package com.calvivio.hospital.activity;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.RecordDataBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 血糖曲线: plots the blood-sugar readings of the diabetesmellitus table between the start
 * (txtsdt) and end (txtedt) dates, both included. imageView1 redraws; imageView2 is the "no data"
 * placeholder. It shares GraphActivity's layout main2.
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Same pattern as the stored rq text, so the field text works both as a query bound and,
	 * parsed back, as a chart axis bound.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	/** rq and time as AddRecordActivitv stores them, e.g. "2013-05-01 7:5". */
	private static final SimpleDateFormat DAY_TIME = new SimpleDateFormat("yyyy-MM-dd H:m");

	TextView txtsdt, txtedt;
	ImageView imglook, image;
	LinearLayout layout;
	RecordDataBase db = null;
	/**
	 * Text size for axis titles, chart title and labels; the legend uses five less, so 30 gives 25
	 * and 15 gives 10.
	 */
	float size = 30;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		initCommonCtrl(true);
		mTop_main_text.setText("血糖曲线");
		db = RecordDataBase.getInstance(this);
		// Smaller text on small screens, as in GraphActivity.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Either side counts, so a 480 by 800 screen is small and gets 15.
		if (dm.widthPixels <= 640 || dm.heightPixels <= 640) {
			size = 15f;
		}

		image = (ImageView) findViewById(R.id.imageView2);
		layout = (LinearLayout) findViewById(R.id.pic);
		txtsdt = (TextView) findViewById(R.id.txtsdt);
		txtedt = (TextView) findViewById(R.id.txtedt);
		imglook = (ImageView) findViewById(R.id.imageView1);
		txtsdt.setOnClickListener(this);
		txtedt.setOnClickListener(this);
		imglook.setOnClickListener(this);

		// The default range is the last seven days up to today.
		Calendar ca = Calendar.getInstance();
		// The end is set before the calendar is moved back seven days, so the default range covers
		// eight days counting both ends.
		txtedt.setText(DAY.format(ca.getTime()));
		ca.add(Calendar.DAY_OF_MONTH, -7);
		txtsdt.setText(DAY.format(ca.getTime()));

		// loadData reads the two fields, so it can only run after they have text.
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null)
			db.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtsdt:
			showDatePicker(txtsdt);
			break;
		case R.id.txtedt:
			showDatePicker(txtedt);
			break;
		case R.id.imageView1:
			// Plain text comparison is date order because both fields are fixed-width, zero-padded
			// yyyy-MM-dd; equal days give 0 and are allowed.
			if (txtsdt.getText().toString().compareTo(txtedt.getText().toString()) > 0) {
				showToast("起始时间不能大于结束时间，请重新选择！");
				// Returns before loadData, so the chart of the last valid range stays on screen.
				return;
			}
			loadData();
			break;
		default:
			break;
		}
	}

	/** Picks a day for the given field; a day after today becomes today. */
	private void showDatePicker(final TextView target) {
		// The dialog always opens on today, not on the day already in the field.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// The zero-based month from the picker goes straight into Calendar, which uses the
				// same base; only the day part is formatted after.
				picked.set(year, month, dayOfMonth);
				String time = DAY.format(picked.getTime());
				String today = DAY.format(new Date());
				// A later day is replaced by today; the start field is not checked against the end
				// field here, only when redrawing.
				if (time.compareTo(today) > 0) {
					showToast("所选时间不能超过今天 ！");
					time = today;
				}
				target.setText(time);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Reads the readings of the range, oldest first, and draws them as one time series. With no
	 * readings the placeholder image shows instead of the chart.
	 */
	public void loadData() {
		String start = txtsdt.getText().toString();
		String end = txtedt.getText().toString();
		// The series title becomes the legend text.
		TimeSeries series = new TimeSeries("血糖(mmol/L)");
		// rq is zero-padded yyyy-MM-dd text, so text order is date order.
		Cursor cursor = db.query(RecordDataBase.DiabetesmellitusTableName, null,
				"rq >= ? and rq <= ?", new String[] { start, end }, "rq asc, _id asc");
		// Rows come by day, then by _id within a day; since rq holds only the day, rq <= end
		// includes every reading of the last day.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String rq = cursor.getString(cursor.getColumnIndex("rq"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				try {
					// A null value makes parseDouble throw NullPointerException and other text
					// NumberFormatException; parseTime throws ParseException for an unreadable
					// day; the catch drops the row in each case.
					double value = Double.parseDouble(cursor.getString(cursor
							.getColumnIndex("diabetesmellitus")));
					series.add(parseTime(rq, time), value);
				} catch (Exception e) {
					// a row without a readable value or date is left out
				}
			}
			cursor.close();
		}

		// Cleared before either branch, so a range without data does not leave the previous chart
		// behind.
		layout.removeAllViews();
		// Counts only the rows that parsed, so a range whose rows are all unreadable also shows
		// the placeholder.
		if (series.getItemCount() == 0) {
			image.setVisibility(View.VISIBLE);
			return;
		}
		image.setVisibility(View.GONE);

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(size);
		renderer.setChartTitleTextSize(size);
		renderer.setLabelsTextSize(size);
		renderer.setLegendTextSize(size - 5);
		renderer.setAntialiasing(true);
		renderer.setYLabels(10);
		renderer.setXLabels(4);
		renderer.setPointSize(10);
		renderer.setShowGrid(true);
		renderer.setMargins(new int[] { 40, 40, 40, 40 });
		renderer.setMarginsColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		try {
			// From the start of the first day to the end of the last one.
			renderer.setXAxisMin(DAY.parse(start).getTime());
			// Adding one day moves the end to midnight after the last day, so readings late that
			// day fall inside the axis; if either text fails to parse, the X range is left unset.
			renderer.setXAxisMax(DAY.parse(end).getTime() + 24L * 60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The Y range stays 0 to 30 whatever the readings are.
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(30);
		XYSeriesRenderer r = new XYSeriesRenderer();
		// Opaque red.
		r.setColor(Color.argb(0xFF, 0xFF, 0x00, 0x00));
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		renderer.addSeriesRenderer(r);

		GraphicalView chartView = ChartFactory.getTimeChartView(this, dataset, renderer,
				"M/d HH:mm");
		layout.addView(chartView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	/** The reading's day and time; only the day when the time is unreadable. */
	private static Date parseTime(String rq, String time) throws ParseException {
		try {
			// H and m take one or two digits, so rq plus " 7:5" parses as 07:05 of that day.
			return DAY_TIME.parse(rq + " " + time);
		} catch (Exception e) {
			// A null or unreadable time falls back to midnight of the day; if rq is also
			// unreadable, the ParseException reaches loadData and the row is dropped.
			return DAY.parse(rq);
		}
	}
}
