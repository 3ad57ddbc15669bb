/*
 * Lists the user's sent first-question consultations from the consult content provider, newest
 * first, and lets the user open or delete one. The cursor adapter starts with no cursor.
 * initLoader, called last in onCreate, starts a CursorLoader whose results are swapped into the
 * adapter and removed again on reset. A tap opens TalkActivity with the row's consult URI, and a
 * long press asks before deleting that URI through the content resolver. The empty-state image
 * opens consultmain.
 */
package com.calvivio.hospital.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calvivio.hospital.BaseActivity;
import com.calvivio.hospital.R;
import com.calvivio.hospital.adapter.MyConsultViewBinder;
import com.calvivio.hospital.dao.PersonContentProvider;

public class MyConsults extends BaseActivity {

    ECFSimpleCursorAdapter mCursorAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myconsults);

        initCommonCtrl(true);
        mTop_main_text.setText("我的提问");

        ListView listView = (ListView) findViewById(android.R.id.list);

        // The cursor starts as null and is filled later by the loader. status is bound twice, once
        // to the dot image and once to the status text.
        mCursorAdapter = new ECFSimpleCursorAdapter(mContext,
                R.layout.myconsult_listitem, null, new String[] {
                "departmentname", "status", "status", "content",
                "sendtime"}, new int[] {
                R.id.myconsult_listitem_text_department,
                R.id.myconsult_listitem_image_dot,
                R.id.myconsult_listitem_text_status,
                R.id.myconsult_listitem_text_content,
                R.id.myconsult_listitem_text_time},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, null);

        mCursorAdapter.setViewBinder(new MyConsultViewBinder());

        listView.setAdapter(mCursorAdapter);
        // The empty view shows whenever the adapter has no rows, which includes the time before
        // the first load finishes.
        listView.setEmptyView(findViewById(android.R.id.empty));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long id) {
                // id is the cursor row id, and appending it to CONSULT_CONTENT_URI addresses that
                // one consult.
                Intent intent = new Intent(mContext, TalkActivity.class);

                intent.putExtra("dataUri", Uri.withAppendedPath(
                        PersonContentProvider.CONSULT_CONTENT_URI,
                        String.valueOf(id)));
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int pos, final long id) {
                // id is final so that the dialog's callback can build the same per-row URI after
                // the long-press handler has returned.
                showAlertDialog("是否删除该条记录?", "确定", "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Uri dataUri = Uri.withAppendedPath(
                                        PersonContentProvider.CONSULT_CONTENT_URI,
                                        String.valueOf(id));

                                // The row is deleted through the provider by URI, and the adapter
                                // is not edited here.
                                getContentResolver().delete(dataUri, null,
                                        null);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                dialog.dismiss();
                            }
                        });
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });

        ImageView imageEmpty = (ImageView) findViewById(R.id.myconsults_image_empty);
        imageEmpty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, consultmain.class);
                startActivity(intent);
            }
        });

        initLoader();
    }

    private void initLoader() {
        // Uses loader id 0 with no arguments. initLoader reuses an existing loader with that id,
        // for example after rotation, instead of querying again.
        getSupportLoaderManager().initLoader(0, null,
                new LoaderManager.LoaderCallbacks<Cursor>() {

                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        // Selects rows with direct 0, isfirst 1 and sendstatus 1, ordered by
                        // sendtime descending.
                        return new CursorLoader(mContext,
                                PersonContentProvider.CONSULT_CONTENT_URI, null,
                                "direct = ? and isfirst = ? and sendstatus=?",
                                new String[] { "0", "1", "1" },
                                "sendtime desc");
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader,
                            Cursor cursor) {
                        // swapCursor hands the new cursor to the adapter without closing the old
                        // one, which the loader owns and closes itself.
                        mCursorAdapter.swapCursor(cursor);
                        mCursorAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                        // Dropping the cursor here keeps the adapter from using it after the
                        // loader closes it.
                        mCursorAdapter.swapCursor(null);
                    }
                });
    }
}
