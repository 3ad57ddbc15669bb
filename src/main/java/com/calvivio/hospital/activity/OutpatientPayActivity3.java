/*
 * Runs the last step of outpatient payment: the user reviews the selected items and total, then
 * pays through the UnionPay plugin. onCreate keeps the rows flagged in the incoming list and joins
 * their item and prescription codes. CanPayOptionRunnable checks those codes, and myHandler
 * narrows the rows and recomputes the total. A pay click starts payRunable, and vHandler receives
 * the transaction number and launches UPPayAssistEx. onActivityResult reports the outcome and, on
 * success, writes the payment and its items to PaymentDataBase before opening
 * PaymentResultActivity.
 */
package com.calvivio.hospital.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.CommonUtility;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.TotalPayAdapter;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.dao.PaymentDataBase;
import com.calvivio.hospital.thread.CanPayOptionRunnable;
import com.calvivio.hospital.thread.UppayRunnable;
import com.calvivio.hospital.thread.payRunable;
import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门诊缴费的第三步确认支付
 * 
 */
public class OutpatientPayActivity3 extends BaseActivity implements
		Handler.Callback {

	private static final String LOG_TAG = "PayDemo";
	// 银联支付控件状态
	private static final int PLUGIN_VALID = 0;
	/**
	 * Return codes of UPPayAssistEx.startPay that make vHandler offer the plugin install prompt.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;

	// 银联
	private Context mContext = null;
	private int mGoodsIdx = 0;
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Codes are comma-joined with no trailing comma, e.g. A1,A2. They are built by getSelectOption
	 * and rebuilt by myHandler.
	 */
	private String as_xmdhs = "";// 已付项目代号
	private String as_cfdhs = "";// 已付处方代号
	private String as_ysje = "";// 已付金额
	private String cid="";
	private String mMode = "00"; // 银联正式环境

	private ListView listView;
	private Button btn_pay;
	private TextView tv_total;
	private TextView tv_realname;

	private TotalPayAdapter adapter;
	private PaymentDataBase db;

	/**
	 * The adapter holds this same list object, so it is only changed in place (clear and addAll),
	 * never reassigned.
	 */
	private List<Map<String, Object>> list_total = new ArrayList<Map<String, Object>>();
	// 上一个列表当中待付判断为真的
	private List<Map<String, Object>> list_all = new ArrayList<Map<String, Object>>();

	/**
	 * Amount in yuan. It comes from the intent at first and is replaced by the row sum once
	 * myHandler gets a what of 0.
	 */
	private Double total_money;
	private String realname;

	// 交易号
	private String tn = "";
	// 银联支付
	private String tn_test;
	/**
	 * Set to 1 for success, 2 for fail and 3 for cancel in onActivityResult, then read by the
	 * result dialog's button.
	 */
	private int flag = -1; // 支付结果标记

	// 请求商户服务端获取tn号
	private static final String TN_URL_01 = "http://hospital.example/yl.aspx?transType=01"
			+ "&orderDescription=测试&orderAmount=1&orderCurrency=156&reqReserved=透传信息&test=测试";

	protected ProgressDialog progressDialog;
	private CanPayOptionRunnable canPay;
	private payRunable pay;

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.e(LOG_TAG, " " + v.getTag());
			// The tag is always 0, set on btn_pay in onCreate.
			mGoodsIdx = (Integer) v.getTag();
			mLoadingDialog = ProgressDialog.show(
					mContext,
					"",
					"正在处理中,请稍候...", true);

			// Grouping is off, so the cents value is a bare digit run. For example, total_money
			// 12.5 gives Math.round(1250.0) = 1250 and the string 1250, with no separator.
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setGroupingUsed(false);
			//支付金额，单位分，不能带小数点，若无特殊需求，
			//前端请将商品金额乘以100然后传入后台，后台不需要再做金额处理和转换
			String money = nf.format(Math.round(total_money*100)).toString();

			
			// The earlier request's runnable is stopped before the field is pointed at a new one.
			if(pay != null) {
				pay.stop();
			}
			System.out.println("--------money----"+money);
			tn_test = "123";
				System.out.println("--------tn_test----"+tn_test);
				// The amount is sent twice: in cents as money and in yuan through nf, so 12.5
				// becomes 1250 and 12.5. The reply arrives on vHandler.
				pay = new payRunable(vHandler, "01", "门诊缴费", money, "156", "透传信息","测试",
						as_xmdhs, as_cfdhs, nf.format(total_money).toString(),cid);
				new Thread(pay).start();
				
		}
	};

	/**
	 * A what of -1 carries an error text to show. Any other what carries the transaction number as
	 * a String.
	 */
	public Handler vHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(LOG_TAG, " " + msg.obj);
			if (mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();

			if (msg.what == -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OutpatientPayActivity3.this);
				builder.setTitle("错误提示");
				builder.setMessage(msg.obj.toString());
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				// Kept in the field so that onSaveInstanceState, onActivityResult and the saved
				// records all use the same number.
				tn = (String) msg.obj;
				System.out.println("------- vHandler-tn---->>>>" + tn);
				// The plugin's result comes back to this activity through onActivityResult.
				int ret = UPPayAssistEx.startPay(OutpatientPayActivity3.this, null, null, tn, mMode);
				if(ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
					Log.e(LOG_TAG, " plugin not found or need upgrade!!!");
					AlertDialog.Builder builder = new AlertDialog.Builder(OutpatientPayActivity3.this);
			        builder.setTitle("提示");
			        builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			        // The button labelled confirm opens the plugin APK from
			        // HospitalContant.DownloadPath with the package installer. The cancel-labelled
			        // button only dismisses.
			        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                String fileName = HospitalContant.DownloadPath + "UPPayPluginEx.apk";
							Intent intent = new Intent();
			                intent.setAction(android.content.Intent.ACTION_VIEW);
			                intent.setDataAndType(Uri.fromFile(new File(fileName)),"application/vnd.android.package-archive");
			                startActivity(intent);
			            }
			        });
			        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			        });
			        builder.create().show();
				}
				Log.e(LOG_TAG, "" + ret);
			}
		}
	};


	// 网络连接
	public Handler myHandler=new Handler(){
		// The progress dialog is dismissed for every reply, but list and total change only when
		// what is 0 and obj is a HashMap with xmdh and cfdh.
		public void handleMessage(Message msg) {
			// 关闭加载框，what为0表示查询成功
			if (progressDialog!=null&&progressDialog.isShowing()) {
				progressDialog.dismiss();									
			}
			if(msg.what==0){
				HashMap<String,String> hMap=(HashMap<String, String>)msg.obj;
				String xmdh=hMap.get("xmdh").toString();
				String cfdh=hMap.get("cfdh").toString();
				// Both code strings are cleared here so they list only the rows the check kept.
				as_xmdhs="";
				as_cfdhs="";
				List<Map<String, Object>> list_temp=new ArrayList<Map<String, Object>>();
				for (int i = 0; i < list_total.size(); i++) {
					if (list_total.get(i).get("itemtype").toString().equals("2.0")) {
						String billnumber_temp=list_total.get(i).get("number").toString();
						// This is a plain substring test: a number is kept if it appears anywhere
						// in the returned string.
						if(cfdh.contains(billnumber_temp)){
							list_temp.add(list_total.get(i));
							as_cfdhs+=list_total.get(i).get("number").toString()+",";							
						}		
					}else if (list_total.get(i).get("itemtype").toString().equals("1.0")) {
						String itemnumber_temp=list_total.get(i).get("number").toString();
						if(xmdh.contains(itemnumber_temp)){
							list_temp.add(list_total.get(i));
							as_xmdhs+=list_total.get(i).get("number").toString()+",";							
						}	
					}
				}
				// Drops the trailing comma, e.g. A1,A2, becomes A1,A2. An empty string is left as
				// it is.
				if(as_xmdhs!=null&&!as_xmdhs.equals("")){
					as_xmdhs=as_xmdhs.substring(0,as_xmdhs.length()-1);
				}
				if(as_cfdhs!=null&&!as_cfdhs.equals("")){
					as_cfdhs=as_cfdhs.substring(0,as_cfdhs.length()-1);
				}
				list_total.clear();
				list_total.addAll(list_temp);
				System.out.println("-------list_total----->"+list_total);
				adapter.notifyDataSetChanged();
				// The total is rebuilt from the kept rows. For example, rows of 10.5 and 2 give
				// 12.5, shown as 12.50元.
				total_money=0.00;
				for (int i = 0; i < list_total.size(); i++) {
					String item_money=list_total.get(i).get("totalmoney").toString();
					total_money+=CommonUtility.StrToFloat(item_money);
				}
				DecimalFormat df=new DecimalFormat("0.00");
				tv_total.setText(df.format(total_money)+"元");
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outpatient_pay3);
		mContext = this;

		// 还原数据
		if (savedInstanceState != null) {
			// A transaction number saved before recreation is restored here.
			tn = savedInstanceState.getString("tn");
		}
		System.out.println("------- onCreate-tn---->>>>"+tn);

		initCommonCtrl(true);
		mTop_main_text.setText("门诊缴费");
		db = PaymentDataBase.getInstance(OutpatientPayActivity3.this);
		// The intent must carry extras with list_all. Otherwise getExtras or the loop below
		// throws.
		list_all = (List<Map<String, Object>>) getIntent().getExtras().get(
				"list_all");
		total_money = getIntent().getDoubleExtra("total_money", 0.00);
		realname = getIntent().getStringExtra("realname");
		cid=getIntent().getStringExtra("cid");
		// This also fills as_xmdhs and as_cfdhs, which the CanPayOptionRunnable built below needs,
		// so it must run first.
		list_total.addAll(getSelectOption(list_all));

		adapter = new TotalPayAdapter(OutpatientPayActivity3.this, list_total);
		listView = (ListView) findViewById(R.id.lv_outpationt_pay3);

		btn_pay = (Button) findViewById(R.id.btn_outpatient3_pay);
		tv_total = (TextView) findViewById(R.id.tv_outpatient3_total_money);
		tv_realname = (TextView) findViewById(R.id.tv_outpatient3_realname);
		tv_realname.setText(realname);
		DecimalFormat df=new DecimalFormat("0.00");
		tv_total.setText(df.format(total_money)+"元");
		listView.setAdapter(adapter);

		btn_pay.setTag(0);
		btn_pay.setOnClickListener(mClickListener);
		as_ysje = total_money.toString();
		
		// 判断项目和处方是否有一部分在你这次且已收费
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);// 设置true,表示显示栏长度不确定,false反之
		progressDialog.setCancelable(true);
		// Stays visible until myHandler receives the check's reply.
		progressDialog.show();
		progressDialog.setContentView(R.layout.loadingbar_p);
		
		//项目缴费查询
		if(canPay != null) {
			canPay.stop();
		}
		// Sends the joined codes for checking. Its answer drives myHandler.
		canPay = new CanPayOptionRunnable(myHandler,as_xmdhs,as_cfdhs);
		new Thread(canPay).start();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty number is saved, so a missing key restores as null.
		if (tn != null && tn.length() > 0) {
			outState.putString("tn", tn);
		}
		System.out.println("------- onSaveInstanceState-tn---->>>>"+tn);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		tn = savedInstanceState.getString("tn");
		System.out.println("------- onRestoreInstanceState-tn---->>>>"+tn);
	}

	/**
	 * 获取勾选的缴费项目和处方及组装待缴费的list和as_xmdhs，as_cfdhs
	 * 
	 * @param listAllOption
	 * @return
	 */
	private List<Map<String, Object>> getSelectOption(
			final List<Map<String, Object>> listAllOption) {
		// Every row must hold a Boolean flag, because a null flag fails on unboxing. Rows with
		// itemtype 1.0 feed as_xmdhs, rows with 2.0 feed as_cfdhs, and other rows are kept but
		// join no code string.
		List<Map<String, Object>> list_temp = new ArrayList<Map<String, Object>>();
		as_xmdhs = "";
		as_cfdhs = "";

		for (int i = 0; i < listAllOption.size(); i++) {
			boolean flag = (Boolean) listAllOption.get(i).get("flag");
			if (flag) {
				list_temp.add(listAllOption.get(i));
				if (listAllOption.get(i).get("itemtype").toString().equals("1.0")) {
					as_xmdhs += listAllOption.get(i).get("number").toString()
							+ ",";
				} else if (listAllOption.get(i).get("itemtype").toString()
						.equals("2.0")) {
					as_cfdhs += listAllOption.get(i).get("number").toString()
							+ ",";
				}
			}
		}
		if (as_xmdhs != null && !as_xmdhs.equals("")) {
			as_xmdhs = as_xmdhs.substring(0, as_xmdhs.length() - 1);
		}
		if (as_cfdhs != null && !as_cfdhs.equals("")) {
			as_cfdhs = as_cfdhs.substring(0, as_cfdhs.length() - 1);
		}
		return list_temp;
	}

	/*
	 * 并保存待缴费记录
	 */
	public void addPayOption(final List<Map<String, Object>> list) {
		// Writes one PayOptionListTableName row per item, tagged with the current tn. A null or
		// empty list writes nothing.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("itemtype", list.get(i).get("itemtype").toString());
				cv.put("itemname", list.get(i).get("itemname").toString());
				cv.put("number", list.get(i).get("number").toString());
				cv.put("totalmoney", list.get(i).get("totalmoney").toString());
				// Each row is stored with trading_result N.
				cv.put("trading_result", "N");
				cv.put("pay_tn",tn);
				this.db.insert(PaymentDataBase.PayOptionListTableName, cv);
			}
		}
	}

	/**
	 * Writes a single summary row to PaymentListTableName.
	 */
	public void addPayList(ContentValues cv) {
		this.db.insert(PaymentDataBase.PaymentListTableName, cv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("------- 支付-data---->>>>"+data);
		String msg = "";
		/*
		* 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		*/

		if (data != null) {
			// The plugin answers success, fail or cancel. Any other text leaves msg empty and flag
			// at its earlier value.
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "银联支付成功！点击查看交易结果";
				flag = 1;
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "银联支付失败！";
				flag = 2;
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了银联支付";
				flag = 3;
			}
			
			System.out.println("------- 支付-tn_test---->>>>"+tn_test);
			// The transaction number and flag are reported on a background thread before the
			// dialog is shown.
			new Thread(new UppayRunnable(tn, String.valueOf(flag))).start();
			System.out.println("------- 支付-tn---->>>>"+tn);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(OutpatientPayActivity3.this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Only a success writes records and opens the receipt. Fail and cancel just
					// close the dialog.
					if(flag == 1) { //支付成功
						// 更新缴费列表
						//保存已缴费记录
						NumberFormat nf = NumberFormat.getNumberInstance();
						// Two separate new Date calls format pay_time: one for the database row
						// and one for the intent.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						ContentValues cv = new ContentValues();
						cv.put("realname", realname);
						cv.put("pay_money", total_money);						
						cv.put("pay_time", format.format(new Date()).toString());
						cv.put("pay_tn",tn);//订单号
						cv.put("cid",cid);
						cv.put("pay_result", "N");
						// The summary row goes in first, then one row per item left in list_total.
						addPayList(cv);
						//已缴费项目: those the server check left in list_total
						addPayOption(list_total);
						
						// 跳转到收费凭证
						Intent intent = new Intent();
						intent.putExtra("tn", tn);
						System.out.println("------- 支付交易金成功-tn---->>>>"+tn);
						intent.putExtra("cid",cid);
						intent.putExtra("realname", realname);
						System.out.println("------- 支付交易金成功-tn---->>>>"+String.valueOf(total_money));
						// This nf keeps grouping on, unlike the click handler, so 1234.5 may show
						// as 1,234.5 depending on the locale.
						if (total_money != null && !total_money.equals(""))
							intent.putExtra("pay_money", nf.format(total_money).toString());
						else
							intent.putExtra("pay_money", "0.0");						
						intent.putExtra("pay_time", format.format(new Date())
								.toString());
						intent.putExtra("pay_result", "N");
						intent.setClass(OutpatientPayActivity3.this, PaymentResultActivity.class);						
					    startActivity(intent);
					}
					
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
		
	}
	/**
	 * Returning false tells the Handler framework this callback did not consume the message.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}
}
