// Stand-in for the UnionPay plug-in input panel com.unionpay.mpay.upview.a, written for this
// app's build so that the given plug-in screen an.java compiles; the vendor SDK is not served by
// any registry.
package com.unionpay.mpay.upview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Input panel: one text row per hint. It tells its listener about every change and about the
 * done key of the last row.
 */
public class a extends LinearLayout {

	/** Result of checking the panel. */
	public static class a_2 {
		private final boolean mValid;
		/** When valid, the values as a JSON array text; otherwise the hint of the first empty row. */
		public String b;

		a_2(boolean valid, String b) {
			mValid = valid;
			this.b = b;
		}

		/** Whether every row is filled. */
		public boolean a() {
			return mValid;
		}
	}

	/** Listener of the panel. */
	public interface b {
		/** The done key was pressed on the last row; state is the check of the panel. */
		void a(a_2 state);

		/** A row's text changed to text. */
		void a(String text);

		/** After a change: true when some row is still empty. */
		void a(boolean disabled);
	}

	private final List<EditText> mRows = new ArrayList<EditText>();
	private final String[] mHints;

	public a(Context context, String[] hints, final b listener) {
		super(context);
		mHints = hints != null ? hints : new String[0];
		for (int i = 0; i < mHints.length; i++) {
			EditText row = new EditText(context);
			row.setHint(mHints[i]);
			row.setSingleLine(true);
			row.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					listener.a(s.toString());
					listener.a(!f());
				}
			});
			if (i == mHints.length - 1) {
				row.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						listener.a(c());
						return false;
					}
				});
			}
			mRows.add(row);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** Checks the panel. */
	public a_2 c() {
		JSONArray values = new JSONArray();
		for (int i = 0; i < mRows.size(); i++) {
			String text = mRows.get(i).getText().toString();
			if (text.length() == 0) {
				return new a_2(false, mHints[i]);
			}
			values.put(text);
		}
		return new a_2(true, values.toString());
	}

	/** Whether every row is filled. */
	public boolean f() {
		return c().a();
	}

	/** Empties the rows after a successful submit. */
	public void g() {
		for (EditText row : mRows) {
			row.setText("");
		}
	}
}
