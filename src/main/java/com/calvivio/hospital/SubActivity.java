/*
 * Lets the user book a registration slot for a doctor. The slot, the hospital and doctor names and
 * the fee arrive as Intent extras, and the patient's name, ID and phone are prefilled from the
 * local person table and can be picked from an autocomplete list over that same table. Pressing
 * the confirm text starts a SubRunable on a new thread with the form values, and its reply comes
 * back as a Message to Chandler, which on success stores the booking in the doctor database and
 * opens CompleteActivity. The full ID lives in cardid while the card field shows only a masked
 * copy, so prefill, autocomplete pick and submit all go through cardid. pdb and mCursor stay open
 * for the activity's life and are closed in onDestroy.
 */
package com.calvivio.hospital;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import com.calbedor.tools.android.CommonHelper;
import com.calbedor.tools.android.MyLog;
import com.calbedor.widget.AutoCompleteTextViewEx;
import com.calvivio.hospital.dao.DoctorDataBase;
import com.calvivio.hospital.dao.PersonDataBase;
import com.calvivio.hospital.thread.SubRunable;

import java.util.Map;

public class SubActivity extends BaseActivity {

    TextView txtgh, txtname, txttime, txtok;
    EditText etxtca, etxtok;
    AutoCompleteTextViewEx etxtname;

    /**
     * Booking details from the starting Intent. Each is overwritten in onCreate by getStringExtra,
     * which yields null for a missing extra, and they are reused when the booking row is saved.
     */
    String times = "", time = "", hid = "", did = "", dname = "", hname = "",
            yybm = "", gu = "";
    /**
     * Cursor over all person rows that backs the autocomplete adapter; kept in a field so
     * onDestroy can close it.
     */
    Cursor mCursor = null;
    PersonDataBase pdb = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe);
        initCommonCtrl(true);
        Intent intent = getIntent();
        time = intent.getStringExtra("time");
        hid = intent.getStringExtra("hid");
        did = intent.getStringExtra("did");
        times = intent.getStringExtra("times");
        dname = intent.getStringExtra("dname");
        hname = intent.getStringExtra("hname");
        yybm = intent.getStringExtra("yybm");
        gu = intent.getStringExtra("gh");
        mTop_main_text.setText("预约挂号");
        txttime = (TextView) findViewById(R.id.texttime);
        txttime.setText(times + " " + time);
        txtname = (TextView) findViewById(R.id.textdo);
        txtname.setText(hname + "/" + dname);
        txtgh = (TextView) findViewById(R.id.textexpenses);
        txtgh.setText(gu);
        txtok = (TextView) findViewById(R.id.textok);
        etxtname = (AutoCompleteTextViewEx) findViewById(R.id.editname);
        etxtca = (EditText) findViewById(R.id.editcard);
        etxtok = (EditText) findViewById(R.id.editphone);
        pdb = PersonDataBase.getInstance(mContext);
        // Prefill source: all person rows ordered by istop descending, so the first row is the one
        // with the highest istop value.
        Cursor cursor = pdb.query(PersonDataBase.PersonTableName, null, null, null, "istop desc");
        if (cursor != null && cursor.getCount()>0 && cursor.moveToFirst()) {
            cardid = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
            // The card field shows only the first six characters of the ID followed by twelve
            // asterisks, so ABCDEF1234 is shown as ABCDEF plus twelve asterisks, while the full
            // value stays in cardid. The ID needs at least six characters or substring throws.
            String ID = cardid.substring(0, 6) + "************";
            etxtname.setText(cursor.getString(cursor
                    .getColumnIndex("realname")));
            etxtca.setText(ID);
            etxtok.setText(cursor.getString(cursor
                    .getColumnIndex("mobilephonenum")));
            cursor.close();
        }  else {
            // Fallback query for the row with the highest _id, limited to one row.
            cursor = pdb.query(PersonDataBase.PersonTableName, null, null, null, "_id desc", "1");
            if(cursor != null && cursor.getCount()>0){
                if(cursor.moveToFirst()){
                    cardid = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
                    String ID = cardid.substring(0, 6) + "************";
                    etxtname.setText(cursor.getString(cursor
                            .getColumnIndex("realname")));
                    etxtca.setText(ID);
                    etxtok.setText(cursor.getString(cursor
                            .getColumnIndex("mobilephonenum")));
                    cursor.close();
                }
            } 
        }
        // Unfiltered cursor given to the adapter at start. The adapter is also the item-click
        // listener, so a picked name fills the phone and ID fields.
        mCursor = pdb.query(PersonDataBase.PersonTableName, null, null, null,
                null);
        MyAdapter adapter = new MyAdapter(mContext, mCursor);
        etxtname.setAdapter(adapter);
        etxtname.setOnItemClickListener(adapter);
        txtok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etxtname.getText().toString();
                String card = etxtca.getText().toString();
                String phone = etxtok.getText().toString();
                // Only name and card are required; an empty phone is sent as is.
                if (name == null || name.length() <= 0 || card == null
                        || card.length() <= 0) {
                    showAlertDialog("请填写完整信息！");
                    return;
                }
                // Stays disabled until Chandler receives a reply, so repeated taps don't start
                // parallel submissions.
                txtok.setEnabled(false);
                // Card text containing an asterisk is the masked copy, so the full ID already in
                // cardid is kept; any other text is a typed ID and replaces cardid. Example: after
                // prefill the field holds ABCDEF plus asterisks and cardid keeps ABCDEF1234, but a
                // number typed without asterisks is sent instead.
                if(!etxtca.getText().toString().contains("*"))
                    cardid = etxtca.getText().toString();
                progressDialog = new ProgressDialog(SubActivity.this);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
                progressDialog.setContentView(R.layout.loadingbar_p);
                // Stops any earlier submission before starting a new one, so sub always tracks the
                // latest SubRunable.
                if(sub != null)
                    sub.stop();
                // Sends the full cardid rather than the masked field text, along with a device
                // identifier and the phone name from CommonHelper.
                sub = new SubRunable(Chandler, 
                        phone,
                        cardid,
                        name,
                        hid,
                        did,
                        times,
                        time,
                        CommonHelper.getMidNotSecret(SubActivity.this),
                        CommonHelper.getMachineInfo(SubActivity.this).getPhoneName());
                new Thread(sub).start();
            }
        });

    }
