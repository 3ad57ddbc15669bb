/*
 * Shows the ZS and JY values of one stored summary row, chosen by the id argument, as a headed
 * result section and a headed advice section in a single scrolling text view.
 */
package com.calvivio.hospital.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.PhysicalDataBase;

public class SummarizingFragment extends BaseFragment{
    TextView resultView;
    TextView adviceView;
    
    /**
     * Marks the caller's extras with newintent true before attaching them, so extras must not be
     * null.
     */
    public static SummarizingFragment newInstance(Bundle extras) {
        SummarizingFragment fragment = new SummarizingFragment();
        extras.putBoolean("newintent", true);
        fragment.setArguments(extras);
        return fragment;
    }
    
    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.summarizing, container, false);
        resultView = (TextView)v.findViewById(R.id.w_zs);
        
        String zs = "";
        String jy = "";
        // Without arguments nothing is queried, and the view shows only the two blank separator
        // lines.
        if(this.getArguments() != null){
        	PhysicalDataBase db = PhysicalDataBase.getInstance(getActivity());
        	String id = this.getArguments().getString("id");
            Cursor groupCursor = db.query(
            		PhysicalDataBase.SummarizingTableName, null, "_id=?",
                    new String[] { id }, "");
            if (groupCursor != null && groupCursor.moveToFirst()) {
                // If more than one row matched, the texts of the last one win.
                while (!groupCursor.isAfterLast()) {
                	zs = "体检结果：\n" + groupCursor.getString(groupCursor.getColumnIndex("ZS"));
                	jy = "医生建议：\n" + groupCursor.getString(groupCursor.getColumnIndex("JY"));
                    groupCursor.moveToNext();
                }
            }
            db.close();
        }
        resultView.setText(zs + "\n\n" + jy);
        // Lets text longer than the view be scrolled inside it.
        resultView.setMovementMethod(new ScrollingMovementMethod());
        return v;
    }
}
