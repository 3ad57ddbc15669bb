/*
 * Lists one day's itemised inpatient charges. The date and inpatient number arrive as intent
 * extras "time" and "number". init reads the matching rows of the daily inventory detail table
 * into display maps and binds them to the list through an ECFSimpleAdapter. The date is also shown
 * above the list.
 */
package com.calvivio.hospital.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.BeInHospitalDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class cost_date_list extends BaseActivity {

	BeInHospitalDataBase db;
	/**
	 * One map per charge row, filled by init; it is the adapter's backing list.
	 */
	protected List<Map<String, Object>> mReusterData;
	
	@Override
	public void onCreate(Bundle savedInStance) {
		super.onCreate(savedInStance);
		setContentView(R.layout.hospital_list);
		initCommonCtrl(true);
		String title=getIntent().getStringExtra("time");
		mTop_main_text.setText("详细列表");
		TextView txtrq=(TextView) this.findViewById(R.id.txt_rq);
		txtrq.setText(title);
		
		db= BeInHospitalDataBase.getInstance(this);
		
		mReusterData=new ArrayList<Map<String, Object>>();
		
		init();
	}
	public void init(){
	
		// Rows must match both the jzdate value from extra "time" and the zyno value from extra
		// "number".
		Cursor groupCursor=db.query(BeInHospitalDataBase.ZyEveryDayInventoryDetailInfoTableName, null, "jzdate=?"+" "+"and"+" "+"zyno=?" +" ", new String[]{getIntent().getStringExtra("time"),getIntent().getStringExtra("number")},"");
		// A null cursor or no matching rows leaves the list empty, but the adapter is still set.
		if (groupCursor != null&& groupCursor.moveToFirst()) {
			while (!groupCursor.isAfterLast()) {
				Map<String, Object> group = new HashMap<String, Object>();
				group.put("_id", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("_id"))));
				group.put("zyno", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("zyno"))));
				group.put("feename", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("feename"))));
				// Values are formatted for display: money "35" becomes "35元", price "12.5" with
				// unit "盒" becomes "12.5元/盒", and account "2" becomes "数量：2". A null column
				// becomes the text "null".
				group.put("money", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("money")))+"元");
				group.put("price", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("price")))+"元/"+String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("unit"))));
				group.put("account", "数量："+groupCursor.getString(groupCursor.getColumnIndex("account")));
				mReusterData.add(group);
				groupCursor.moveToNext();
			}
		}
		// The four keys map in order to the four view ids; _id and zyno stay in the maps but are
		// not shown.
		ECFSimpleAdapter   adapter=new ECFSimpleAdapter(this, mReusterData, R.layout.hospital_day_item,new String[]{
				"feename",
				"money",
				"account",
				"price"
			},new int[] {
				R.id.date_expenses,
				R.id.sum_price,
				R.id.num,
				R.id.single_price
            
		},null);
		ListView listview=(ListView) findViewById(R.id.list);
		listview.setAdapter(adapter);
	}
}
