/*
 * Shows the drugs of one type, given by the "type" argument, in a list with sticky letter headers.
 * The adapter is built in onCreateViewSafe, and its constructor calls loadData. loadData queries
 * names ordered by py and fills the shared drugNames array and the sections list of distinct first
 * characters. The adapter uses each name's first character as its header and section key and shows
 * the rest as the row text. A tap opens MedicineActivity with the row position, the title argument
 * and the type as a string.
 */
package com.calvivio.hospital.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calbedor.widget.StickyList.StickyListHeadersAdapter;
import com.calbedor.widget.StickyList.StickyListHeadersListView;
import com.calvivio.hospital.MedicineActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.MedicinesDataBase;

import java.util.ArrayList;

/**药品分类列表,按药品名称的首字符分组显示,
 *点击item去药品界面MedicineActivity
 *
 */
public class DrugInfoListFragment extends BaseFragment {
	/**
	 * Each entry's first character is its grouping key, and the array index equals the list
	 * position.
	 */
	protected String[] drugNames;
	/**
	 * Holds the distinct first characters in the order they first appear in drugNames, which
	 * follows the py sort.
	 */
	protected ArrayList<String> sections;
	/**
	 * Assigned in the adapter constructor and used by both view builders.
	 */
	protected LayoutInflater inflater;
    protected StickyListHeadersListView mListView;
    DrugInfoAdatper adapter=null;
    protected LinearLayout mLoad=null;
  
    String name="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.sticklist_listview_layout, container,false);
		mListView=(StickyListHeadersListView) v.findViewById(android.R.id.list);
		mLoad=(LinearLayout) v.findViewById(R.id.empty);
		// Constructing the adapter runs loadData, so the arguments, mListView and mLoad must
		// already be set before this line.
		adapter=new DrugInfoAdatper(getActivity());
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListenerImpl());
		mListView.setDrawingListUnderStickyHeader(true);
		
		// Forces one redraw five seconds after the view is built. The data itself is not reloaded
		// here, because drugNames is only filled from the adapter's constructor.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				
			}
			
		}, 5000);
		return v;
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
private void loadData(){
	// A missing type argument reads as 0.
	int type=getArguments().getInt("type");

	MedicinesDataBase db= MedicinesDataBase.getInstance(getActivity());
	Cursor cursor=db.query(MedicinesDataBase.DrugTableName, 
			new String[]{"py","name"}, "type=?",new String[]{String.valueOf(type)},"py asc");
	// With no matching rows, drugNames stays null and getCount returns 0, and the list and empty
	// view keep their layout visibility.
	if (cursor!=null&&cursor.moveToFirst()){
		mListView.setVisibility(View.VISIBLE);
		mLoad.setVisibility(View.GONE);
		// The array is sized from the row count, so index walks from 0 to count-1 as the cursor
		// advances.
		drugNames=new String[cursor.getCount()];
		sections=new ArrayList<String>();
		int index=0;
		while (!cursor.isAfterLast()){
			drugNames[index++]=cursor.getString(cursor.getColumnIndex("name"));
			cursor.moveToNext();
		}
		// Example: names {"Xa","Xb","Yc"} give sections {"X","Y"}, because the second X is skipped
		// by contains.
		for (String s:drugNames){
			if(!sections.contains(""+s.charAt(0)))
				sections.add(""+s.charAt(0));
		}
		cursor.close();
	}
	db.close();
}

   private class DrugInfoAdatper extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {


        public DrugInfoAdatper(Context context) {
            inflater = LayoutInflater.from(context);
            loadData();
        }

        @Override
        public int getCount() {
            // Returns 0 until loadData has found rows, so the list shows nothing instead of
            // reading the null array.
            return drugNames==null? 0 : drugNames.length;
        }

        @Override
        public Object getItem(int position) {
            return drugNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder caches the row's TextView in the view's tag, so findViewById runs only
            // once per inflated view.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.druginfo_listitem, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.drug_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // substring(1) drops the leading grouping character, which the header shows instead.
            // For example, "Xabc" shows as "abc" under header X.
            holder.text.setText(drugNames[position].substring(1));
            return convertView;
        }

		@Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.druginfo_head, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.head_title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // set header text as first char of the name
            String headerText = "" + drugNames[position].charAt(0);
            holder.text.setText(headerText);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // return the first character of the name as ID because this is what headers are based upon
            return drugNames[position].charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
        	// An out-of-range section is clamped to the nearest valid index, then a linear scan
        	// finds the first name starting with that section's character. With sections {"X","Y"}
        	// and names {"Xa","Xb","Yc"}, section 1 gives position 2, and section 5 is clamped to
        	// 1 and also gives 2.
        	if (section >= sections.size()) {
        		section = sections.size() - 1;
    		} else if (section < 0) {
    			section = 0;
    		}
        	int position = 0;
        	char sectionChar=sections.get(section).charAt(0);
            for (int i = 0; i < drugNames.length; i++) {
                if (sectionChar == drugNames[i].charAt(0)) {
                	position = i;
                	break;
                }
            }
            return position;
        }

        @Override
        public int getSectionForPosition(int position) {
        	 // The position is clamped the same way, then mapped back through its first character.
        	 // With the example above, position 1 gives section 0.
        	 if (position >= drugNames.length) {
        		 position = drugNames.length - 1;
     		} else if (position < 0) {
     			position = 0;
     		}
             return sections.indexOf(""+drugNames[position].charAt(0));
        }

        @Override
        public Object[] getSections() {
            // The section labels are the single-character strings, in the order of sections.
            return sections.toArray(new String[sections.size()]);
        }

        /**
         * Empties both collections in place, so getCount becomes 0.
         */
        public void clearAll(){
        	drugNames=new String[0];
        	sections.clear();
        	
        }
        
        class HeaderViewHolder {
            TextView text;
        }

        class ViewHolder {
            TextView text;
        }

    }
    
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The type is passed on as a string, while the position goes as an int "id".
        	int type=getArguments().getInt("type");
        	
        	Intent intent=new Intent(getActivity(),MedicineActivity.class);
        	Bundle bundle=new Bundle();
            bundle.putInt("id", position);
            bundle.putString("name", getArguments().getString("title"));
            bundle.putString("type", String.valueOf(type));
            intent.putExtras(bundle);
            getActivity().startActivityFromFragment(mFragment, intent, -1);
        	
        }
    }
}
