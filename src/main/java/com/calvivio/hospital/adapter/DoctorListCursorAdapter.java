/*
 * Extends the list adapter so that rows can open a doctor's detail screen. The constructor stores
 * the display type, title, class id and query it receives. addListener first runs the parent's
 * hooks. When showType is not 1, it then shows the row's img2 image and makes a click on it start
 * DoctorParticularActivity with those stored values.
 */
package com.calvivio.hospital.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calvivio.hospital.DoctorParticularActivity;
import com.calvivio.hospital.R;

public class DoctorListCursorAdapter extends ECFSimpleCursorAdapter {
	int showType = 1;
	String title ;
	String classId ;
	public String sql ;
	int type = -1 ;
	
	public DoctorListCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags,
			String picPath, boolean isRuen, int showtype, String name, String classid, String sql, int type) {
		super(context, layout, c, from, to, flags, picPath, isRuen);
		this.showType = showtype ;
		this.title = name ;
		this.classId = classid ;
		this.sql = sql;
		this.type = type ;
	}

	public void addListener( View convertView, final int position, final Object data ){
		super.addListener( convertView, position, data );
		// Under showType 1, img2 keeps its layout visibility and gets no listener.
		if( this.showType != 1 ){
			View v = convertView.findViewById(R.id.img2);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is captured as final, so each click sends the row position this
					// bind was made for.
					Intent intent = new Intent(mContext, DoctorParticularActivity.class);
					Bundle bundle = new Bundle();
					// Under the key "id" this sends the row position in the list, not a value read
					// from the cursor.
					bundle.putInt("id", position);
					bundle.putString("name", title );
					bundle.putString("classid", classId );
					bundle.putString("sql", sql );
					bundle.putInt("type", showType );
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
	}
}
