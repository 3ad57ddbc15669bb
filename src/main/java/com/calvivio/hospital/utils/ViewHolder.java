/*
 * Groups public references to one TextView and one CheckBox, with no behavior.
 */
package com.calvivio.hospital.utils;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
	public TextView tv_name;
	public CheckBox cb_select;
}
