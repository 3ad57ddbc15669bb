/*
 * Payment menu screen: one entry opens outpatient payment at OutpatientPayActivity1, one shows a
 * not-yet-available notice for inpatient payment, and one opens PaymentQueryActivity. Each
 * creation also starts an app update check.
 */
package com.calvivio.hospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calbedor.tools.android.CheckUpdateThread;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.contant.HospitalContant;

public class PayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		initCommonCtrl(true);
		mTop_main_text.setText("诊疗缴费");
		// =====================================================
		// 门诊缴费
		// =====================================================
		View outpatientPay = findViewById(R.id.l_pay_outpatient);
		outpatientPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(PayActivity.this, OutpatientPayActivity1.class);
				startActivity(intent);
			}
		});
		// =====================================================
		// 住院缴费
		// =====================================================
		View hospitalizedPay = findViewById(R.id.l_pay_hospitalized);
		hospitalizedPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContext is inherited from BaseActivity. The empty listener is enough because an
				// AlertDialog button dismisses the dialog after its click.
				new AlertDialog.Builder(mContext).setTitle("提示：").setMessage("正在建设中，敬请期待!")
						.setPositiveButton("返回", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create().show();
			}
		});
		// =====================================================
		// 缴费查询
		// =====================================================
		View pay_query = findViewById(R.id.l_pay_query);
		pay_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(PayActivity.this, PaymentQueryActivity.class);
				startActivity(intent);

			}
		});

		// 智能升级(判断是否可以升级)
		CheckUpdateThread update = new CheckUpdateThread(mContext, com.calbedor.tools.Contant.HostUrl,
				com.calbedor.tools.Contant.UpdateAppPage, HospitalContant.DownloadPath);
		update.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
