/*
 * Groups public references to three TextViews and one CheckBox, with no behavior.
 */
package com.calvivio.hospital.utils;

import android.widget.CheckBox;
import android.widget.TextView;

public class PayOptionViewHolder {
	public TextView tv_totalmoney;
	public TextView tv_number;
	public TextView tv_itemname;
	public CheckBox cb_select;

}
