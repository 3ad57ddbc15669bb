package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class an extends w implements com.unionpay.mpay.upview.a.b
{
	com.unionpay.mpay.upview.a c;
	private TextView a = null;
	private View.OnClickListener b = null;

	an(Context context)
	{
		super(context);
		c = null;
		n = 12;
		b = new ao(this);
		setBackgroundColor(-66566);
		d(1);
	}

	// Called from the click listener: submits the entered data or reports the error code
	static void submit(an view)
	{
		com.unionpay.mpay.upview.a.a_2 state = view.c.c();
		if (state.a())
		{
			view.q = false;
			view.j.a(com.unionpay.mpay.languages.c.aC.M);
			view.m.h(state.b);
		}
		else
		{
			view.c(state.b);
		}
	}

	@Override
	protected final void d()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		String text = com.unionpay.mpay.languages.c.aC.k;
		com.unionpay.mpay.widgets.h title = new com.unionpay.mpay.widgets.h(l, text);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		r.addView(title, params);
	}

	@Override
	protected final void e()
	{
		boolean enabled = true;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		c = new com.unionpay.mpay.upview.a(l, this.i.O, this);
		c.setOrientation(LinearLayout.VERTICAL);
		// Ids are set so that later BELOW rules can refer to these views.
		c.setId(c.hashCode());
		this.t.addView(c, params);
		com.unionpay.mpay.upwidget.d widget = com.unionpay.mpay.upwidget.d.a(l, this.i.P, k.a(1017));
		if (widget != null)
		{
			widget.setId(widget.hashCode());
			String text = widget.a();
			widget.a(new ap(this, text));
			RelativeLayout.LayoutParams widgetParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			widgetParams.addRule(RelativeLayout.BELOW, c.getId());
			widgetParams.bottomMargin = com.unionpay.mpay.global.a.d;
			widgetParams.topMargin = com.unionpay.mpay.global.a.d;
			widgetParams.leftMargin = com.unionpay.mpay.global.a.d;
			this.t.addView(widget, widgetParams);
		}
		this.a = new TextView(this.l);
		String buttonText = com.unionpay.mpay.languages.c.aC.l;
		this.a.setText(buttonText);
		this.a.setTextSize(22.0F);
		this.a.setTextColor(Color.WHITE);
		this.a.setGravity(Gravity.CENTER);
		// The panel c was just created, so the button starts enabled only when c.f() is true.
		this.a.setEnabled(this.c != null && !this.c.f() ? false : enabled);
		this.a.setShadowLayer(1.0F, 0.0F, -2.0F, 1711276032);
		int buttonHeight = com.unionpay.mpay.global.a.m;
		Drawable background = k.a(2009);
		this.a.setBackgroundDrawable(background);
		this.a.setOnClickListener(this.b);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
		// The button goes below the last view added: the widget when present, otherwise the panel c.
		buttonParams.addRule(RelativeLayout.BELOW, widget != null ? widget.getId() : this.c.getId());
		buttonParams.topMargin = com.unionpay.mpay.global.a.f;
		t.addView(a, buttonParams);
	}

	@Override
	public final void a(com.unionpay.mpay.upview.a.a_2 state)
	{
	}

	@Override
	public final void a(String text)
	{
	}

	@Override
	public final void a(JSONObject object)
	{
		// j.c() runs before the result is checked, so it runs on both paths.
		this.j.c();
		int result = com.unionpay.mpay.uputils.a.b(this.i, object);
		// Any nonzero result is reported and g(13) is skipped.
		if (result != 0)
		{
			c(result);
			return;
		}
		if (this.c != null)
			this.c.g();
		g(13);
	}

	@Override
	public final void a(boolean disabled)
	{
		// The button a stays null until e() builds it, so earlier calls are ignored. The flag is
		// inverted: true disables the button.
		if (this.a != null)
		{
			this.a.setEnabled(!disabled);
		}
	}
}
