/*
 * Shows one patient's outpatient examination reports and lets the user fetch more for a date
 * range. On view creation it fills the header from the fragment arguments and calls loadData.
 * loadData lists the stored summary rows for the argument "_id" and reads the patient's visit-card
 * ID from the person table. The query button starts an OutpatientsRunable on a worker thread, and
 * its outpatientsHandler then reloads the list or shows a message. Tapping a report opens
 * OutpatientsResultActivity at once when detail rows are stored; otherwise a SummarizingRunnable
 * runs first, and its summarizingHandler opens the screen, using the fields id and bgdh to carry
 * the tapped report.
 */
package com.calvivio.hospital.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.tools.CommonUtility;
import com.calvivio.hospital.OutpatientsResultActivity;
import com.calvivio.hospital.PersonAddActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.dao.OutpatientsDataBase;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.thread.OutpatientsRunable;
import com.calvivio.hospital.thread.SummarizingRunnable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门诊检查报告
 *
 */
public class OutpatientsFragment extends BaseFragment {
    ListView outpatientList = null;
    ll_OnClick click;
    ImageView img, img_time_ok, headPortrait;
    Calendar calendar_start, calendar_end;
    EditText ettxt;
    TextView txttime, txtc, txtcid, txtname, txtetime;
    /**
     * Obtained in onCreate and closed in onDestroy; loadData and the list's click listener both
     * query it.
     */
    OutpatientsDataBase db = null;
    /**
     * Summary rows shown in the list, one map per report with keys _id, jyrq, combinename and
     * bgdh. The click listener indexes into it by position, so it must stay in the order handed to
     * the adapter.
     */
    protected List<Map<String, Object>> mReusterData;
    /**
     * Report row id and report number of the last tapped item. summarizingHandler reads them when
     * the detail fetch finishes, so a second tap before then changes which report opens.
     */
    String id = "", bgdh = "";
    Calendar calendarPicker = null;
    Cursor mCursor = null;
    protected ProgressDialog progressDialog;
    /**
     * Static, so every instance shares it. Starting a query stops whichever runnable was started
     * last, even one started by an earlier instance, before replacing it.
     */
    static OutpatientsRunable outpatientsRunable;
    /**
     * Static copy of the "realname" argument, overwritten by each instance that has arguments.
     */
    static String name = "";
    String time;
    /**
     * Static for the same reason as outpatientsRunable: each detail fetch stops the previous one
     * before starting.
     */
    static SummarizingRunnable summarizingRunnable;
    String usercid;

    /**
     * Set by loadData once the card ID has been read from the person table. After that the query
     * button uses usercid instead of the text in txtc.
     */
    boolean cardIdLoaded = false;

