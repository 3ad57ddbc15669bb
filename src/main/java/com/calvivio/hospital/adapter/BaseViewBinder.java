/*
 * A cursor view binder that binds nothing: setViewValue returns false for every view, so the
 * adapter uses its default binding.
 */
package com.calvivio.hospital.adapter;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

public class BaseViewBinder implements SimpleCursorAdapter.ViewBinder {
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		return false;
	}

	public void dispos() {
	}
}
