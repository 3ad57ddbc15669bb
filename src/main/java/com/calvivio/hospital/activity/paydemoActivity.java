/*
 * Starts a UnionPay payment from one button and reports each stage in dialogs. A click shows a
 * loading dialog, stops any running payRunable and starts a new one on a background thread,
 * handing it vHandler. vHandler runs on the main thread and closes the loading dialog. A message
 * with what -1 shows its text as an error; any other message hands its tn string to
 * UPPayAssistEx.startPay in mode mMode. If the control is missing or outdated, the user is offered
 * an APK install. The payment screen's answer arrives in onActivityResult as pay_result.
 */
package com.calvivio.hospital.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.contant.HospitalContant;
import com.calvivio.hospital.thread.payRunable;
import com.unionpay.UPPayAssistEx;

import java.io.File;

public class paydemoActivity  extends BaseActivity implements Handler.Callback{
	
	 private final static String TN_URL_01 = "http://hospital.example/yl.aspx?transType=01&orderDescription=测试&orderAmount=1&orderCurrency=156&reqReserved=透传信息&test=测试";
	
	private final static String LOG_TAG    = "PayDemo";
	/**
	 * Return codes of UPPayAssistEx.startPay; the handler checks -1 and 2, and both lead to the
	 * same install prompt.
	 */
	private final static int    PLUGIN_NOT_INSTALLED      = -1;
	private final static int    PLUGIN_NEED_UPGRADE       = 2;
	private final static int    PLUGIN_VALID              = 0;
	/**
	 * The request now running, kept so that the next click can stop it before a new one starts.
	 */
	payRunable pay;
	private Context             mContext                  = null;
	/**
	 * Taken from the clicked view's tag; onCreate tags the only button with 0, so this stays 0.
	 */
	private int                    mGoodsIdx                 = 0;
	private ProgressDialog      mLoadingDialog            = null;

	/**
	 * 传入银联控件MODE 可以是:
	 * 
	 * 00          - 启动银联正式环境
	 * 01          - 连接银联测试环境
	 */
	private String mMode = "01";
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be an Integer or the cast on the next step throws; onCreate sets it
			// with autoboxing.
			Log.e(LOG_TAG, " " +  v.getTag());
			// 获取点击条目对应索引
			mGoodsIdx = (Integer) v.getTag();
			// Built with mContext, which onCreate sets, so clicks before onCreate finishes would
			// see null.
			mLoadingDialog = ProgressDialog.show(mContext, // context
					"", // title
					"正在努力的获取tn中,请稍候...", // message
					true); // 进度是否是不确定的
			// Any earlier request is stopped before a new one (TN_URL_01's test order) starts.
			if(pay!=null)
				pay.stop();
			pay = new payRunable(vHandler, "01", "测试", "1", "156", "透传信息", "测试", "", "", "0.01", "");
			// The request runs off the main thread and reports back only through vHandler, never
			// by touching views itself.
			new Thread(pay).start();
		}
	};
	
	/**
	 * Made with the no-argument Handler while the activity is built, so it is bound to the main
	 * looper and may show dialogs directly.
	 */
	public Handler vHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e(LOG_TAG, " " +  msg.obj);
			if( mLoadingDialog.isShowing() )
				mLoadingDialog.dismiss();
			
			// -1 marks a failure whose obj holds the message text; every other what value is
			// treated as success.
			if( msg.what == -1 ){
				// 提示错误
				AlertDialog.Builder builder = new AlertDialog.Builder(paydemoActivity.this);
				builder.setTitle("错误提示");
				builder.setMessage(msg.obj.toString() );
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}else{
				// On success obj must be a String, the tn that startPay needs.
				String tn = (String)msg.obj;
				int ret = UPPayAssistEx.startPay(paydemoActivity.this, null, null, tn, mMode);
				// PLUGIN_VALID (0) needs no action here because the control itself takes over the
				// screen.
				if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
					Log.e(LOG_TAG, " plugin not found or need upgrade!!!");
					
					// 弹出对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(paydemoActivity.this);
					builder.setTitle("提示");
					builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
					// The negative button, labelled confirm, starts the install; the positive
					// button, labelled cancel, only closes the dialog.
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(
											Intent.ACTION_VIEW);
									// Opens the plugin APK that the first start copied from the
									// assets. NEW_TASK is set on the intent before startActivity.
									i.setDataAndType(
											Uri.fromFile(new File(HospitalContant.DownloadPath + "UPPayPluginEx.apk")),
											"application/vnd.android.package-archive");
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);									
								}
							});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				Log.e(LOG_TAG, ""+ret);
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// 绑定布局文件
		setContentView(R.layout.paydemo);
		initCommonCtrl(true);
		mTop_main_text.setText("门诊缴费");
        Button btn0 = (Button) findViewById(R.id.button1);
        // Integer tag read back in mClickListener as the goods index.
        btn0.setTag( 0 );
        btn0.setOnClickListener( mClickListener );


    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result Intent there is nothing to report, so no dialog is shown.
		if (data == null) {
			return;
		}
		String msg = "";
		/**
		* 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		*/
		String str = data.getExtras().getString("pay_result");
		// Compared case-insensitively; any other value leaves msg empty and the dialog still
		// appears with no text.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		}
		});
		builder.create().show();

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