    /**
     * Builds a separate fragment carrying args and leaves the instance it is called on unchanged,
     * so any instance can serve as the factory.
     */
    public OutpatientsFragment newInstance(Bundle args) {
        OutpatientsFragment f = new OutpatientsFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = OutpatientsDataBase.getInstance(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null)
            db.close();
    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.outpatients, container, false);
        this.click = new ll_OnClick();
        calendar_start = Calendar.getInstance();
        calendar_end = Calendar.getInstance();
        txttime = (TextView) v.findViewById(R.id.txtime);
        txttime.setOnClickListener(click);
        // The start date defaults to 15 days before today and the end date to today, both as
        // yyyy-MM-dd, the format getDateStr parses.
        txttime.setText(getDateStr(CommonUtility.getDTCurrentTimeString("yyyy-MM-dd"), 15));
        txtetime = (TextView) v.findViewById(R.id.txtetime);
        txtetime.setText(CommonUtility.getDTCurrentTimeString("yyyy-MM-dd"));
        txtetime.setOnClickListener(click);
        img_time_ok = (ImageView) v.findViewById(R.id.img_time_ok);
        img_time_ok.setOnClickListener(click);
        txtc = (TextView) v.findViewById(R.id.txtc);
        txtcid = (TextView) v.findViewById(R.id.txtcid);
        txtname = (TextView) v.findViewById(R.id.txtname);
        TextView txtid = (TextView) v.findViewById(R.id.txtid);
        TextView txtphoe = (TextView) v.findViewById(R.id.txtphone);
        ImageView imgsex = (ImageView) v.findViewById(R.id.imgsex);
        img = (ImageView) v.findViewById(R.id.imgn);
        headPortrait = (ImageView) v.findViewById(R.id.imgheadportrait);
        headPortrait.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonAddActivity.class);
                // Type 3 is passed to PersonAddActivity. The request code -1 means no result is
                // delivered back to this fragment.
                intent.putExtra("type", 3);
                getActivity().startActivityFromFragment(mFragment, intent, -1);
            }
        });
        outpatientList = (ListView) v.findViewById(R.id.list);

        mReusterData = new ArrayList<Map<String, Object>>();
        // Without arguments the header keeps its layout text, but loadData still reads
        // getArguments() and needs its "_id" key.
        if (getArguments() != null) {
            name = getArguments().getString("realname");
            txtname.setText(getArguments().getString("realname"));
            txtid.setText("身份证号：" + getArguments().getString("ID"));
            txtphoe.setText("手机号码：" + getArguments().getString("mobilephonenum"));
            // A sex of "0" shows the boy icon; any other value shows the girl icon.
            if (getArguments().getString("sex").equals("0")) {
                imgsex.setImageResource(R.drawable.boy);
            } else {
                imgsex.setImageResource(R.drawable.girl);
            }
        }
        loadData();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) txtc.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard on every resume, with HIDE_NOT_ALWAYS as the hide flag.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 读取集合数
     */
    protected void loadData() {

        // Cleared first so that repeated calls, such as the one from outpatientsHandler after a
        // query, replace the rows instead of appending to them.
        mReusterData.clear();
        Cursor groupCursor = this.db.query(OutpatientsDataBase.SummarizingTableName, null,
                "id=?", new String[]{getArguments().getString("_id")}, "jyrq desc");
        if (groupCursor != null && groupCursor.moveToFirst()) {
            while (!groupCursor.isAfterLast()) {
                Map<String, Object> group = new HashMap<String, Object>();
                // Only the text before the first "T" is kept, so a stored value of date + "T" +
                // time is shown as the date alone. A null column first becomes the text "null"
                // through String.valueOf.
                String[] times = String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("jyrq"))).split("T");
                group.put("_id",
                        String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("_id"))));
                group.put("jyrq",
                        times[0]);
                group.put("combinename",
                        String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("combinename"))));
                group.put("bgdh", String.valueOf(groupCursor.getString(groupCursor.getColumnIndex("bgdh"))));
                mReusterData.add(group);
                groupCursor.moveToNext();
            }
        }
        db.close();
        String cid = "";
        PersonDataBase dbs = PersonDataBase.getInstance(getActivity());
        Cursor groupCursors = dbs.query(PersonDataBase.PersonTableName,
                null, "_id=?", new String[]{getArguments().getString("_id")}, "");
        // If several person rows match, the loop leaves cid holding the last row's seeadoctorid;
        // if none match, cid stays empty.
        if (groupCursors != null && groupCursors.moveToFirst()) {
            while (!groupCursors.isAfterLast()) {
                cid = String.valueOf(groupCursors
                        .getString(groupCursors
                                .getColumnIndex("seeadoctorid")));
                groupCursors.moveToNext();
            }
        }
        txtc.setText(cid);
        usercid = cid;
        // Set even when cid is empty. From then on the query button reads usercid, and it falls
        // back to txtcid only when that value is empty.
        cardIdLoaded = true;
        dbs.close();
        // With no rows, the list and the empty-state image keep whatever visibility they had, and
        // no new adapter or click listener is set.
        if (mReusterData.size() > 0) {
            outpatientList.setVisibility(ListView.VISIBLE);
            img.setVisibility(ImageView.GONE);
            ECFSimpleAdapter adapter = new ECFSimpleAdapter(getActivity(),
                    mReusterData, R.layout.outpatientsitem, new String[]{"jyrq",
                    "combinename"}, new int[]{R.id.texttime, R.id.textname}, null);
            outpatientList.setAdapter(adapter);

            outpatientList.setOnItemClickListener(new OnItemClickListener() {

                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {

                    // arg2 is the tapped position. It matches the index in mReusterData because
                    // the adapter was built from that same list.
                    id = mReusterData.get(arg2).get("_id").toString();
                    bgdh = mReusterData.get(arg2).get("bgdh").toString();
                    Cursor groupCursor = db.query(OutpatientsDataBase.ParticularsTableName,
                            null, "bgdh=?", new String[]{bgdh}, "bgrq desc");
                    // If detail rows for this bgdh are already stored, the result screen opens at
                    // once. Otherwise a SummarizingRunnable fetches them, with summarizingHandler as
                    // its callback.
                    if (groupCursor != null && groupCursor.moveToFirst()) {
                        Intent intent = new Intent(getActivity(),
                                OutpatientsResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        bundle.putString("bgdh", bgdh);
                        intent.putExtras(bundle);
                        getActivity().startActivityFromFragment(mFragment,
                                intent, -1);
                    } else {
                        if (summarizingRunnable != null)
                            summarizingRunnable.stop();
                        summarizingRunnable = new SummarizingRunnable(
                                summarizingHandler, getActivity(), txtc.getText().toString(),
                                txtetime.getText().toString(), getArguments().getString("_id"),
                                txtname.getText().toString(), bgdh, txtetime.getText().toString());
                        new Thread(summarizingRunnable).start();
                    }
                }
            });
        }
    }

    class ll_OnClick implements OnClickListener {
        @Override
        public void onClick(View v) {

            // Dispatches on the view id: the two date fields open the picker with type 1 or 2, and
            // the check image starts a query.
            int resid = v.getId();
            switch (resid) {
                case R.id.txtime:// 起始时间
                {
                    getAlertDialog(1);
                    break;
                }
                case R.id.txtetime:// 结束时间
                {
                    getAlertDialog(2);
                    break;
                }
                case R.id.img_time_ok:// 查询
                {
                    String value = "";

                    // Once loadData has run, the card ID comes from usercid; before that it is
                    // taken from the txtc field's text.
                    if (cardIdLoaded) {
                        value = usercid; // 就诊卡ID编号
                    } else {
                        value = txtc.getText().toString(); // 就诊卡ID编号
                    }
                    String sdt = txttime.getText().toString();// 开始日期
                    String edt = txtetime.getText().toString();// 结束日期
                    // With no card ID, the text of txtcid with its label prefix removed is tried
                    // instead. If that is also empty, no query is started and nothing is shown.
                    if (value == null || value.equals("")) {
                        value = txtcid.getText().toString().replace("就诊卡ID：", "");// 就诊卡ID编号
                        if (value != null && !value.equals("")) {
                            value = txtcid.getText().toString().replace("就诊卡ID：", "");
                            if (value != null && !value.equals("")) {

                                // setContentView comes after show because ProgressDialog installs
                                // its own layout the first time it is shown, which would replace a
                                // layout set earlier.
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setIndeterminate(false);
                                progressDialog.setCancelable(true);
                                progressDialog.show();
                                progressDialog
                                        .setContentView(R.layout.loadingbar_p);
                                if (outpatientsRunable != null)
                                    outpatientsRunable.stop();
                                // Arguments are the UI handler, the card ID, the start date, the
                                // patient "_id", the shown name and the end date; the outcome
                                // comes back through outpatientsHandler.
                                outpatientsRunable = new OutpatientsRunable(
                                        outpatientsHandler, getActivity(), value, sdt,
                                        getArguments().getString("_id"),
                                        txtname.getText().toString(), edt);
                                new Thread(outpatientsRunable).start();

                            } else
                                showToast("请输入就诊卡ID号！");

                        }
                    } else {
                        // Same start sequence as the fallback branch above, used when a card ID
                        // was already known.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.loadingbar_p);
                        if (outpatientsRunable != null)
                            outpatientsRunable.stop();
                        outpatientsRunable = new OutpatientsRunable(
                                outpatientsHandler, getActivity(), value, sdt,
                                getArguments().getString("_id"),
                                txtname.getText().toString(), edt);
                        new Thread(outpatientsRunable).start();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void getAlertDialog(final int timetype) {
        // The picker always opens on today's date, not on the date already shown in the field.
        calendarPicker = Calendar.getInstance();
        Dialog dialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker dp, int year, int month,
                                          int dayOfMonth) {
                        String m = "";
                        // DatePicker months are zero-based, so one is added. Month and day are
                        // then padded to two digits, so month index 2 and day 5 give "-03-05".
                        int ms = month + 1;
                        m = String.valueOf(ms);
                        if (ms < 10) {
                            m = "0" + ms;
                        }
                        String d = "";
                        d = String.valueOf(dayOfMonth);
                        if (dayOfMonth < 10) {
                            d = "0" + d;
                        }
                        time = year + "-" + m + "-" + d;
                        // Type 1 writes the start date field; any other type writes the end date
                        // field.
                        if (timetype == 1) {
                            txttime.setText(time);
                        } else {
                            txtetime.setText(time);
                        }
                    }
                }, calendarPicker.get(Calendar.YEAR), calendarPicker
                .get(Calendar.MONTH), calendarPicker
                .get(Calendar.DAY_OF_MONTH));
        dialog.show();

    }

    /**
     * 手动输入弹出框
     */
    public void getAlertDialogs() {
        // Manual card-ID entry. OK writes non-empty input into txtc and shows a toast on empty
        // input, while Cancel does nothing. The query button reads txtc only while cardIdLoaded is
        // false. Back and outside touches cannot dismiss the dialog.
        LinearLayout parent = (LinearLayout) ((LayoutInflater) getActivity()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.editnumber, null);
        final EditText input = (EditText) parent.findViewById(R.id.editText1);

        AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        ad.setCancelable(false);
        ad.setTitle("输入就诊卡ID");
        ad.setView(parent);
        ad.setButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value = "";
                value = input.getText().toString(); // 就诊卡ID编号

                if (value != null && !value.equals("")) {
                    txtc.setText(value);
                } else {
                    showToast("请填写就诊卡ID！");
                }
            }
        });
        ad.setButton2("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ad.show();
    }

    /**
     * 把传递过来的日期减去 几天
     *
     * @param day       日期
     * @param dayAddNum 天数
     */
    public static String getDateStr(String day, int dayAddNum) {

        // The input must be yyyy-MM-dd.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = null;
        try {
            nowDate = df.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Subtracts whole days as milliseconds. The 24L makes the product a long, which matters
        // above 24 days: 25 days is 2,160,000,000 ms, beyond the int range.
        Date newDate = new Date(nowDate.getTime() - dayAddNum * 24L * 60 * 60
                * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(newDate);

    }

    protected static final int DIALOG_LOAD = 1;


    /**
     * Created with no looper argument, so it runs on the thread that built the fragment and may
     * update views. For msg.what 0 it reloads the list and re-reads the card ID. Code 1 shows a
     * fixed message, and code 2 reports that no reports were found in the chosen range.
     */
    private Handler outpatientsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();//隐藏对话框
            }
            if (msg.what == 0) {
                loadData();
                // loadData has just refilled txtc from the person table, so an empty value means
                // the person has no card ID stored.
                String cid = txtc.getText().toString();
                if (cid != null && !cid.equals("")) {
                    txtc.setText(cid);
                    usercid = cid;
                    cardIdLoaded = true;
                } else {
                    showToast("用户没有就诊卡号，请检查！");
                }
            } else if (msg.what == 1) {
                showToast("您输入的诊卡ID号已存！");
            } else if (msg.what == 2) {
                showToast("该时间段内，未查到门诊检查报告！");
            }
        }
    };


    /**
     * Ignores msg.what: any message from the SummarizingRunnable opens the result screen for the
     * id and bgdh saved at the last tap.
     */
    private Handler summarizingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();//隐藏对话框
            }
            Intent intent = new Intent(getActivity(), OutpatientsResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("bgdh", bgdh);
            intent.putExtras(bundle);
            getActivity().startActivityFromFragment(mFragment,
                    intent, -1);
        }
    };

}
