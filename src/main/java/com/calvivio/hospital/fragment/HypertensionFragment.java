/*
 * A blood-pressure menu screen of five image buttons that share one click listener. The listener
 * maps the tapped view's id to an activity and starts it. The add-record screen also gets the card
 * id from the fragment's arguments. The common-sense screen gets a fixed class id and a title. The
 * other three screens get no extras.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvivio.hospital.R;
import com.calvivio.hospital.activity.AddHypertensionActivity;
import com.calvivio.hospital.activity.CommonSenseActivity;
import com.calvivio.hospital.activity.DeskClockMainActivity;
import com.calvivio.hospital.activity.GraphActivity;
import com.calvivio.hospital.activity.HypertensionlistActivity;

public class HypertensionFragment extends BaseFragment {
	
	public static HypertensionFragment newInstance(Bundle bundle) {
		HypertensionFragment f = new HypertensionFragment();
		f.setArguments(bundle);
		
		return f;
	}
	
ImageView img_add_record,img_diabetes_mellitus,img_set_remind, img_look_graph,img_look_record;
	
	/**
	 * One listener instance serves all five buttons and tells them apart by view id.
	 */
	ll_OnClick click;
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hypertension, container, false);
		click=new ll_OnClick();
		 
		 img_add_record=(ImageView)v.findViewById(R.id.img_add_record);
	   	  img_add_record.setOnClickListener(click);
	      img_look_record=(ImageView)v.findViewById(R.id.img_look_record);
	      img_look_record.setOnClickListener(click);
	      img_look_graph=(ImageView)v.findViewById(R.id.img_look_graph);
	      img_look_graph.setOnClickListener(click);
	      img_set_remind=(ImageView)v.findViewById(R.id.img_set_remind);
	      img_set_remind.setOnClickListener(click);
	      img_diabetes_mellitus=(ImageView)v.findViewById(R.id.img_diabetes_mellitus);
	      img_diabetes_mellitus.setOnClickListener(click);
		return v;
	}
	class ll_OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int resid = v.getId();
			Intent intent = null;

			switch (resid) {
			case R.id.img_add_record:// 添加记录
				intent = new Intent(getActivity(), AddHypertensionActivity.class);
				// The fragment must have arguments. If the bundle has no card id, the extra is
				// null.
				intent.putExtra("cardid",
						getArguments().getString("cardid"));
				
				break;
			case R.id.img_look_record:// 查看记录
				intent = new Intent(getActivity(), HypertensionlistActivity.class);
			
				break;
			case R.id.img_look_graph:// 图形显示
				intent = new Intent(getActivity(), GraphActivity.class);
			

				break;
			case R.id.img_set_remind:// 设置提醒
				intent = new Intent(getActivity(), DeskClockMainActivity.class);

				break;

			case R.id.img_diabetes_mellitus:// 血压常识

				intent = new Intent(getActivity(), CommonSenseActivity.class);
				intent.putExtra("classid", "10");
				intent.putExtra("name", "血压常识");

				break;


			// An unknown id leaves intent null, so nothing is launched.
			default:

				break;
			}
			if (intent != null) {
				startActivity(intent);
			}

		}


}
}
