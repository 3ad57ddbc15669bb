/*
 * Shows the health-consultation board: a paged list of questions and answers, plus eight
 * department buttons. loadData starts a ConsultListRunnable on a background thread for the current
 * pageIndex, and the result comes back through mHandler. On the first page mHandler builds the
 * adapter; on later pages it appends rows. Reaching the bottom of the list advances pageIndex and
 * calls loadData again, with isScroll stopping further requests until the handler re-arms it.
 * Department buttons open a department list or the user's own questions, and tapping a row opens
 * that consultation by consultid.
 */
package com.calvivio.hospital.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.ConsultMainViewBinder;
import com.calvivio.hospital.function.infor;
import com.calvivio.hospital.thread.ConsultListRunnable;

import java.util.List;
import java.util.Map;

//健康面板(咨询)
public class consultmain extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	
	//每页条数，用于分页
	static int pageSize=10;
	
	// 接口线程
	ConsultListRunnable mConsultListRunnable = null;
	
	// 设置当前页为1
	int pageIndex=1;
	
	
	/**
	 * Shown by loadData for every page request and dismissed by mHandler when any reply arrives.
	 */
	protected ProgressDialog pd = null;
	//总页数
	int totalPage=0;
	
	//显示到界面上的变量
	List<Map<String, Object>> dataList =null;
	
	/**
	 * Stays null until the first page arrives; mHandler uses this to tell the first page from
	 * later pages.
	 */
	ECFSimpleAdapter adapter=null;

	/**
	 * Footer row shown while more pages remain: added on the first page when totalPage > 1 and
	 * removed once the last page has loaded.
	 */
	protected View footview;
	
	//页面上咨询数据的list
	protected ListView listView;
	

	//是否滚动
	protected boolean isScroll =false;

	//各科室按钮
	ImageView[] mImageBtns = null;
	/******主界面函数 *******/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.consultmain);
		this.initCommonCtrl(true); //初始化控件

		mTop_main_text.setText("健康咨询");
		
		//获取页面上咨询数据的ListView
		listView = (ListView) findViewById(R.id.listView1);
		
		//获取pd
		pd = new ProgressDialog(this);
		pd.setIndeterminate(false);
		
		/**************************控件显示处理*****************************************/
		//设置8个button点击效果，同时设置tag等信息
		mImageBtns = new ImageView[8];
		// One tag per button, taken in order, so the array needs at least eight entries matching
		// depart1 to depart8.
		String []departments=this.getResources().getStringArray(R.array.departments);
		
		// Views are found by resource name: e.g. i = 3 finds consultmain_img_depart3 and tags it
		// with departments[2].
		for (int i = 1; i <= mImageBtns.length; i++) {
			int resid = getResources()
					.getIdentifier("consultmain_img_depart" + i, "id",
							mContext.getPackageName());

			mImageBtns[i - 1] = (ImageView) this.findViewById(resid);
			mImageBtns[i - 1].setTag(departments[i-1]);
			mImageBtns[i - 1].setOnClickListener(this);
		}
		//分页按钮
		footview = this.getLayoutInflater().inflate(R.layout.footview, null);
		footview.setTag("NoEnabled");

		//设置点击list列的点击效果
		listView.setOnItemClickListener(this);
		//设置滚屏的调用函数
		listView.setOnScrollListener(this);
		//页面数据初始化
		this.loadData();
	}
	
	/******* 初次及加载更多使用的方法 *********/
	private Handler mHandler = new Handler() {
		// Runs on the UI thread. For msg.what 0, msg.obj is a Bundle holding "totalpage" and a
		// serializable "data" list of row maps; any other what value only closes the dialog.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			//结束loading
			if (pd.isShowing()) { // 如果ProgressDialog显示的话，关闭之
				pd.dismiss();
			}

			if (msg.what == 0) {
				
				Bundle bundle=(Bundle) msg.obj;
				totalPage=bundle.getInt("totalpage");
				List<Map<String, Object>> tmpList=(List<Map<String, Object>>) bundle.getSerializable("data");
				
				// First page: the received list becomes the adapter's backing list, and the four
				// keys are bound to the four item views.
				if(adapter==null){
					
					dataList=tmpList;
					//数据填充适配器
					adapter = new ECFSimpleAdapter(mContext, dataList,
							R.layout.consultmain_listitem, new String[] {
									"content", "outcontent", "sendtime",
									"departmentname" }, new int[] {
									R.id.consultmain_listitem_ask,
									R.id.consultmain_listitem_answer,
									R.id.consultmain_listitem_time,
									R.id.consultmain_listitem_department },infor.sdFolderPath);

					// The footer goes in before setAdapter, which older Android versions require;
					// with one page there is no footer and scroll loading stays off.
					if (totalPage > 1) {
						listView.addFooterView(footview);
						isScroll = true;
					} else {
						isScroll = false;
					}

					adapter.setViewBinder(new ConsultMainViewBinder());

					listView.setAdapter(adapter);
				}
				else{
					
					// Later pages: when the page just loaded is the last one (e.g. totalPage 3,
					// pageIndex 3), the footer is removed and isScroll stays false, so scrolling
					// requests nothing more; otherwise isScroll is re-armed.
					if(totalPage==pageIndex){
						if(listView.getFooterViewsCount()>0)
						  listView.removeFooterView(footview);
					}
					else
						isScroll = true;
					
					// dataList is the list the adapter was built over, so appending and notifying
					// shows the new rows below the old ones.
					dataList.addAll(tmpList);
				    adapter.notifyDataSetChanged();
					
				}

			}
		}
	};
	
	
	/**
	 * Stops any earlier runnable before starting a new thread for pageIndex, so only the newest
	 * request keeps running.
	 */
	private void loadData(){
		
		//loading状态
		pd.show();
		pd.setContentView(R.layout.progressbar_layout);
		
		if(mConsultListRunnable!=null){
			mConsultListRunnable.stop();
			mConsultListRunnable=null;
		}
		
		mConsultListRunnable = new ConsultListRunnable("", pageIndex,
				pageSize, mContext, mHandler);
		new Thread(mConsultListRunnable).start();
	}

	/************ 各科二级页面 **************/
	public void onClick(View v) {
		// Tags are the department names set in onCreate. "我的提问" opens the user's own questions;
		// any other tag opens that department's list. Both receive the tag as "department".
		if(v.getTag().toString().equals("我的提问")){
			Intent intent = new Intent(mContext,
					MyConsults.class);
            
			intent.putExtra("department", v.getTag().toString());
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(mContext,
					consultSubList.class);
			intent.putExtra("department", v.getTag().toString());
			startActivity(intent);
		}
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// A callback with all three counts at zero arrives before the list has rows, so it is
		// ignored.
		if (firstVisibleItem == 0 && visibleItemCount == 0 && totalItemCount == 0){
			return;
		}
		
		
		// The bottom is reached when the visible items end at the total count, footer included:
		// e.g. 10 rows plus the footer make 11, and first visible 5 with 6 visible gives 11, so
		// page 2 is requested. isScroll is cleared first so scroll events during the load don't
		// repeat it.
		if(firstVisibleItem + visibleItemCount ==totalItemCount  && isScroll){
			isScroll =false;
			pageIndex++;
				loadData();//加载数据
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	
	/****** 问答详情页面 ********/
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes dataList directly, and the row's consultid is passed to the conversation
		// screen.
		Intent intent = new Intent(mContext, TalkLogActivity.class);
		intent.putExtra("consultid", dataList.get(pos).get("consultid").toString());
		startActivity(intent);
	}
	
}
