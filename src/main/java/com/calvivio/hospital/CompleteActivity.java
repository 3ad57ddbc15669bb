/*
 * Confirmation screen shown after a booking. It builds an instruction from the "time" and "num"
 * intent extras, and tapping the image returns to ReserveActivity and closes this screen.
 */
package com.calvivio.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CompleteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete);
		initCommonCtrl(true);
		mTop_main_text.setText("预约挂号");
		Intent intent = this.getIntent();
		String time = intent.getStringExtra("time");
		String num = intent.getStringExtra("num");
		// The message tells the user to come to the registration window before 10:00 on the given
		// date with ID and this booking number.
		String title = "请于" + time + " 10：00前，前往医院挂号窗口，出示身份证以及"
				+ num + "此预约号码取号！";
		TextView txttitle = (TextView) this.findViewById(R.id.textView1);
		txttitle.setText(title);
		ImageView imgok = (ImageView) this.findViewById(R.id.imageView1);
		imgok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReserveActivity.class);
				startActivity(intent);
				// finish removes this screen, so Back from ReserveActivity does not return here.
				finish();
			}
		});

	}
}
