/*
 * Formats consultation list rows for a SimpleAdapter. The asker's line gets a patient prefix, the
 * time text is rendered as yyyy-MM-dd HH:mm:ss, and the answer gets a doctor prefix. Any answer
 * holding a slash or backslash is shown as an attachment. Other view ids return false, so the
 * adapter binds those views itself.
 */
package com.calvivio.hospital.adapter;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calbedor.tools.CommonUtility;
import com.calvivio.hospital.R;

public class ConsultMainViewBinder implements SimpleAdapter.ViewBinder {
	
	public boolean setViewValue(View v, Object turnValue, String value){
		int id = v.getId() ;
		boolean res = true ;
		switch( id )
		{
		case R.id.consultmain_listitem_ask:
			((TextView) v).setText("患者:" + value );
			break;
		case R.id.consultmain_listitem_time:
			long time = CommonUtility.StrToLong(value);
			String strTime = CommonUtility.getDTTimeString(time, "yyyy-MM-dd HH:mm:ss") ;
			((TextView) v).setText(strTime );
			break;
		case R.id.consultmain_listitem_answer:
			// An answer containing either path separator is taken as a file reference, so its text
			// is replaced by an attachment label.
			if( value.contains("/") || value.contains("\\") ){
				((TextView) v).setText("附件" );
			}
			else
				((TextView) v).setText("医生:" + value );
			break;
		default:
			res = false ;
		}

		return res;
	}
}
