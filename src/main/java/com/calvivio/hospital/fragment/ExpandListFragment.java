/*
 * Base for fragments that show a two-level, group and child list. onCreateViewSafe inflates the
 * subclass layout, wires the list, its empty view and the error panel, and gets the adapter from
 * initAdapter. onActivityCreated then runs loadArguments and loadData, so subclasses load and bind
 * data only after every view exists. Child taps are handed to itemClick.
 */
package com.calvivio.hospital.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbedor.commonframework.view.adapter.ECFSimpleExpandableListAdapter;
import com.calvivio.hospital.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ExpandListFragment  extends BaseFragment {
	
	/**
	 * Both lists are recreated empty on every view creation, just before initAdapter runs, so an
	 * adapter built there can refer to them.
	 */
	protected List<Map<String, Object>> mGroupData;
	protected List<List<Map<String, Object>>> mChildData;
	
	protected ExpandableListView mListView;
	protected View emptyView = null;
	protected LinearLayout mLoadError = null;
	
	protected ECFSimpleExpandableListAdapter mSimpleAdapter = null;

    EditText edilook;
	ImageView imglook;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        mFragment = this;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutResId(), container, false);
		
        mListView = (ExpandableListView) v.findViewById(android.R.id.list);
        mListView.setVisibility(View.VISIBLE);
        // The listener field is set when the fragment is constructed, so it is already non-null
        // here.
        mListView.setOnChildClickListener(listItemClick);
        emptyView = v.findViewById(android.R.id.empty);
        // The list shows this view in its own place while the adapter has no items.
        mListView.setEmptyView(emptyView);
        
        imglook = (ImageView) v.findViewById(R.id.imgdoctor);
        
        edilook = (EditText) v.findViewById(R.id.editdoctor);
        
        mGroupData = new ArrayList<Map<String,Object>>();
	    mChildData = new ArrayList<List<Map<String,Object>>>();
	    
        mSimpleAdapter = initAdapter();
		
        mLoadError = (LinearLayout)v.findViewById(R.id.original_netease_bg);

        // Tapping the error panel hides it and calls loadData again; subclasses decide when it
        // appears.
        mLoadError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadError.setVisibility(View.GONE);
				loadData();
			}
		});
		   
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Arguments are read first so that loadData can depend on them.
		loadArguments();
		
		loadData();
	}
	
	/**
	 * Does nothing by default; subclasses override it to read their arguments.
	 */
	@Override
	protected void loadArguments() {
		
	}
	
	protected abstract void loadData();
	protected abstract ECFSimpleExpandableListAdapter initAdapter();
	protected abstract int getLayoutResId();
	
	protected abstract void itemClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id);
	
	private ExpandableListView.OnChildClickListener listItemClick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			itemClick(parent, v, groupPosition, childPosition, id);
			// Returning false reports the click as unhandled, so the list still applies its
			// default child-click handling.
			return false;
		}
	};
}
