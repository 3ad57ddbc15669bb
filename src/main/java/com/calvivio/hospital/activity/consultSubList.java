/*
 * Pages through the consultations for the department named in the "department" extra. loadData
 * starts a ConsultListRunnable thread for page pageIndex with pageSize rows. mHandler receives a
 * Bundle with the total page count and the rows; it builds the adapter from the first page and
 * appends later pages to the same list. onScroll loads the next page when the last row comes into
 * view and isScroll allows it, and a footer view stays attached until the final page arrives.
 * Tapping a row opens its message history, and the question button first checks that a person
 * record exists.
 */
package com.calvivio.hospital.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.PersonAddActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.ConsultMainViewBinder;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.function.infor;
import com.calvivio.hospital.thread.ConsultListRunnable;

import java.util.List;
import java.util.Map;

public class consultSubList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	
	TextView mTextTitle;
	
	ImageView mImageConsult,mImageMyConsults;
	PersonDataBase db = null;
	
	ConsultListRunnable mConsultListRunnable  = null;
	
	protected ListView	listView;
	/**
	 * One-based page number; it is raised before each further request and compared with totalPage
	 * to detect the last page.
	 */
	int pageIndex = 1;
	static int pageSize=10;
	
	protected ProgressDialog pd = null;
	protected View			footview;
	
	int totalPage = 0;
	
	List<Map<String,Object>> dataList = null;
	ECFSimpleAdapter adapter = null;
	
	/**
	 * Set only while more pages remain; onScroll clears it when it requests a page, and the
	 * handler sets it again when that page is not the last.
	 */
	protected boolean isScroll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.consultsublist);
		String title = this.getIntent().getStringExtra("department");
		this.initCommonCtrl(true);
		this.mTop_main_text.setText(title);
		this.db = PersonDataBase.getInstance(this);
		
		this.listView = (ListView)findViewById(R.id.listView1);
		
		this.pd = new ProgressDialog(this);
		this.pd.setIndeterminate(false);
		this.footview = this.getLayoutInflater().inflate(R.layout.footview, null);
		this.footview.setTag("NoEnabled");
		
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		// 初始化提问
		
		this.mImageConsult = (ImageView)findViewById(R.id.consultsublist_image_question);
		this.mImageConsult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Any stored person row is enough; ordering by istop descending only decides which
				// row comes first.
				Cursor cursor = db.query(PersonDataBase.PersonTableName, null, null, null, "istop desc");
				if(cursor != null && cursor.moveToFirst()){
					Intent intent = new Intent(mContext,TalkActivity.class);
					intent.putExtra("department", getIntent().getStringExtra("department"));
					startActivity(intent);
				}else{
					showToast("没有个人资料，请在个人资料中添加！");
					Intent intent = new Intent(consultSubList.this,PersonAddActivity.class);
					// With no person stored the main account is registered first (type 0).
					intent.putExtra("type", 0);
					startActivity(intent);
				}
			}
		});
		
		loadData();
	}
	
	private void loadData(){
		// 显示等待状态
		this.pd.show();
		// Set after show(), since showing a ProgressDialog builds its default content, which this
		// layout then replaces.
		this.pd.setContentView(R.layout.progressbar_layout);
		
		// 清空以前的
		if (this.mConsultListRunnable != null) {
			this.mConsultListRunnable.stop();
			this.mConsultListRunnable = null;
		}
		
		// Each request carries the current pageIndex and the fixed page size of 10.
		this.mConsultListRunnable = new ConsultListRunnable(this.getIntent().getStringExtra("department"), 
				this.pageIndex, consultSubList.pageSize, this.mContext, mHandler);
		new Thread(this.mConsultListRunnable).start();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (pd.isShowing()) {
				pd.dismiss();
			} // End
			
			if (msg.what == 0) {
				// On what 0, msg.obj is a Bundle holding "totalpage" and a serializable row list
				// under "data".
				Bundle bundle = (Bundle)msg.obj;
				totalPage = bundle.getInt("totalpage");
				List<Map<String,Object>> tmpList = (List<Map<String, Object>>) bundle.getSerializable("data");
				if (adapter == null) {
					// The first page's list becomes dataList itself, so later pages added to it
					// show through the same adapter.
					dataList = tmpList;
					adapter = new ECFSimpleAdapter(mContext, dataList, R.layout.consultmain_listitem, 
							new String[] {"content", "outcontent", "sendtime","departmentname"},
							new int[] {R.id.consultmain_listitem_ask, R.id.consultmain_listitem_answer, R.id.consultmain_listitem_time, R.id.consultmain_listitem_department}, 
							infor.sdFolderPath);
					
					// 判断是否加载尾部
					if (totalPage > 1) {
						// For example, totalPage 3 attaches the footer and enables loading on
						// scroll, while totalPage 1 does neither, so no second request is made.
						listView.addFooterView(footview);
						isScroll = true;
					} else {
						isScroll = false;
					}
					
					adapter.setViewBinder(new ConsultMainViewBinder());
					listView.setAdapter(adapter);
				} else {
					// With totalPage 3, page 2 re-enables loading, and page 3 removes the footer
					// while isScroll stays false, ending further requests.
					if (totalPage == pageIndex && listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footview);
					} else {
						isScroll = true;
					} // End
					
					dataList.addAll(tmpList);
					adapter.notifyDataSetChanged();
				} // End 
			}
		}// End 
	}; 
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Skips a call with all three values zero, such as when the listener is attached to a list
		// with no rows.
		if (firstVisibleItem != 0 || visibleItemCount != 0 || totalItemCount != 0){
			// totalItemCount includes the footer, so 10 rows plus the footer give 11; first
			// visible 5 with 6 visible reaches it and requests page 2.
			if (firstVisibleItem + visibleItemCount == totalItemCount && isScroll){
				// 防止加载两次
				isScroll = false;
				this.pageIndex++;
				this.loadData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent(mContext, TalkLogActivity.class);
		// TalkLogActivity loads its history only when this consultid extra is present.
		intent.putExtra("consultid", dataList.get(pos).get("consultid").toString());
		startActivity(intent);
	}
}
