/*
 * Draws a time chart of readings from the hypertension table between two yyyy-MM-dd dates held in
 * the txtsdt (start) and txtedt (end) text views. onCreate sets the end to today and the start to
 * seven days earlier, then calls loadData. loadData queries that range and builds three value
 * arrays with date arrays parallel to them. It wraps these in the values and dateList lists, which
 * buildDateDataset turns into series, styles them with buildRenderer and setChartSettings, and
 * swaps the chart into layout. Tapping a date text opens a picker through onCreateDialog. Tapping
 * imageView1 reloads the chart after getDays confirms the start is not after the end.
 */
package com.calvivio.hospital.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphActivity extends BaseActivity {
	ImageView image;
	private GraphicalView mChartView;
	LinearLayout layout;
	TextView txtedt, txtsdt;
	ImageView imglook;
	/**
	 * minDate and maxDate are parsed from the two date texts in loadData and become the final
	 * x-axis range.
	 */
	Date minDate = null;
	Date maxDate = null;

	/**
	 * Entry i of values pairs with entry i of dateList, in the order systolic, diastolic, heart
	 * rate; this matches the titles and colors in loadData.
	 */
	List<double[]> values = null;
	List<Date[]> dateList = null;
	RecordDataBase db = null;
	Calendar c = null;
	ll_OnClick click;
	String time;
	double[] datasz;//低压数组
	double[] datass;//高压数组
	Date[] datesss;//对应高压日期
	Date[] datesz;//对应低压日期
	Date[] datexl; //对应心率日期
	double[] dataxl;//总的心率数组
	/**
	 * Chart text size. It is 30 by default and drops to 15 on small screens; legend text is five
	 * smaller.
	 */
	float size = 30;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		initCommonCtrl(true);
		mTop_main_text.setText("血压曲线");
		db = RecordDataBase.getInstance(this);
		// 获取手机屏幕的大小
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;// 宽度
		int screenHeight =dm.heightPixels;// 高度
		// A 480x800 screen has width 480, which is at most 640, so size becomes 15 and the legend
		// size 10.
		if (screenWidth <= 640 || screenHeight <= 640) {
			size = 15f;
		}

		image = (ImageView) findViewById(R.id.imageView2);

		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);// 获取年份
		int month = ca.get(Calendar.MONTH) + 1;// 获取月份
		int day = ca.get(Calendar.DAY_OF_MONTH); // 获取日

		click = new ll_OnClick();
		txtedt = (TextView) findViewById(R.id.txtedt);
		// Zero padding keeps the text in yyyy-MM-dd form: month 3 gives "-03". That lets format1
		// parse it and lets the SQL range compare it as text.
		txtedt.setText(year + (month < 10 ? "-0" : "-") + month
				+ (day < 10 ? "-0" : "-") + day);
		txtedt.setOnClickListener(click);

		txtsdt = (TextView) findViewById(R.id.txtsdt);
		// Calendar rolls across month and year boundaries, so the start is always exactly seven
		// days before today.
		ca.add(Calendar.DAY_OF_MONTH, -7);
		year = ca.get(Calendar.YEAR);// 获取年份
		month = ca.get(Calendar.MONTH) + 1;// 获取月份
		day = ca.get(Calendar.DAY_OF_MONTH); // 获取日

		txtsdt.setText(year + (month < 10 ? "-0" : "-") + month
				+ (day < 10 ? "-0" : "-") + day);
		txtsdt.setOnClickListener(click);

		imglook = (ImageView) findViewById(R.id.imageView1);
		imglook.setOnClickListener(click);

		layout = (LinearLayout) findViewById(R.id.pic);
		dateList = new ArrayList<Date[]>();
		values = new ArrayList<double[]>();

		loadData();
	}

	/**
	 * Makes one TimeSeries per title, taking dates from xValues.get(i) and readings from
	 * yValues.get(i). Both lists therefore need at least titles.length entries. An empty or null
	 * xValues yields an empty dataset.
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles,
			List<Date[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		if (xValues != null && xValues.size() > 0) {
			for (int i = 0; i < length; i++) {
				TimeSeries series = new TimeSeries(titles[i]);
				Date[] xV = xValues.get(i);
				double[] yV = yValues.get(i);
				int seriesLength = xV.length;
				for (int k = 0; k < seriesLength; k++) {
					// A zero reading left its date slot empty in loadData: no point for it.
					if (xV[k] != null) {
						series.add(xV[k], yV[k]);
					}
				}
				dataset.addSeries(series);
			}
		}

		return dataset;
	}

	/**
	 * Sets y from 0 to 300 and x from the two parsed date texts, and adds one series renderer per
	 * colour. styles must be at least as long as colors.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles, int x) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(size);// 调节 X,Y 轴坐标轴标题文
		renderer.setChartTitleTextSize(size);// 图表主标题字体
		renderer.setLabelsTextSize(size);// 所有标签字体
		renderer.setLegendTextSize(size - 5);// 列表例子标签
		renderer.setAntialiasing(true);
		renderer.setYLabels(10);
		renderer.setXLabels(4);
		renderer.setPointSize(10);
		renderer.setMargins(new int[] { 40, 40, 40, 40 });
		renderer.setMarginsColor(Color.WHITE);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		renderer.setYAxisMin(0);//设置Y轴坐标，最小值
		renderer.setYAxisMax(300);//设置Y轴坐标，最大值
		try {
			// A parse failure is only logged and leaves this x range unset. loadData then
			// overrides the range in setChartSettings either way.
			renderer.setXAxisMin(format1.parse(txtsdt.getText().toString())
					.getTime());// 设置X轴坐标，最小值
			renderer.setXAxisMax(format1.parse(txtedt.getText().toString())
					.getTime());// 设置X轴坐标，最大值
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(true);
			renderer.addSeriesRenderer(r);
		}
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		return renderer;
	}

	/**
	 * Only the four range arguments are applied. Background, axes and labels are set to fixed
	 * colours whatever colours are passed in. In loadData this turns buildRenderer's 0–300 y range
	 * into 0–180.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle,
			double xMin, double xMax, double yMin,
			double yMax, int axesColor, int labelsColor) {
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
	}

	/**
	 * Adds one series renderer per colour to an existing renderer, with a grid, smaller points and
	 * black margins.
	 */
	protected void setRenderer(XYMultipleSeriesRenderer renderer,
			int[] colors, PointStyle[] styles) {
		renderer.setAxisTitleTextSize(size);// 调节X,Y轴坐标轴标题文
		renderer.setChartTitleTextSize(size);// 图表主标题字体
		renderer.setLabelsTextSize(size);// 所有标签字体
		renderer.setLegendTextSize(size - 5);// 列表例子标签
		renderer.setAntialiasing(true);//是否启用抗锯齿功能。默认值:true
		renderer.setMarginsColor(Color.BLACK);
		renderer.setPointSize(5);// 设置点的大小
		renderer.setShowGrid(true);
		renderer.setMargins(new int[] { 1, 10, 1, 1 });
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setFillPoints(true);
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
 

	// 加载表格数据
	public void loadData() {
		try {
			// Clearing first keeps repeated loads from the reload button from appending series
			// from an earlier range.
			values.clear();
			dateList.clear();
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

			minDate = format1.parse(txtsdt.getText().toString());
			maxDate = format1.parse(txtedt.getText().toString());

			// The range is compared as text, which sorts like dates because both bounds are
			// zero-padded yyyy-MM-dd.
			String sql = "select * from hypertension where rq   >= '"
					+ txtsdt.getText().toString() + "' and rq   <= '"
					+ txtedt.getText().toString() + "'  order by rq asc";
			Cursor groupCursor = db.query(sql);
			int i = 0,coun=0;
			// Every array is sized to the row count, and row i writes only index i.
			coun=groupCursor.getCount();
			datass=new double[coun];
			datasz=new double[coun];
			dataxl=new double[coun];
			datesss=new Date[coun];
			datesz=new Date[coun];
			datexl=new Date[coun];
			// With no rows the placeholder image is shown, and any chart from an earlier load
			// stays in layout.
			if (groupCursor != null && groupCursor.moveToFirst()) {
				image.setVisibility(View.GONE);
				while (!groupCursor.isAfterLast()) {
					double ss = Double.parseDouble(groupCursor
							.getString(groupCursor.getColumnIndex("SBP")));
					double sz = Double.parseDouble(groupCursor
							.getString(groupCursor.getColumnIndex("DBP")));
					double xl = Double.parseDouble(groupCursor
							.getString(groupCursor.getColumnIndex("heartRate")));
					Date time = format1.parse(groupCursor
							.getString(groupCursor.getColumnIndex("rq")));
					// A zero systolic or diastolic reading leaves its date slot null, so
					// buildDateDataset skips it. Heart rate stores the date in both branches, so a
					// zero heart rate is still plotted at 0.
					if(ss!=0){
					datass[i] = ss;
					datesss[i]=time;
					}
					if(sz!=0){
					datasz[i] = sz;
					datesz[i]=time;
					}
					if(xl!=0){
					dataxl[i] = xl;
					datexl[i]=time;
					}else
					{
						dataxl[i] = 0;
						datexl[i]=time;
					}
				
					i++;
					groupCursor.moveToNext();
				}
				
				// Rows exist on this path, so each array has at least one slot. The add order
				// fixes series 0, 1 and 2 as systolic, diastolic and heart rate.
				if (datass != null && datass.length > 0)// 判断数据长度
					values.add(datass);
				if (datasz != null && datasz.length > 0)// 判断数据长度
					values.add(datasz);
				if (dataxl != null && dataxl.length > 0)// 判断数据长度
					values.add(dataxl);
				if (datesss != null && datesss.length > 0)
					dateList.add(datesss);
				if (datesz != null && datesz.length > 0)
					dateList.add(datesz);
				if (datexl != null && datexl.length > 0)
					dateList.add(datexl);
			db.close();

			// For the default week, end minus start is 7, so buildRenderer receives 8.
			int x = (int) getDays(
					txtedt.getText().toString(),
					txtsdt.getText().toString());

			String[] titles = new String[] { "高压(mmHg)", "低压(mmHg)",// 表格顶部的提示文字
					"心率(次/分)" };
			int[] colors = new int[] { Color.argb(0xFF, 0xFF, 0x00, 0x00),// 画笔的颜色
					Color.argb(0xFF, 0xE4, 0x00, 0xFF),
					Color.argb(0xFF, 0x57, 0xD3, 0xFF) };
			PointStyle[] styles = new PointStyle[] {
					PointStyle.CIRCLE,
					PointStyle.CIRCLE,
					PointStyle.CIRCLE };
			XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles, x + 1);// 设置表格数据的显示细节（大小、颜色字体等）
			setChartSettings(renderer,
					"",
					"",
					"",
					minDate.getTime(),
					maxDate.getTime(),// 0,180是Y轴坐标的数值范围
					0, 180, Color.DKGRAY, Color.DKGRAY);
			// Each point's x value is a Date from dateList; "M/d HH:mm" sets how the axis labels
			// print.
			mChartView = ChartFactory.getTimeChartView(
					GraphActivity.this,
					buildDateDataset(titles, dateList, values),
					renderer, "M/d HH:mm");
			// Removing old views first leaves only the newest chart in layout.
			layout.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layout.addView(mChartView, lp);

		}else{
			image.setVisibility(View.VISIBLE);
		}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One shared listener serves both date texts and imageView1, dispatching on the view id.
	 */
	class ll_OnClick implements View.OnClickListener// 接收事件信息，事件源，事件类型
	{
		@Override
		public void onClick(View v) {
			int resid = v.getId();
			switch (resid) {
			case R.id.txtsdt:
				onCreateDialog(1).show();
				break;
			case R.id.txtedt:
				onCreateDialog(2).show();
				break;
			case R.id.imageView1:
				// getDays(start, end) is start minus end in days, so a positive value means the
				// start is later. Equal dates give 0 and are allowed.
				if (getDays(txtsdt.getText().toString(),
						txtedt.getText().toString()) > 0) {
					showToast("起始时间不能大于结束时间，请重新选择！");
					return;
				}
				loadData();
				break;

			}
		}
	}

	/**
	 * Builds a new picker on each call, opened at today rather than at the current text. id 1
	 * writes the start text; any other id writes the end text.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {

						// DatePicker months count from 0, so 1 is added, then both parts are
						// padded to two digits: month 2 gives "03".
						String m = String.valueOf(month + 1);
						if (month + 1 < 10)
							m = "0" + String.valueOf(month + 1);
						String d = String.valueOf(dayOfMonth);

						if (dayOfMonth < 10)
							d = "0" + String.valueOf(dayOfMonth);

						time = String.valueOf(year) + "-" + m + "-" + d;
						// A date after today is replaced by today before it is written.
						if (getDays(time, getStringDate()) > 0) {
							showToast("所选时间不能超过今天 ！");
							time = getStringDate();
						}

						if (id == 1) {
							txtsdt.setText(time);
						} else {
							txtedt.setText(time);
						}

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}

	// 计算日期差（天）
	public static long getDays(String date1, String date2) {
		// Returns date1 minus date2 in whole days, using integer division of the millisecond gap.
		// A date and the date seven days before it give 7. A null or empty argument gives 0.
		if (date1 == null || date1.equals(""))
			return 0;
		if (date2 == null || date2.equals(""))
			return 0;
		// 转换为标准时间
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		Date mydate = null;
		try {
			date = myFormatter.parse(date1);
			mydate = myFormatter.parse(date2);
		} catch (Exception e) {
		}
		long day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		return day;
	}

	/**
	 * Today in the same yyyy-MM-dd form as the date texts, so it can go straight into getDays.
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
}
