/*
 * Shows a doctor's bookable schedule slots and hands a chosen slot on to SubActivity for booking.
 * onCreate copies the hospital, doctor and date extras into fields and calls loadData, which reads
 * matching rows of the scheduling table through DoctorDataBase into a list of string maps.
 * CustomSimpleAdapter turns each map into one list row showing the time, the fee total and an
 * icon. Tapping the icon opens SubActivity with the row's values and the extras received here, or
 * shows a toast when the slot has no places left.
 */
package com.calvivio.hospital;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.hospital.dao.DoctorDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 挂号预约
 * 
 * 
 */
public class ReusterAtivity extends BaseActivity {
    
    protected ProgressDialog progressDialog;
    /**
     * Rows from the scheduling table, one map per row, each value stored as a String; the adapter
     * holds this same list, so clearing it here also empties the adapter.
     */
    protected List<Map<String, Object>> mReusterData;
    
    String time = ""; // 预约日期
    String hid = ""; // 医院编码
    String did = "";
    String dname = "";
    String hname = ""; // 医院名称
    ListView aft = null;
    /**
     * Selects the query in loadData: 0 matches only the given "yyrq", while any other value,
     * including the default 1, matches that day and every later one.
     */
    int type = 1;
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.register);
        initCommonCtrl(true);
        Intent intent = getIntent();
        // The screen title and hname both come from the "hname" extra.
        String title = intent.getStringExtra("hname");
        time = intent.getStringExtra("times");
        hid = intent.getStringExtra("hid");
        did = intent.getStringExtra("did");
        dname = intent.getStringExtra("dname");
        hname = intent.getStringExtra("hname");
        type = intent.getIntExtra("type", 1);
        mTop_main_text.setText(title);
        
        mReusterData = new ArrayList<Map<String, Object>>();
        loadData();
    }
    
    protected void loadData() {
        mReusterData.clear();
        // The two placeholders are bound in order to time and did, so "yyrq" is compared with the
        // requested date and "ysbm" with the doctor code.
        String sql = "yyrq >= ?  and ysbm=? ";
        if (type == 0) {
            sql = "yyrq = ?  and ysbm=? ";
        }
        DoctorDataBase db = DoctorDataBase.getInstance(this);
        // Passing null columns returns all columns, and the rows come back ordered by "yyrq"
        // ascending, so the earliest slot is listed first.
        Cursor groupCursor = db
                .query(DoctorDataBase.SchedulingtabTableName, null, sql,
                        new String[] {
                                time, did
                        }, "yyrq asc");
        // An empty result or a null cursor leaves the list empty and still sets up the ListView
        // below.
        if (groupCursor != null && groupCursor.moveToFirst()) {
            while (!groupCursor.isAfterLast()) {
                Map<String, Object> group = new HashMap<String, Object>();
                // String.valueOf stores a null column as the text "null"; getView later parses the
                // fee and count fields as numbers.
                group.put("yyrq",
                        String.valueOf(groupCursor.getString(groupCursor
                                .getColumnIndex("yyrq"))));
                group.put("gzsd",
                        String.valueOf(groupCursor.getString(groupCursor
                                .getColumnIndex("gzsd"))));
                group.put("yybm",
                        String.valueOf(groupCursor.getString(groupCursor
                                .getColumnIndex("yybm"))));
                group.put("ghf",
                        String.valueOf(groupCursor.getString(groupCursor
                                .getColumnIndex("ghf"))));
                group.put("zlf",
                        String.valueOf(groupCursor.getString(groupCursor
                                .getColumnIndex("zlf"))));
                group.put("yyys",
                        String.valueOf(groupCursor.getString(groupCursor
                                .getColumnIndex("yyys"))));
                group.put("yysx",
                        String.valueOf(groupCursor.getString(groupCursor
                                .getColumnIndex("yysx"))));
                group.put("yybm",
                        String.valueOf(groupCursor.getString(groupCursor
                                .getColumnIndex("yybm"))));
                mReusterData.add(group);
                groupCursor.moveToNext();
            }
        }
        db.close();
        // Added before setAdapter so the header sits at position 0 of the ListView, above the
        // first slot.
        aft = (ListView) findViewById(R.id.list);
        View v = getLayoutInflater().inflate(R.layout.booklisthead, null);
        aft.addHeaderView(v);
        aft.setAdapter(new CustomSimpleAdapter(this, mReusterData));
        
    }
    
    /**
     * Builds each row from the shared list by position and starts booking from the row's icon.
     */
    public class CustomSimpleAdapter extends BaseAdapter {
        
        private List<Map<String, Object>> items;
        private LayoutInflater layoutInflater;
        Context mcontext;
        
        public CustomSimpleAdapter(Context context,
                List<Map<String, Object>> list) {
            this.mcontext = context;
            this.items = list;
            this.layoutInflater = (LayoutInflater) ((Activity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
        }
        
        @Override
        public int getCount() {
            
            return items.size();
        }
        
        /**
         * Returns the position itself rather than the row map; row data is read from items by
         * position.
         */
        @Override
        public Object getItem(int position) {
            
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = layoutInflater.inflate(R.layout.reguster_item, null);
            final String date = items.get(position)
                    .get("yyrq").toString();
            final String times = date + " "
                    + items.get(position).get("gzsd").toString();
            double gh = Double.parseDouble(items.get(position).get("ghf")
                    .toString());
            double zl = Double.parseDouble(items.get(position).get("zlf")
                    .toString());
            // The shown price is the sum of "ghf" and "zlf", for example "5" and "10" parse to 5.0
            // and 10.0 and display as "15.0元".
            final double gzf = gh + zl;
            final int number = Integer.parseInt(items.get(position).get("yysx")
                    .toString());
            final int num = Integer.parseInt(items.get(position).get("yyys")
                    .toString());
            TextView txttime = (TextView) view.findViewById(R.id.text_name);
            txttime.setText(times);
            TextView txtm = (TextView) view.findViewById(R.id.text_description);
            txtm.setText(String.valueOf(gzf) + "元");
            ImageView img = (ImageView) view.findViewById(R.id.iview);
            // A slot counts as open while "yysx" exceeds "yyys"; with 20 and 20 the difference is
            // 0, so the full icon is shown.
            if (number - num > 0) {
                img.setImageResource(R.drawable.subscribes);
                
            } else {
                img.setImageResource(R.drawable.ausgebuchts);
            }
            
            img.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    // The same open check as the icon choice, so a full slot only shows the toast.
                    if (number - num > 0) {
                        Intent inten = new Intent(ReusterAtivity.this,
                                SubActivity.class);
                        // "time" carries the row's "gzsd" value and "times" carries its date,
                        // while "gh" carries the summed fee as text.
                        inten.putExtra("time",
                                items.get(position).get("gzsd").toString());
                        inten.putExtra("times", date);
                        inten.putExtra("gh", String.valueOf(gzf));
                        inten.putExtra("did", did);
                        inten.putExtra("dname", dname);
                        inten.putExtra("hid", hid);
                        inten.putExtra("hname", hname);
                        inten.putExtra("yybm",items.get(position).get("yybm").toString());
                        
                        startActivity(inten);
                    } else {
                        showToast("预约已满！");
                    }
                }
            });
            
            // The row view is stored as its own tag.
            view.setTag(view);
            return view;
        }
    }
    
}
