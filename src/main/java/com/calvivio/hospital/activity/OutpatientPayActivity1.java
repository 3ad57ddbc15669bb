/*
 * Lists the persons stored through PersonContentProvider as payers, lets the user choose one, and
 * asks a background GetPayOptionRunable for that payer's outpatient payment items before moving
 * on. A CursorLoader fills list_all, the row maps shared with PayerAdapter, and marks the first
 * row as chosen. Tapping a row moves the single "flag" to that row. The next button records the
 * first flagged row in position, shows a progress dialog and starts the runnable with that row's
 * cid and phone. The runnable answers through handler, which closes the dialog and, for code 0
 * with a non-empty result, opens OutpatientPayActivity2 with the chosen payer's details.
 */
package com.calvivio.hospital.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.PayerAdapter;
import com.calvivio.hospital.dao.PersonContentProvider;
import com.calvivio.hospital.thread.GetPayOptionRunable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutpatientPayActivity1 extends BaseActivity {

    // 缴费人ListView
    private ListView listView;
    /**
     * Holds one map per person, with the keys flag, ID, realname, cid, age, sex and phone. The
     * adapter is built on this same list object, so the list is cleared and refilled in place and
     * never reassigned.
     */
    private List<Map<String, Object>> list_all = new ArrayList<Map<String, Object>>();
    private PayerAdapter adapter;
    /**
     * Index into list_all of the payer whose items were last requested, or -1 when no row is
     * flagged. handler reads it when the reply arrives, so it has to still point at that payer
     * then.
     */
    private int position = -1;
    private Button btn_next;
    /**
     * Kept so that a new request can stop the previous one before replacing it.
     */
    private GetPayOptionRunable getPayOptionRunable;
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outpatient_pay1);
        initCommonCtrl(true);
        mTop_main_text.setText("门诊缴费");

        adapter = new PayerAdapter(this, list_all);
        listView = (ListView) findViewById(R.id.lv_outpationt_pay1);
        btn_next = (Button) findViewById(R.id.btn_outpatient1_next);
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset first so that a click with no flagged row, such as on an empty list, ends
                // at the toast instead of reusing an earlier index.
                position = -1;
                System.out.println("-------list_all----->"
                        + String.valueOf(list_all));
                for (int i = 0; i < list_all.size(); i++) {

                    // Every row built in onLoadFinished carries a flag, so this unboxing has a
                    // value. The scan takes the first true flag, and row taps keep at most one
                    // flag true.
                    Boolean flag = (Boolean) list_all.get(i).get("flag");

                    if (flag) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    System.out.println("选中的position----->>" + position);
                    String cid = (String) list_all.get(position).get("cid");
                    String phone = (String) list_all.get(position).get("phone");

                    // show() comes before setContentView because a ProgressDialog installs its own
                    // content while it is first shown, which would replace a layout set earlier.
                    progressDialog = new ProgressDialog(
                            OutpatientPayActivity1.this);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.loadingbar_p);
                    // Only one request runs from this screen at a time: the earlier runnable is
                    // told to stop before the field takes the new one.
                    if (getPayOptionRunable != null) {
                        getPayOptionRunable.stop();
                    }
                    // The runnable runs on its own thread and replies through handler, whose
                    // messages are handled on the main thread.
                    getPayOptionRunable = new GetPayOptionRunable(handler, cid,
                            phone);
                    new Thread(getPayOptionRunable).start();

                } else {
                    showToast("请选择缴费人！");
                }
            }
        });
        listView.setAdapter(adapter);
        initPersonLoader();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The position parameter here hides the field of the same name, so tapping a row
            // changes only the flags; the field is set only by the next button.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // The flags are set in the rows' maps, as the check boxes of the rows on screen
                // show them once the list redraws; rows off screen have no view.
                for (int i = 0; i < list_all.size(); i++) {

                    // Exactly one row ends up true. With 3 rows and a tap on row 1, the flags
                    // become false, true, false.
                    list_all.get(i).put("flag", position == i);

                }
                adapter.notifyDataSetChanged();

            }
        });

    }

    private void initPersonLoader() {
        // Uses loader id 0 with no arguments. The loader keeps its cursor across configuration
        // changes and calls onLoadFinished on each delivery.
        getSupportLoaderManager().initLoader(0, null,
                new LoaderManager.LoaderCallbacks<Cursor>() {

                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        // Queries all rows and all columns of the person URI with no selection and
                        // no sort order, so rows arrive in the provider's order.
                        CursorLoader cursorLoader = new CursorLoader(mContext,
                                PersonContentProvider.PERSON_CONTENT_URI, null,
                                null, null, null);
                        return cursorLoader;
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

                        if (cursor != null) {
                            // A new cursor holds every person again.
                            list_all.clear();
                            while (cursor.moveToNext()) {

                                Map<String, Object> map = new HashMap<String, Object>();
                                String ID = cursor.getString(cursor
                                        .getColumnIndex("ID"));
                                String realname = cursor.getString(cursor
                                        .getColumnIndex("realname"));
                                String cid = cursor.getString(cursor
                                        .getColumnIndex("cid"));
                                String sex = cursor
                                        .getString(cursor.getColumnIndex("sex"));
                                // The age is stored boxed as an Integer, which handler casts back
                                // when it builds the intent.
                                int age = cursor.getInt(cursor
                                        .getColumnIndex("age"));
                                String phone = cursor.getString(cursor
                                        .getColumnIndex("mobilephonenum"));
                                // 默认选中第一个缴费人
                                if (cursor.getPosition() == 0) {

                                    // With 3 persons the flags start as true, false, false, so the
                                    // next button works without a tap.
                                    map.put("flag", true);
                                } else {
                                    map.put("flag", false);
                                }
                                map.put("ID", ID);
                                map.put("realname", realname);
                                map.put("cid", cid);
                                map.put("age", age);
                                map.put("sex", sex);
                                map.put("phone", phone);
                                list_all.add(map);
                                System.out
                                        .println("数据库中的返回值是"
                                                + String.valueOf(list_all));
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }

                    // Nothing is released here, so list_all keeps the rows copied from the last
                    // cursor.
                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                    }
                });

    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so it is
     * bound to the main looper and may update views.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any reply closes the dialog whatever its code, so the screen is usable again even
            // for codes the switch ignores.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;

                    if (list != null && list.size() > 0) {

                        // The fetched list only decides whether to continue; it is not passed on,
                        // and OutpatientPayActivity2 requests the items again by cid.
                        Intent intent = new Intent();
                        intent.setClass(OutpatientPayActivity1.this,
                                OutpatientPayActivity2.class);

                        // The payer's details come from list_all at the index saved when the
                        // request began.
                        String realname = list_all.get(position).get("realname")
                                .toString();
                        String sex = list_all.get(position).get("sex")
                                .toString();
                        int age = (Integer) list_all.get(position).get("age");
                        String cid = (String) list_all.get(position).get("cid");
                        intent.putExtra("realname", realname);
                        intent.putExtra("cid", cid);
                        intent.putExtra("sex", sex);
                        intent.putExtra("age", age);

                        startActivity(intent);
                    } else {
                        showToast("无门诊缴费内容");
                    }

                    break;

                // Code -1 and a code-0 reply with no items show the same message, while code -2
                // shows a separate notice.
                case -1:
                    showToast("无门诊缴费内容");
                    break;

                case -2:
                    showToast("温馨提示：门诊缴费暂未对非自费病人开放");
                    break;

            }

        }

    };

}