/**
 * Created in the click handler before the worker thread starts, so Chandler always has a dialog to
 * dismiss.
 */
protected ProgressDialog progressDialog;
/**
 * Full, unmasked ID of the selected person. It is set by prefill, by an autocomplete pick, or by
 * typing an ID without asterisks.
 */
String cardid = "";
SubRunable sub;

    /**
     * Runs on the main thread for each reply from SubRunable. Every message re-enables the button
     * and dismisses the dialog before its what value is checked.
     */
    private Handler Chandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            txtok.setEnabled(true);
            progressDialog.dismiss();
            // 记录预约挂号信息
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    // A null map on what 0 is reported to the user as a network problem.
                    if (map != null) {
                        String code = map.get("code");
                        String guid = map.get("guid");
                        String num = map.get("num");
                        // Only code 1 counts as success; for any other code the guid entry is
                        // shown as the alert text.
                        if (code.equals("1")) {
                            DoctorDataBase docdb = DoctorDataBase
                                    .getInstance(SubActivity.this);
                            // The booking row copies the Intent extras under the database's column
                            // names, adds the reply's guid and num, and starts with state 0.
                            ContentValues values = new ContentValues();
                            values.put("ksbm", hid);
                            values.put("ksmc", hname);
                            values.put("ysbm", did);
                            values.put("rymc", dname);
                            values.put("yyrq", times);
                            values.put("gzsd", time);
                            values.put("ghf", gu);
                            values.put("yybm", yybm);
                            values.put("guid", guid);
                            values.put("num", num);
                            values.put("state", 0);
                            // insert is taken to return a positive row id on success; only then
                            // does CompleteActivity open, with type 1, the booking date and num.
                            if (docdb.insert(
                                    DoctorDataBase.BookRegisterTableName,
                                    values) > 0) {
                                // 预约成功
                                Intent completeintent = new Intent(mContext,
                                        CompleteActivity.class);
                                completeintent.putExtra("type", 1);
                                completeintent.putExtra("time", times);
                                completeintent.putExtra("num", num);
                                startActivity(completeintent);
                            }
                        } else {
                            showAlertDialog(guid);
                        }

                    } else {
                        showAlertDialog("请检查网络是否通畅！");
                    }
                    break;
                // Any other what value is only logged; the button and dialog were already reset
                // above.
                default:
                    MyLog.d("listshow", "没数据");

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null)
            mCursor.close();
        // Closes the person database handle taken in onCreate, after mCursor, which reads from it.
        pdb.close();
    }

    /**
     * Adapter for the name autocomplete. Each row shows realname, a chosen row is turned back into
     * realname for the text field, typing re-queries the person table, and a click fills the phone
     * and masked ID fields.
     */
    public class MyAdapter extends CursorAdapter implements Filterable,
            AdapterView.OnItemClickListener {
        Cursor cursor;

        public MyAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView text = (TextView) view;
            text.setText(cursor.getString(cursor.getColumnIndex("realname")));
        }

        @Override
        public String convertToString(Cursor cursor) {
            final int columnIndex = cursor.getColumnIndexOrThrow("realname");
            final String str = cursor.getString(columnIndex);
            return str;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TextView view = (TextView) inflater.inflate(
                    android.R.layout.simple_dropdown_item_1line, null);
            return view;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            String where = "realname GLOB ?";
            String[] selectionArgs = { "*"
                    + constraint.toString().toUpperCase() + "*" };
            cursor = pdb.query(
                    PersonDataBase.PersonTableName,
                    new String[] { "_id", "ID", "realname", "mobilephonenum" },
                    where, selectionArgs, "realname asc");
            return cursor;
        }

        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position,
                long id) {
            // The item at position is the adapter's cursor moved to that row, so its columns
            // belong to the picked person.
            Cursor c = (Cursor) listView.getItemAtPosition(position);
            String phone = c.getString(c
                    .getColumnIndexOrThrow("mobilephonenum"));
            cardid = c.getString(c
                    .getColumnIndexOrThrow("ID"));
            // Same masking as prefill: cardid keeps the full ID and the field shows six characters
            // plus asterisks, so the submit check keeps cardid.
            String ID = cardid.substring(0, 6) + "************";
            SubActivity.this.etxtok.setText(phone);
            SubActivity.this.etxtca.setText(ID);
        }

    }
}
