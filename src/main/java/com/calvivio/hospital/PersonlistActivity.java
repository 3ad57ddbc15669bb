/*
 * Lists every stored person from the person table, highest istop first, and appends a synthetic
 * add-user entry whose _id is "0". loadData rebuilds the shared mReusterData list on each onResume
 * and binds it to CustomSimpleAdapter. A tap opens PersonAddActivity for the synthetic entry and
 * PersonUpdateActivity for a stored person. A long-press on the first row offers a password
 * change, while other long-presses and the context menu's delete item start a deleteRunnable on a
 * new thread with the unmasked ID. mHandler receives that thread's result, removes the matching
 * local row and reloads the list.
 */
package com.calvivio.hospital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.android.MyLog;
import com.calvivio.hospital.dao.OutpatientsDataBase;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.dao.PhysicalDataBase;
import com.calvivio.hospital.thread.deleteRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 个人资料
public class PersonlistActivity extends BaseActivity {
	ListView listView = null;
	PersonDataBase db = null;// 数据库 

	/**
	 * Shared by the adapter and every listener; list positions index straight into this list, so
	 * it must stay in the same order as the rows shown.
	 */
	protected List<Map<String, Object>> mReusterData;// 填充数据
	/**
	 * Holds the latest deletion task so that a new deletion can stop the one before it.
	 */
	deleteRunnable delete;

