/*
 * Lists price items from ProjectDataBase with a name search. loadData queries either every row or
 * the rows whose xmmc contains the search text, copies each row into a map in mReusterData, and
 * binds that list through an ECFSimpleAdapter that shows only xmmc. Tapping a row opens
 * ProjectActivity with that row's _id. mLoad is made visible at the start of each load and hidden
 * only when at least one row was found, so it stays visible for an empty result.
 */
package com.calvivio.hospital.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.ProjectDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectListActivity extends BaseActivity
{
	ListView aft = null;
	ProjectDataBase db=null;
	ImageView imgadd;
	ImageView imglook;
	EditText edilook;
	String key = "";
	
	/**
	 * The adapter and the click listener both read this one list, so row positions map directly to
	 * its entries.
	 */
	protected List<Map<String, Object>> mReusterData;
	protected LinearLayout mLoad = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_list);
		initCommonCtrl(true);
		db = ProjectDataBase.getInstance(this);
		mTop_main_text.setText("项目价格");
		mReusterData = new ArrayList<Map<String,Object>>();
		mLoad = (LinearLayout) findViewById(R.id.empty);
		loadData("");
		
        imglook=(ImageView) findViewById(R.id.imgdoctor);
        edilook=(EditText) findViewById(R.id.editdoctor);
        
        imglook.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// getText().toString() does not return null, so the empty check alone chooses
				// between the full list and a filtered one.
				key = edilook.getText().toString();
				if(key!=null && !key.equals(""))
				{
					loadData(key);
				}else{
					loadData("");
				}
			
				
			}
        	
        });
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The database is closed when the screen is destroyed, after the last query has run.
		if(db != null){
			db.close();
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		
	}
	
	public void loadData(String keys)
	{
			//检索
			mLoad.setVisibility(View.VISIBLE);
			// 清理所有数据
			mReusterData.clear();
			if(keys != null && !keys.equals(""))
			{
				// The pattern is built from the field key; the only non-empty caller passes key
				// itself, so both hold the same text. For example, key "血" gives "%血%", which
				// matches names containing it anywhere.
				Cursor groupCursor =db.query(ProjectDataBase.ProjectTableName, null, "xmmc like ?",
						new String[]{"%" + key + "%"}, null);
				if(groupCursor != null && groupCursor.moveToFirst()){
					
					while(!groupCursor.isAfterLast()){
						Map<String,Object> group = new HashMap<String,Object>();
						group.put("_id", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("_id"))));
						group.put("xmbm", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("xmbm"))));
						group.put("xmmc", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("xmmc"))));
		
						// Price and unit are joined without a separator, e.g. "12.5" and "次" give
						// "12.5次"; String.valueOf turns a null column into the text "null".
						group.put("sfjg", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("sfjg"))) +
								String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("dw"))));
						mReusterData.add(group);
						groupCursor.moveToNext();
					}
				}
		}
		else
		{
			// With no selection, every row of the project table is listed.
			Cursor groupCursor =db.query(ProjectDataBase.ProjectTableName,null,null,null,"");
			if(groupCursor != null && groupCursor.moveToFirst()){
				
				while(!groupCursor.isAfterLast()){
					Map<String,Object> group = new HashMap<String,Object>();
					group.put("_id", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("_id"))));
					group.put("xmbm", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("xmbm"))));
					group.put("xmmc", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("xmmc"))));
	
					group.put("sfjg", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("sfjg"))) +
							String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("dw"))));
					mReusterData.add(group);
					groupCursor.moveToNext();
				}
			}
		}
		
		// Each load builds a new adapter and listener on the refilled list; only the xmmc value is
		// bound into each row.
		final ECFSimpleAdapter adapter = new ECFSimpleAdapter(this,mReusterData,R.layout.project,
				 new String[] { "xmmc" },
				 new int[]{R.id.txtmc},null
				 );
			final ListView listview = (ListView) findViewById(R.id.list);
			listview.setAdapter(adapter);
	
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// The row's _id is passed as a string extra, which ProjectActivity uses as its
					// query argument.
					String projectId = mReusterData.get(position).get("_id").toString();
					Intent intent = new Intent(mContext,ProjectActivity.class);
					intent.putExtra("id", projectId);
					startActivity(intent);
				}
			});
	
			// With no rows, mLoad stays visible and serves as the list's empty indicator.
			if (mReusterData != null && mReusterData.size()>0)
			{
				mLoad.setVisibility(View.GONE);
			}
	}
}
