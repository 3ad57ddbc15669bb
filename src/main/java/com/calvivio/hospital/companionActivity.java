/*
 * Lists medical guide columns and opens the matching screen for a tapped one. onCreate shows a
 * progress dialog and runs GetMedicalGuideColumn on a new thread. Its reply reaches handler, which
 * hides the dialog and, for what 0, stores the list in mylist and binds it with addlist. A row
 * click reads that row's type, columnid and name from mylist, and getpage turns them into an
 * Intent.
 */
package com.calvivio.hospital;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleAdapter;
import com.calbedor.tools.FileUtility;
import com.calbedor.tools.StringUtility;
import com.calvivio.hospital.activity.MedicarePolicyActivity;
import com.calvivio.hospital.activity.ProjectListActivity;
import com.calvivio.hospital.thread.GetMedicalGuideColumn;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * Description: <就医guide><br>
 */
public class companionActivity extends BaseActivity {
    /**
     * Rows from GetMedicalGuideColumn. Each map needs name and desc for display, and type,
     * columnid and name for clicks.
     */
    List<Map<String, Object>> mylist = null;
    protected ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companion_list);
        initCommonCtrl(true);
        mTop_main_text.setText("就医指南");

        runnable = new GetMedicalGuideColumn(handler);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Replaces the dialog's default look with the loadingbar_p layout once it is shown.
        progressDialog.setContentView(R.layout.loadingbar_p);
        new Thread(runnable).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private GetMedicalGuideColumn runnable;

    /**
     * Dismisses the dialog for any message, but only while it is still showing. Only what 0 fills
     * the list, and it expects msg.obj to be the list of maps.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    mylist = (List<Map<String, Object>>) msg.obj;
                    addlist(mylist);
                    break;
                default:
                    break;
            }
        }
    };

    private void addlist(List<Map<String, Object>> list) {
        try {
            StringUtility.getString(
                    FileUtility.getAssetsFileStream(this, "companion.json"),
                    "utf-8");
            // Binds name to textView1 and desc to textView2 in each companion_listitem row.
            ECFSimpleAdapter as = new ECFSimpleAdapter(this, list,
                    R.layout.companion_listitem, new String[] { "name", "desc",
                    }, new int[] { R.id.textView1, R.id.textView2 },
                    null);
            ListView listview = (ListView) findViewById(R.id.list);
            listview.setAdapter(as);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // 标识
                    int type = Integer.parseInt(mylist.get(position).get("type").toString());
                    // type is read through toString, so it may arrive as a number or as text, but
                    // columnid is cast straight to Integer and must be stored as an Integer
                    // object. Example: a row with type 4 and columnid 12 opens TimesActivity with
                    // id 12.
                    int columnid = (Integer) mylist.get(position).get("columnid");
                    String name = mylist.get(position).get("name").toString();
                    getpage(type,columnid,name);
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * type is the row's type. 1 opens OutpatientActivity, 2 opens HospitalizedActivity with the
     * name, 3 opens MedicarePolicyActivity with a fixed title, 4 opens TimesActivity with the
     * column's id and name, and 5 to 9 open the flow, exam packages, NCMS guide, drug prices and
     * fee-item prices. Any other value does nothing.
     */
    public void getpage(int type,int columnid,String name) {
        switch (type) {
        case 1:
            Intent outpatient = new Intent(this, OutpatientActivity.class);
            outpatient.putExtra("columnid", columnid);
            startActivity(outpatient);
            break;
        case 2:
            Intent inpatient = new Intent(this, HospitalizedActivity.class);
            inpatient.putExtra("columnid", columnid);
            inpatient.putExtra("name", name);
            startActivity(inpatient);
            break;
        case 3:
            Intent inte = new Intent(companionActivity.this,
                    MedicarePolicyActivity.class);
            inte.putExtra("name", "检查指南");
            // Fixed id 3 and fixed title for this screen whatever the row says; columnid is still
            // passed.
            inte.putExtra("id", "3");
            inte.putExtra("columnid", columnid);
            startActivity(inte);
            break;
        case 4:
            Intent times = new Intent(this, TimesActivity.class);
            // TimesActivity expects id as a string and parses it itself, so columnid is converted
            // here. A columnid of 3 makes TimesActivity load its bundled page.
            times.putExtra("id", String.valueOf(columnid));
            times.putExtra("name", name);
            startActivity(times);
            break;
        case 5:
            startActivity(new Intent(this, FlowActivity.class));
            break;
        case 6:
            startActivity(new Intent(this, HealthActivity.class));
            break;
        case 7:
            startActivity(new Intent(this, SeekMedicalAdviceActivity.class));
            break;
        case 8:
            startActivity(new Intent(this, DrugInfoActivity.class));
            break;
        case 9:
            startActivity(new Intent(this, ProjectListActivity.class));
            break;
        }
    }
}
