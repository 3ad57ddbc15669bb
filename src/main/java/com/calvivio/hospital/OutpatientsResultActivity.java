/*
 * Shows the item lines of one test report. onCreate gets the report database, and loadData reads
 * the rows whose bgdh equals the intent's bgdh extra, ordered by bgrq descending. Each row becomes
 * a set of labelled display strings plus a high/low flag. When any row exists, the rows fill the
 * list, and a footer shows the tester and reviewer of the first row.
 */
package com.calvivio.hospital;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.dao.OutpatientsDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**门诊检查数据详细页*/
public class OutpatientsResultActivity extends BaseActivity {
	protected ProgressDialog progressDialog;
	List<Map<String,Object>> mylist = null;
	ListView aft = null;
	OutpatientsDataBase db =null;
	protected List<Map<String,Object>> mReusterData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outpatient_list);
		initCommonCtrl(true);
		mTop_main_text.setText("门诊检查数据"); 
		aft = (ListView)findViewById(R.id.list);	
		mReusterData = new ArrayList<Map<String,Object>>();
		db = OutpatientsDataBase.getInstance(OutpatientsResultActivity.this);
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(db!=null)
		{
			db.close();
		}
	}
	
    /**加载数据*/
    protected void loadData()
    {
    	mReusterData.clear();
    	String bgdh = getIntent().getStringExtra("bgdh");
        Cursor groupCursor = db.query(OutpatientsDataBase.ParticularsTableName,null,"bgdh=?",new String[]{bgdh},"bgrq desc");
        if(groupCursor!=null&&groupCursor.moveToFirst())
        {
            while (!groupCursor.isAfterLast())
            {

                Map<String,Object> group = new HashMap<String,Object>();
                group.put("jcrqxm", "检验人："+groupCursor.getString(groupCursor.getColumnIndex("jcrgxm")));
                group.put("shrxm", "审核人："+groupCursor.getString(groupCursor.getColumnIndex("shrxm")));
                group.put("jczbmc", "检查项："+groupCursor.getString(groupCursor.getColumnIndex("jczbmc")));
                // The result and the reference range both get the unit appended, so "5.2" and
                // "mmol/L" give 检查结果：5.2mmol/L. A null column appears as the text "null".
                group.put("jczbjg", "检查结果："+groupCursor.getString(groupCursor.getColumnIndex("jczbjg"))+groupCursor.getString(groupCursor.getColumnIndex("jldw")));
                group.put("ckz", "正常范围："+groupCursor.getString(groupCursor.getColumnIndex("ckz"))+groupCursor.getString(groupCursor.getColumnIndex("jldw")));
                // The flag column holds text such as "3.0". A value of 3.0 shows 偏高 (high) and 4.0
                // shows 偏低 (low). A value of 1.0 or 2.0, a null column (valueOf gives "null") or
                // any other value shows nothing.
                String ycts = String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("ycts")));;
	             if (ycts.equals("1.0")) {
					ycts="";
	             }else if(ycts.equals("2.0"))
	             {
					ycts="";
	             }else if(ycts.equals("3.0"))
	             {
	                	//异常
					ycts="偏高";
	             }else if(ycts.equals("4.0"))
	             {
	                	//异常
					ycts="偏低";
	             }else{
	            	 ycts = "";
	             }
				group.put("ycts", ycts);
                mReusterData.add(group);
                groupCursor.moveToNext();
            }
        }
        db.close();
        // With no matching rows, nothing is bound and the list stays empty.
        if(mReusterData.size()>0)
        {
        	// The footer takes the tester and reviewer from the first row, which under the
        	// newest-first order comes from the latest report date.
        	Map<String, Object> map = mReusterData.get(0);
	        ECFSimpleAdapter adapter = new ECFSimpleAdapter(this,mReusterData,
	                R.layout.outpatientresule_item,
	                new String[] {"ckz","jczbmc", "jczbjg","ycts"},
	                new int[] {R.id.textckz,R.id.textjczbmc,R.id.textjczbjg,R.id.textycts}, null);
	          View footView = getLayoutInflater().inflate(R.layout.outpatientsooter,null);
	          
	           TextView  txtjcrqxm = (TextView)footView.findViewById(R.id.textjcrqxm);
	           txtjcrqxm.setText(map.get("jcrqxm").toString());
	           TextView  txtshrxm = (TextView)footView.findViewById(R.id.textshrxm);
	           txtshrxm.setText(map.get("shrxm").toString());
	          // Added before setAdapter, because on older Android versions ListView throws when a
	          // footer is added after an adapter is set.
	          aft.addFooterView(footView);
	          aft.setAdapter(adapter);
	          aft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
				}
			});
        }
    }
}
