/*
 * Shows one price item's details: loadData reads the "id" extra, queries ProjectDataBase's project
 * table by _id and fills four labels from the first matching row. txtstandard shows "sfjg元/dw",
 * txtprice shows the sflb column, and txtmanufacturer shows whether the item is stopped.
 */
package com.calvivio.hospital.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.ProjectDataBase;

public class ProjectActivity extends BaseActivity
{
	TextView txtmanufacturer;
	TextView txtname;
	TextView txtprice;
	TextView txtstandard;
	Cursor mCursor = null;
	@Override
	
    public void onCreate(Bundle savedInstanceState)
    {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.projectxx);
        initCommonCtrl(true);
        txtstandard = (TextView)findViewById(R.id.txt_standard);
        txtprice = (TextView)findViewById(R.id.txt_price);
        txtname=(TextView)findViewById(R.id.txt_name);
        txtmanufacturer=(TextView)findViewById(R.id.txt_manufacturer);
        loadData();
    }
	protected void loadData()
	{
		//id
		final String id = getIntent().getStringExtra("id");
		mTop_main_text.setText("項目查询");
		ProjectDataBase db = ProjectDataBase.getInstance(this);
		mCursor = db.query(ProjectDataBase.ProjectTableName, null, "_id=?",
				new String[]{id}, null);
		
		// When no row matches the id, every label keeps its layout text.
		if(mCursor.moveToPosition(0))
			{
				
				String names = "";
				String tybz;
				String tybzStr = mCursor.getString(mCursor
						.getColumnIndex("tybz"));
				// Only tybz "N" shows "未停用"; any other value shows "已停用".
				if(tybzStr.equals("N"))
				{
					tybz="未停用";
				}else{
					tybz="已停用";
					
				}
				names = mCursor.getString(mCursor
								.getColumnIndex("xmmc"));
				// For example, sfjg "12.5" and dw "次" show "12.5元/次".
				txtstandard.setText(mCursor.getString(mCursor
						.getColumnIndex("sfjg"))+"元/"+mCursor.getString(mCursor
								.getColumnIndex("dw")));
				txtname.setText(names);
				txtprice.setText(mCursor.getString(mCursor
						.getColumnIndex("sflb")));		
				txtmanufacturer.setText(tybz);				
			}
	}
}
