/*
 * Shows one patient's outpatient payment items, lets the user pick which ones to pay, and keeps a
 * running total before handing the choice to OutpatientPayActivity3. The patient's name, cid, age
 * and sex come from the starting intent. onCreate starts a GetPayOptionRunable by cid, and handler
 * puts the returned items into list_all, the list shared with PayOptionAdapter, with every item
 * marked as chosen. Row taps and the select-all box change each row's "flag" entry; after each
 * change refreshTotalMoney sums the chosen rows into total_money and the total label.
 */
package com.calvivio.hospital.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.tools.CommonUtility;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.PayOptionAdapter;
import com.calvivio.hospital.thread.GetPayOptionRunable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutpatientPayActivity2 extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    private ListView listView;
    /**
     * Declared as an ArrayList so it can go into a Bundle as a Serializable. Rows hold at least
     * flag, projecttype and totalmoney. The list is refilled in place because the adapter keeps
     * this instance.
     */
    private ArrayList<Map<String, Object>> list_all = new ArrayList<Map<String, Object>>();
    private Button btn_next;
    private CheckBox cb_allcheck;
    private PayOptionAdapter adapter;
    private TextView tv_total;
    private TextView tv_realname;
    private TextView tv_cid;
    private TextView tv_age;
    private TextView tv_sex;
    private String realname;
    private GetPayOptionRunable getPayOptionRunable;
    protected ProgressDialog progressDialog;
    String cid = "";
    /**
     * Sum of the chosen rows, kept in step with the label by refreshTotalMoney; the next button
     * needs it to be above 0.
     */
    private double total_money = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outpatient_pay2);
        initCommonCtrl(true);
        mTop_main_text.setText("门诊缴费");

        realname = getIntent().getStringExtra("realname");
        cid = getIntent().getStringExtra("cid");
        // The age falls back to 0 when the extra is missing.
        int age = getIntent().getIntExtra("age", 0);
        String sex = getIntent().getStringExtra("sex");
        listView = (ListView) findViewById(R.id.lv_outpationt_pay2);
        btn_next = (Button) findViewById(R.id.btn_outpatient2_next);
        tv_total = (TextView) findViewById(R.id.tv_total_totalmoney);
        tv_realname = (TextView) findViewById(R.id.tv_outpatient2_realname);
        tv_cid = (TextView) findViewById(R.id.tv_outpatient2_cid);
        tv_age = (TextView) findViewById(R.id.tv_outpatient2_age);
        tv_sex = (TextView) findViewById(R.id.tv_outpatient2_sex);
        adapter = new PayOptionAdapter(this, list_all);
        cb_allcheck = (CheckBox) findViewById(R.id.cb_outpationt_pay2_select);
        cb_allcheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so isChecked gives the new
                // state, which is copied into every row.
                final boolean ischeck = cb_allcheck.isChecked();
                System.out.println("----<><><>------" + ischeck);

                System.out.println("----<><><>------" + ischeck);
                for (int i = 0; i < list_all.size(); i++) {

                    list_all.get(i).put("flag", ischeck);
                }
                adapter.notifyDataSetChanged();
                refreshTotalMoney();
            }
        });

        // Starts checked to match the rows that handler adds, which all arrive chosen. setChecked
        // does not fire the click listener, so no rows change here.
        cb_allcheck.setChecked(true);
        tv_realname.setText(realname);
        tv_cid.setText(cid);
        tv_age.setText(String.valueOf(age));
        // Only "0" shows 男; any other value, null included, shows 女.
        if ("0".equals(sex)) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }

        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A total of zero means no row is chosen or the chosen rows add up to nothing, and
                // the user is asked to pick items.
                if (total_money > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The whole list goes along with every row's flag, not only the chosen rows.
                    bundle.putSerializable("list_all", list_all);
                    intent.putExtras(bundle);
                    intent.putExtra("total_money", total_money);
                    intent.putExtra("realname", realname);
                    intent.putExtra("cid", cid);
                    intent.setClass(OutpatientPayActivity2.this,
                            OutpatientPayActivity3.class);

                    startActivity(intent);
                } else {
                    showToast("请选择缴费项");
                }
            }
        });

        listView.setAdapter(adapter);

        // The dialog is shown before the request starts and is closed by handler on any reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.loadingbar_p);
        if (getPayOptionRunable != null) {
            getPayOptionRunable.stop();
        }
        // The request is made with the cid from the intent and an empty phone.
        getPayOptionRunable = new GetPayOptionRunable(handler, cid, "");
        new Thread(getPayOptionRunable).start();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                total_money = 0;
                boolean flag = (Boolean) list_all.get(position).get("flag");
                if (flag) {
                    list_all.get(position).put("flag", false);
                } else {
                    list_all.get(position).put("flag", true);
                }
                String projecttype = list_all.get(position).get("projecttype")
                        .toString();
                // The tapped row's new state is applied to every row with the same non-empty
                // projecttype. For example, with all rows chosen, where A and B have type X and C
                // has an empty type, tapping A clears A and B, leaves C chosen, and unchecks the
                // select-all box.
                boolean flag1 = (Boolean) list_all.get(position).get("flag");
                boolean isAllSelect = true;
                for (int i = 0; i < list_all.size(); i++) {
                    String projecttype_ = list_all.get(i).get("projecttype")
                            .toString();
                    // 同一项目类型的缴费项一并选中或取消
                    if (projecttype.equals(projecttype_)
                            && !projecttype.equals("")) {
                        list_all.get(i).put("flag", flag1);
                    }
                    // This is read after the group update, so the select-all box reflects each
                    // row's final state; any unchosen row clears the box.
                    boolean select = (Boolean) list_all.get(i).get("flag");
                    if (!select) {
                        cb_allcheck.setChecked(false);
                        isAllSelect = false;
                        System.out.println("------取消全选----");
                    }
                }

                // The box is set only when no row is unchosen, for example after the last unchosen
                // group is tapped back on.
                if (isAllSelect) {
                    cb_allcheck.setChecked(true);
                }

                System.out.println("------position----" + position);
                refreshTotalMoney();

                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Rebuilds total_money from scratch over the chosen rows, parsing each totalmoney with
     * CommonUtility.StrToFloat, and shows the sum with two decimals. Chosen amounts 12.5 and 3
     * display as 15.50元.
     */
    private void refreshTotalMoney() {
        total_money = 0;
        for (int i = 0; i < list_all.size(); i++) {

            boolean isCheck = (Boolean) list_all.get(i).get("flag");
            if (isCheck) {
                String item_money = list_all.get(i).get("totalmoney")
                        .toString();
                System.out.println("------item_money----" + item_money);
                System.out.println("------i----" + i);
                total_money += CommonUtility.StrToFloat(item_money);
            }

        }
        DecimalFormat dcmFmt = new DecimalFormat("0.00");
        tv_total.setText(dcmFmt.format(total_money) + "元");
    }

    /**
     * Bound to the main looper, because it is created while the activity is constructed on the
     * main thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
                    // Every fetched item starts as chosen, matching the select-all box set in
                    // onCreate.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).put("flag", true);
                    }
                    System.out.println("-----list---->>>>>>>" + list);
                    // Cleared and refilled instead of replaced, so the adapter's list stays the
                    // same object.
                    list_all.clear();
                    list_all.addAll(list);
                    adapter.notifyDataSetChanged();
                    refreshTotalMoney();
                    break;

                // Codes other than 0 and -1 only close the dialog.
                case -1:
                    showToast("未获取到相应信息");
                    break;

            }

        }

    };


    /**
     * Redraws the rows and recomputes the total when a check box reports a change to this
     * listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
        adapter.notifyDataSetChanged();
        refreshTotalMoney();
    }
}
