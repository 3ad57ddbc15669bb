/*
 * Subclass of AutoCompleteTextView that adds no behaviour; its three constructors mirror the base
 * class, so it can be built from code, from XML, or from XML with a style.
 */
package com.calbedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView for layouts; it filters and suggests as its base class does.
 */
public class AutoCompleteTextViewEx extends AutoCompleteTextView {

	public AutoCompleteTextViewEx(Context context) {
		super(context);
	}

	public AutoCompleteTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoCompleteTextViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
