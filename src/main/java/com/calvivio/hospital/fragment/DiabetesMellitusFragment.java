/*
 * Hub screen for the diabetes features. Five image buttons share one click listener, which maps
 * the tapped view id to a target activity and starts it. Adding a record forwards the "cardid"
 * argument. The knowledge entry opens the common-sense list with a fixed class id and title. The
 * other three targets get no extras.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvivio.hospital.R;
import com.calvivio.hospital.activity.AddRecordActivitv;
import com.calvivio.hospital.activity.CommonSenseActivity;
import com.calvivio.hospital.activity.DeskClockMainActivity;
import com.calvivio.hospital.activity.RecordActivity;
import com.calvivio.hospital.activity.RecordListActivitv;

/**糖尿病页面:添加记录,查看记录,查看曲线,设置提醒以及血糖常识的入口
 *
 */
public class DiabetesMellitusFragment extends BaseFragment {
	ImageView img_add_record,  img_look_record,  img_look_graph,  img_set_remind,    img_diabetes_mellitus;
	ll_OnClick click;
	public static DiabetesMellitusFragment newInstance(Bundle args){
    	DiabetesMellitusFragment f=new DiabetesMellitusFragment();
		f.setArguments(args);
		return f;
    }

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.diabetesmellitus, container,false);
	
		// One listener instance serves all five images, and the switch on the view id picks the
		// target.
		click=new ll_OnClick();
		img_add_record= (ImageView) v.findViewById(R.id.img_add_record);
		img_add_record.setOnClickListener(click);
		img_look_record= (ImageView) v.findViewById(R.id.img_look_record);
		img_look_record.setOnClickListener(click);
		img_look_graph= (ImageView) v.findViewById(R.id.img_look_graph);
		img_look_graph.setOnClickListener(click);
		img_set_remind= (ImageView) v.findViewById(R.id.img_set_remind);
		img_set_remind.setOnClickListener(click);
		
		img_diabetes_mellitus=(ImageView) v.findViewById(R.id.img_diabetes_mellitus);
		img_diabetes_mellitus.setOnClickListener(click);
		
		return v;
		
	}
	
	/**
	 * Declared as an inner class so it can call getActivity and getArguments of the enclosing
	 * fragment.
	 */
	class ll_OnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int resid=v.getId();
			Intent intent=null;
			switch (resid) {
			case R.id.img_add_record:
				intent = new Intent(getActivity(),
						AddRecordActivitv.class);
				// cardid is read from the arguments at click time, so the fragment must have been
				// created with a bundle. A missing key yields null here.
				intent.putExtra("cardid", getArguments().getString("cardid"));
				break;
			case R.id.img_look_record:
				intent = new Intent(getActivity(),
						RecordListActivitv.class);
				break;
			case R.id.img_look_graph:
				intent = new Intent(getActivity(),
						RecordActivity.class);
				break;
			case R.id.img_set_remind:
				intent = new Intent(getActivity(),
						DeskClockMainActivity.class);
				break;
			case R.id.img_diabetes_mellitus:
				intent = new Intent(getActivity(),
						CommonSenseActivity.class);
				// These are the same two keys that CommonSenseFragment reads from its arguments.
				intent.putExtra("classid", "11");
				intent.putExtra("name", "血糖常识");
				break;
			default:
				break;
			}
			
			// Ids not handled by the switch leave intent null, so taps on other views start
			// nothing.
			if (intent != null) {
				startActivity(intent);
			}
		}
		
	}

	
}