	// onCreate 方法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personlist);
		initCommonCtrl(true);
		db = PersonDataBase.getInstance(this);//打开数据库
		mTop_main_text.setText("个人资料");
		mReusterData = new ArrayList<Map<String, Object>>();// 初始化填充集合
	}

	@Override
	protected void onDestroy() {//销毁 
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes the list reflect rows added or changed in the add and update
		// screens once the user comes back.
		loadData();
	}

	protected void loadData() {//加载数据库
		// The list is reused across loads, so without clearing it every resume would append a
		// second copy of all rows.
		mReusterData.clear();//清除
		// Rows come back ordered by istop descending, so rows with a larger istop value appear
		// first.
		Cursor groupCursor = db.query(PersonDataBase.PersonTableName, null,
				null, null, "istop desc");
		if (groupCursor != null && groupCursor.moveToFirst()) {
			while (!groupCursor.isAfterLast()) {
				Map<String, Object> group = new HashMap<String, Object>();
				group.put("_id", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("_id"))));
				// Masks the last four characters for display, for example "110101199001011234"
				// becomes "11010119900101****"; an ID shorter than four characters makes substring
				// throw.
				String idPrefix = groupCursor.getString(groupCursor.getColumnIndex("ID")).substring(0, groupCursor.getString(groupCursor.getColumnIndex("ID")).length() - 4);
				group.put("ID", idPrefix + "****");
				// The unmasked ID is kept under CarID because the password change and deletion
				// both need the full value.
				group.put("CarID", groupCursor.getString(groupCursor.getColumnIndex("ID")));
				group.put("realname", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("realname"))));
				group.put("mobilephonenum", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("mobilephonenum"))));
				group.put("sex", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("sex"))));
				group.put("email", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("email"))));
				group.put("istop", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("istop"))));
				// The cid key is read from the seeadoctorid column and is shown as the card ID in
				// each row.
				group.put("cid", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("seeadoctorid"))));
				group.put("password", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("password"))));
				mReusterData.add(group);
				groupCursor.moveToNext();
			}
		}
		db.close();
		// The synthetic entry is added after all sorted rows, so it is always last. It has no
		// CarID or password keys, and its _id of "0" is what the click handler and the adapter
		// test for.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("_id", "0");
		map.put("ID", "0");
		map.put("realname", "添加用户");
		map.put("mobilephonenum", "");
		map.put("sex", "");
		map.put("email", "");
		map.put("istop", "0");
		map.put("cid", "0");
		mReusterData.add(map);// 添加一个添加用户项 
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new CustomSimpleAdapter(this, mReusterData));//适配器显示加载数据
		// The listeners are attached again on every load, replacing the previous ones on the same
		// ListView.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 列表点击事件

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {//点击一个人列表事件
				// An _id of 0 can only come from the synthetic entry, because it selects the add
				// screen with type 1; any other value opens the update screen for that row.
				int id = Integer.parseInt(mReusterData.get(position).get("_id").toString());
				if (id == 0) {
					Intent intent = new Intent(PersonlistActivity.this,PersonAddActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("id", 0);
					startActivity(intent);
				} else {

					Intent intent = new Intent(PersonlistActivity.this,PersonUpdateActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
		});
		
	
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int location, long arg3) {	
			
				// Position 0 is the top person after sorting. It is the synthetic entry only when
				// the table is empty, and then the missing CarID makes the confirm handler return
				// without doing anything.
				if (location==0) {
					new AlertDialog.Builder(PersonlistActivity.this)
					.setTitle("是否修改用户资料")
					.setMessage(
							mReusterData.get(location).get("realname")
									+ "\n  的资料将被修改！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {// 添加确定按钮监听
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 确定按钮的响应事件
									if (null == mReusterData)
										return;
									if (null != mReusterData
											&& location >= 0
											&& location < mReusterData
													.size()) {
										Map<String, Object> mapTemp = mReusterData
												.get(location);
										// This guard covers entries without a CarID, such as the
										// synthetic add-user entry.
										if (null == mapTemp
												|| mapTemp.size() <= 0 || null == mapTemp.get("CarID"))
											return;

										String id = mapTemp.get("CarID")
												.toString();
										String pass=mapTemp.get("password")
												.toString();
										// Passes the full ID and the stored password to
										// ChangePasswordActivity under the keys card and pass.
										Intent intent= new Intent(PersonlistActivity.this, ChangePasswordActivity.class);
										intent.putExtra("card", id);
										intent.putExtra("pass", pass);
										startActivity(intent);
									}

								}

							}).setNegativeButton("取消", null).show();
				}else{				
				PhysicalDataBase.getInstance(mContext);//拿到体检的数据库对象
				OutpatientsDataBase.getInstance(mContext);//拿到就诊卡的数据库对象
				
				new AlertDialog.Builder(PersonlistActivity.this)
						.setTitle("是否删除用户资料")
						.setMessage(
								mReusterData.get(location).get("realname")
										+ "\n  的资料将被删除！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {// 添加确定按钮监听
									@Override
									public void onClick(DialogInterface dialog,
											int which) {// 确定按钮的响应事件
										if (null == mReusterData)
											return;
										if (null != mReusterData
												&& location >= 0
												&& location < mReusterData
														.size()) {
											Map<String, Object> mapTemp = mReusterData
													.get(location);
											if (null == mapTemp
													|| mapTemp.size() < 0)
												return;

											// 添加用户项没有身份证号
											Object carId = mReusterData.get(
													location).get("CarID");
											String id = carId == null ? null
													: carId.toString();// 得到身份证号
											Log.d("123", "传入身份证号："
													+ id + "个数"+location);
											if (null != id) {// 如果身份证号存在
												// 开启线程删除数据
												showProgress();
												// Stops any deletion still running before it is
												// replaced, so that only the newest task is tracked
												// in delete.
												if (delete != null) {
													delete.stop();
												}
												delete = new deleteRunnable(
														mHandler, id);
												new Thread(delete).start();
											}
										}

									}

								}).setNegativeButton("取消", null).show();
			}
			// Returning true consumes the long-press, so the item click listener does not also
			// fire for the same touch.
			return true;
			}
		});
	}
			

	/*
	 * 上下文菜单事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		PhysicalDataBase.getInstance(mContext);//拿到体检的数据库对象
		OutpatientsDataBase.getInstance(mContext);//拿到就诊卡的数据库对象
		
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		final int position = menuInfo.position;
		// Only menu item 1 deletes; item 0 falls through to the superclass with no action of its
		// own.
		if (item.getItemId() == 1) {//是否显示删除身份用户资料
			new AlertDialog.Builder(this)
					.setTitle("是否删除用户资料")
					.setMessage(
							mReusterData.get(position).get("realname")
									+ "\n  的资料将被删除！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {// 添加确定按钮监听
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 确定按钮的响应事件
									if (null == mReusterData)
										return;
									if (null != mReusterData && position >= 0 && position < mReusterData.size()) {
										// position was captured when the menu opened; the bounds
										// check keeps a reload in the meantime from indexing past
										// the list.
										Map<String, Object> mapTemp = mReusterData.get(position); 
										if (null == mapTemp || mapTemp.size() < 0)
											return; 
										String id = mapTemp.get("CarID").toString();// 得到身份证号
										MyLog.d("传入身份证号："+ id);
										if (null != id) {//如果身份证号存在	
											// 开启线程删除数据
											showProgress();
											if (delete != null) {
												delete.stop();
												}
												delete = new deleteRunnable(mHandler, id);
												new Thread(delete).start();
														}
														}
											}
						}).setNegativeButton("取消", null).show();
		} else if (item.getItemId() == 0) {

		}
		return super.onContextItemSelected(item);
	}
	
	/*
	 *数据删除后的刷新状态
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress indicator is dismissed first, whatever the outcome of the deletion.
			dismissProgress();
			super.handleMessage(msg);
			// A what of 0 marks success, and obj is then expected to be a map holding the deleted
			// person's ID under cardid.
			if (msg.what == 0) {
				MyLog.d("删除数据成功！");
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				Log.d("123", "map" + map);
		
				String cardid = map.get("cardid").toString();
				// Deletes the local rows whose ID column equals cardid; the returned row count
				// decides which message the user sees.
				int row=db.delete(PersonDataBase.PersonTableName, "ID = ?", new String[] { cardid });
				Log.d("123", "删除数据成功" + cardid);
				if (row > 0) {
					showToast("删除资料成功！");
					// Reloading rebuilds mReusterData and sets a new adapter, so the deleted
					// person disappears from the list.
					loadData();// 刷新列表
				} else {
					showToast("删除资料失败！");
				}
			} else {
				showToast("信息删除失败！");
			}
		}
	};

	//数据列表的显示
	public class CustomSimpleAdapter extends BaseAdapter {
		/**
		 * This is the same list object as mReusterData, so changes made by loadData are what
		 * getCount and getView read.
		 */
		private List<Map<String, Object>> items;
		private LayoutInflater layoutInflater;
		Context mcontext;

		public CustomSimpleAdapter(Context context,List<Map<String, Object>> list) {
			mcontext = context;
			items = list;
			layoutInflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position itself rather than the map; callers read row data from mReusterData
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is never reused.
			View view = layoutInflater.inflate(R.layout.personitem, null);
			TextView txtname = (TextView) view.findViewById(R.id.txtname);
			TextView txtid = (TextView) view.findViewById(R.id.txtid);
			TextView txtphone = (TextView) view.findViewById(R.id.txtphone);
			TextView txtcid = (TextView) view.findViewById(R.id.txtcid);
			ImageView imageHead = (ImageView) view.findViewById(R.id.imageView1);

			String id = items.get(position).get("_id").toString();
			String name = items.get(position).get("realname").toString();
			String phone = items.get(position).get("mobilephonenum").toString();
			String card = items.get(position).get("ID").toString();
			String cid = items.get(position).get("cid").toString();
			// The synthetic entry hides the ID and phone fields and shows the add-head image
			// instead of the portrait.
			if (id.equals("0")) {
				txtname.setText(name);
				txtid.setVisibility(View.GONE);// 设置不可见
				txtphone.setVisibility(View.GONE);
				imageHead.setImageResource(R.drawable.headadd);
			} else {
				txtname.setText(name);
				txtid.setText("身份证号：" + card);
				txtphone.setText("手机号码：" + phone);
				txtcid.setText("就诊卡ID：" + cid);
				imageHead.setImageResource(R.drawable.headportrait);
			}
			view.setTag(view);
			return view;
		}
	}
}
