/*
 * Shows one person's header and the list of stored checkup summaries for that person, and lets the
 * user fetch a new summary by its number. The header and the name filter come from the fragment
 * arguments. loadData reads the summary rows whose XM contains that name, newest TJRQ first, into
 * mReusterData, which backs both the list and its click handler. Entering a number in the dialog
 * first checks the table for that TJBH, then runs a PhysialRunable on a new thread that reports
 * back through resultHandler, which reloads the list on success. The database handle is taken in
 * onCreate and closed in onDestroy.
 */
package com.calvivio.hospital.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calvivio.hospital.PersonAddActivity;
import com.calvivio.hospital.PhysicalInDetailActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.PhysicalDataBase;
import com.calvivio.hospital.thread.PhysialRunable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 体检主界面。
 */
public class PhysicalFragment extends BaseFragment {
    ListView listView = null;
    /**
     * Rows shown in the list, each a map with the keys _id, TJRQ (date part only) and TJBH; a list
     * position indexes straight into it, so it must match what the adapter was built from.
     */
    protected List<Map<String, Object>> mReusterData;
    PhysicalDataBase db = null;
    String id = "";
    String carid = "";
    /**
     * Static, so the last realname set by any instance is shared by all of them.
     */
    static String name = "";
    /**
     * Static so that a lookup started from an earlier dialog can still be reached and told to stop
     * before a new one replaces it.
     */
    static PhysialRunable checkRunnable;
    protected ProgressDialog progressDialog;
    protected static final int DIALOG_LOAD = 1;
    String checkupNo = "";
    ImageView moreIndicator;
    ImageView emptyIcon;
    ImageView headPortrait;
    TextView txtname;
    /**
     * Instance method rather than a static factory, so it needs an existing instance to be called;
     * it returns a fresh fragment carrying extras as its arguments.
     */
    public PhysicalFragment newInstance(Bundle extras) {
        PhysicalFragment fragment = new PhysicalFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Receives the outcome of the background lookup and dismisses the progress dialog first in
     * every case; what 0 reloads the list from the database, 2 reports the number as already
     * stored, and any other value reports that no report was found.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (msg.what == 0) {
                loadData();
            } else if (msg.what == 2) {
                showToast("您输入的体检编号已存！");
            } else {
                showToast("未查到体检报告！");
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared database helper taken once per fragment; loadData and the number dialog both
        // query through it.
        db = PhysicalDataBase.getInstance(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.physicallist, container, false);
        txtname = (TextView) v.findViewById(R.id.txtname);
        TextView txtid = (TextView) v.findViewById(R.id.txtid);
        TextView txtphoe = (TextView) v.findViewById(R.id.txtphone);
        ImageView imgsex = (ImageView) v.findViewById(R.id.imgsex);
        ImageView imgadd = (ImageView) v.findViewById(R.id.imgadd);
        moreIndicator = (ImageView) v.findViewById(R.id.imgh);
        emptyIcon = (ImageView) v.findViewById(R.id.imgn);
        headPortrait = (ImageView) v.findViewById(R.id.imgheadportrait);
        // Tapping the portrait opens PersonAddActivity with type 3; the request code -1 means no
        // result is expected back.
        headPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonAddActivity.class);
                intent.putExtra("type", 3);
                getActivity().startActivityFromFragment(mFragment, intent, -1);
            }
        });
        // The empty-state icon doubles as an entry point to the add-by-number dialog.
        emptyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertDialog();
            }
        });
        listView = (ListView) v.findViewById(R.id.list);
        mReusterData = new ArrayList<Map<String, Object>>();
        // The header fields and the add button are set up only when arguments exist.
        if (this.getArguments() != null) {
            name = this.getArguments().getString("realname");
            carid = this.getArguments().getString("carid");
            txtname.setText(this.getArguments().getString("realname"));
            txtid.setText("身份证号：" + this.getArguments().getString("ID"));
            txtphoe.setText("手机号码：" + this.getArguments().getString("mobilephonenum"));
            // A sex value of "0" picks the boy icon; any other value picks the girl icon.
            if (this.getArguments().getString("sex").equals("0")) {
                imgsex.setImageResource(R.drawable.boy);
            } else {
                imgsex.setImageResource(R.drawable.girl);
            }
            imgadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAlertDialog();
                }
            });
        }
        // Fills the list right away from what is already stored.
        loadData();
        return v;
    }

    protected void loadData() {
            // Cleared first so that a reload after a successful lookup does not duplicate rows.
            mReusterData.clear();
            // Substring match of XM against the realname argument, so a stored XM that merely
            // contains the name also matches; rows come newest TJRQ first.
            Cursor groupCursor = db.query(
                    PhysicalDataBase.SummarizingTableName, null, "XM like ?",
                    new String[] { "%" + this.getArguments().getString("realname") + "%" }, "TJRQ desc");
            if (groupCursor != null && groupCursor.moveToFirst()) {
                while (!groupCursor.isAfterLast()) {
                    Map<String, Object> group = new HashMap<String, Object>();
                    // Keeps only the text before the first "T", so a stored value aTb shows as a,
                    // and a value with no T is kept whole; a null column becomes the text "null"
                    // through String.valueOf.
                    String[] times = String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("TJRQ"))).split("T");
                    group.put("_id", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("_id"))));
                    group.put("TJRQ", times[0]);
                    group.put("TJBH", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("TJBH"))));
                    mReusterData.add(group);
                    groupCursor.moveToNext();
                }
            }
            db.close();
            // The list is shown and the empty icon hidden only when at least one row exists; the
            // more indicator appears only for two or more rows.
            if (mReusterData.size() > 0) {
                if(mReusterData.size() > 1) {
                    moreIndicator.setVisibility(View.VISIBLE);
                }
                listView.setVisibility(View.VISIBLE);
                emptyIcon.setVisibility(View.GONE);
                // Binds only the TJRQ value to the texttime view of each physicalitem row.
                ECFSimpleAdapter adapter = new ECFSimpleAdapter(
                        getActivity(), mReusterData, R.layout.physicalitem, new String[] {
                               "TJRQ"}, new int[] { R.id.texttime}, null);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int index,
                            long rowId) {
                        // The tapped position picks the row's _id and TJBH, which the detail
                        // activity receives under the keys id and TJBH.
                        String id = mReusterData.get(index).get("_id").toString();
                        String TJBH = mReusterData.get(index).get("TJBH").toString();
                        Intent intent = new Intent(getActivity(), PhysicalInDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        bundle.putString("TJBH", TJBH);
                        intent.putExtras(bundle);
                        getActivity().startActivityFromFragment(mFragment, intent, -1);
                    }
                });
            }
    }

    /**
     * Builds a dialog with a single text field for a checkup number; confirming validates the
     * number and, for one not yet stored, starts the background lookup.
     */
    public void getAlertDialog() {
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.editnumber, null);
        final EditText input = (EditText) layout
                .findViewById(R.id.editText1);
        AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        ad.setCancelable(false);// 不能用“返回键”取消
        ad.setTitle("输入体检编号");
        ad.setView(layout);

        ad.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString();
                if(value != null && ! value.equals("")) {
                    // Exact TJBH match: any existing row means the number is already stored, and
                    // no lookup runs.
                    Cursor groupCursor = db.query(PhysicalDataBase.SummarizingTableName, null, "TJBH=?",
                            new String[]{value}, "");
                    if(groupCursor != null && groupCursor.moveToFirst()) {
                        showToast("体检编号已存在！");
                    } else {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        // Set after show because the progress dialog installs its own layout when
                        // first shown, which would replace a view set earlier.
                        progressDialog.setContentView(R.layout.loadingbar_p);
                        // Asks the previous lookup to stop before the shared static reference is
                        // replaced.
                        if (checkRunnable != null) {
                            checkRunnable.stop();
                        }
                        // The runnable gets the handler for its result, the entered number, the
                        // displayed name and the _id argument.
                        checkRunnable = new PhysialRunable(
                                resultHandler, getActivity(),value, txtname.getText().toString(), getArguments().getString("_id"));
                        new Thread(checkRunnable).start();
                    }
                } else {
                    // Empty input starts nothing and only shows a prompt.
                    showToast("请填写体检编号！");
                }
            }
        });
        ad.show();
    }
}
