/*
 * Shows a list of guide sections fetched off the main thread. onCreate shows a loading dialog and
 * starts Getjyznbyid on a new thread, passing it the handler and the column id from the intent. A
 * message with code 0 hands the handler a list of maps, and addlist binds it to the list view by
 * its "name" key. Tapping a row opens HospitalizedActivity with that row's columnid and name.
 */
package com.calvivio.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.StringUtility;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**门诊指南*/
public class OutpatientActivity extends BaseActivity {
	protected ProgressDialog progressDialog;
	List<Map<String,Object>> mylist = null;
	private Getjyznbyid runnable;
	private int columnid;
	/**
	 * 设置消息处理器
	 */
	private Handler handler = new Handler(){
		// The handler is bound to the main thread's Looper, so views may be touched here. Any
		// message closes the dialog, but only code 0 carries a list in obj.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss(); 
			}
			switch (msg.what) {
			case 0:
				mylist = (List<Map<String,Object>>) msg.obj;
				addlist(mylist);
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outpatient_list);
		// This is -1 when the intent has no columnid extra.
		columnid = getIntent().getIntExtra("columnid", -1);
		initCommonCtrl(true);
		mTop_main_text.setText("门诊指南");
		runnable = new Getjyznbyid(handler,columnid);
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		// Called after show, because showing installs the dialog's own layout and would replace a
		// layout set earlier.
		progressDialog.setContentView(R.layout.loadingbar_p);
		Thread t = new Thread(runnable);
		t.start();			
	}
	
	/**
	 * 为列表添加数据
	 * @param list
	 */
	private void addlist(List<Map<String,Object>> list){
		try {
			StringUtility.getString(FileUtility.getAssetsFileStream(this, "outpatient.json"),"utf-8");
	        ECFSimpleAdapter adapter = new ECFSimpleAdapter(this,list,
	                R.layout.outoatient_item,
	                new String[] {"name"},
	                new int[] {R.id.textView1}, null);
	        ListView listview = (ListView) findViewById(R.id.list);
	        listview.setAdapter(adapter);
	        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Reads from mylist, the same list bound to the adapter, so the position
					// matches. The value's text must parse as an int, or NumberFormatException is
					// thrown.
					int columnid =  Integer.parseInt(mylist.get(position).get("columnid").toString());
					String name = mylist.get(position).get("name").toString();
			        getpage(columnid,name);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * 打开所选栏目的页面
	 * @param columnid
	 * @param name
	 */
	public void getpage(int columnid,String name){
		Intent i = new Intent(this,HospitalizedActivity.class);
		i.putExtra("columnid",columnid);
		i.putExtra("name",name);
		startActivity(i);
	}
}
