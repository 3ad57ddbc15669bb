/*
 * Base fragment that lets subclasses build their view and then run a setup hook on it, and offers
 * guarded toasts and an activity launch helper.
 */
package com.calvivio.hospital.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

	protected Fragment mFragment;// 后继activity的发起fragment

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Subclasses return their view here; initCtrolAndSkin then gets that same view, so
		// overriders may assume it is already inflated.
		View v = onCreateViewSafe(inflater, container, savedInstanceState);
		
		initCtrolAndSkin(v);
		
		return v;
	}

	public abstract View onCreateViewSafe(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected void initCtrolAndSkin(View v) {
	}
	
	protected void loadArguments()
	{
		
	}
	
	protected void showToast(String msg)
	{
		// Skips the toast when the fragment is detached or its activity is finishing, and builds
		// it from the application context.
		if(this.getActivity()==null || getActivity().isFinishing())
			return;
		Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int msg)
	{
		if(this.getActivity()==null || getActivity().isFinishing())
			return;
		Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/** 
	 * 作用：发起后继activity
	 * param boundle：传递参数封装
	 *  tarActivity：后继activity类名
	 */
	protected void startActivityFromFragment(Bundle bundle, Class tarActivity)
	{
		Intent intent = new Intent(getActivity(), tarActivity);
		intent.putExtras(bundle);
		// Request code -1 asks for no result, so onActivityResult is not called for this launch.
		getActivity().startActivityFromFragment(this, intent, -1);
	}
}
