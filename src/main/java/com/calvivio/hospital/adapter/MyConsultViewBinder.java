package com.calvivio.hospital.adapter;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.calbedor.tools.CommonUtility;
import com.calvivio.hospital.R;

/**
 * Formats the "my consultations" list from a cursor. Status codes become closed, unanswered or
 * answered text, and the dot image shows only for answered rows. Times are read as longs and
 * formatted. Content shows a recording or picture label according to the row's restype column. Any
 * other view id returns false, so the adapter binds it.
 */
public class MyConsultViewBinder implements SimpleCursorAdapter.ViewBinder {
	
	public boolean setViewValue(View v, Cursor c, int columnIndex){
		int id = v.getId() ;
		boolean res = true ;
		if( id == R.id.myconsult_listitem_text_status ){
			int status = c.getInt(columnIndex) ;
			// Only -1, 0 and 1 are mapped; any other status leaves the text the view already had.
			switch (status){
			case -1:{
				((TextView) v).setText("已关闭");
			}break;
			case 0:{
				((TextView) v).setText("未回答");
			}break;
			case 1:{
				((TextView) v).setText("已回答");
			}break;
			}
		}
		//已回答时，右边显示提示图片
		else if( id == R.id.myconsult_listitem_image_dot ){
			int status = c.getInt(columnIndex) ;
			// For example, status 0 or -1 hides the dot while keeping its space in the layout,
			// because it is INVISIBLE rather than GONE.
			if( status != 1  )
				v.setVisibility( View.INVISIBLE ) ;
			else
				v.setVisibility( View.VISIBLE );
		}
		else if( id == R.id.myconsult_listitem_text_time ){
			long time = c.getLong(columnIndex) ;
			String strTime = CommonUtility.getDTTimeString(time, "yyyy-MM-dd HH:mm:ss") ;
			((TextView) v).setText(strTime );
		}
		else if( id == R.id.myconsult_listitem_text_content ){
			// Read by column name, so the cursor must include restype. For example, 7 shows the
			// recording label, 3 shows the picture label, and 0 falls through to the column's own
			// text.
			int resType = c.getInt(c.getColumnIndex("restype")) ;
			if( resType == 7 )
				((TextView) v).setText("录音" );
			else if( resType >=1 && resType <= 6 )
				((TextView) v).setText("图片" );
			else
				((TextView) v).setText(c.getString(columnIndex) );
		}
		else 
			res = false ;
		
		return res;
	}
}
