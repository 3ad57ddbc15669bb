/*
 * Shows one drug by running again the listing query of the screen that opened it and moving to the
 * passed position, so callers pass no row key. loadData picks the query by type and reads name,
 * standard, price, unit and company through value. It closes the cursor and the database when
 * done.
 */
package com.calvivio.hospital;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.calvivio.hospital.dao.MedicinesDataBase;

/**
 * 药品详情: one row of druginfo. The callers pass the row's position in their own list: "type"
 * "1".."3" is a DrugInfoListFragment tab (druginfo where type = ? order by py), "5" is the
 * LookDrugActivity search (name like %"name"%); "id" is the position.
 */
public class MedicineActivity extends BaseActivity {
	/** "type" of the LookDrugActivity search. */
	static final String TYPE_SEARCH = "5";

	TextView txtName, txtStandard, txtPrice, txtManufacturer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine);
		initCommonCtrl(true);
		mTop_main_text.setText("药品详情");

		txtName = (TextView) findViewById(R.id.txt_name);
		txtStandard = (TextView) findViewById(R.id.txt_standard);
		txtPrice = (TextView) findViewById(R.id.txt_price);
		txtManufacturer = (TextView) findViewById(R.id.txt_manufacturer);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt gives 0 when "id" is absent, so a missing position shows the first row of the
			// result.
			loadData(bundle.getInt("id"), bundle.getString("name"),
					bundle.getString("type"));
		}
	}

	/**
	 * Runs the caller's query again and shows the row at position.
	 */
	private void loadData(int position, String name, String type) {
		MedicinesDataBase db = MedicinesDataBase.getInstance(this);
		Cursor cursor;
		if (TYPE_SEARCH.equals(type)) {
			// The same statement as LookDrugActivity, so the positions match.
			String escapedKey = name == null ? null : name.replace("'", "''");
			cursor = db.query("select * from " + MedicinesDataBase.DrugTableName
					+ " where name like '%" + escapedKey + "%'");
		} else {
			// The "py asc" order must match the list the position came from, or a different drug
			// is shown.
			cursor = db.query(MedicinesDataBase.DrugTableName, null, "type=?",
					new String[] { type }, "py asc");
		}
		if (cursor != null) {
			// moveToPosition returns false when the position lies outside the result, for example
			// when the table changed after the list was built.
			if (cursor.moveToPosition(position)) {
				// The stored name starts with its index letter, which is not shown.
				String drug = value(cursor, "name");
				// e.g. a stored "X阿莫西林" shows as "阿莫西林"; an empty name stays empty.
				txtName.setText(drug.length() > 0 ? drug.substring(1) : drug);
				txtStandard.setText("规格：" + value(cursor, "standard"));
				String unit = value(cursor, "unit");
				txtPrice.setText("价格：" + value(cursor, "price")
						+ (unit.length() > 0 ? "元/" + unit : "元"));
				txtManufacturer.setText("生产厂家：" + value(cursor, "company"));
			} else {
				showToast("未找到该药品信息！");
			}
			cursor.close();
		}
		db.close();
	}

	/** The column's text, "" when null. */
	private static String value(Cursor cursor, String column) {
		// The four columns read here must exist in the druginfo table.
		String s = cursor.getString(cursor.getColumnIndex(column));
		return s == null ? "" : s;
	}
}
