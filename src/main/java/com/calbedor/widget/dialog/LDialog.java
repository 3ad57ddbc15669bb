/*
 * A Dialog whose constructor removes the title feature, which has to happen before any content is
 * set.
 */
package com.calbedor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A plain dialog without a title bar; the caller supplies the whole content with setContentView.
 */
public class LDialog extends Dialog {

	public LDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
