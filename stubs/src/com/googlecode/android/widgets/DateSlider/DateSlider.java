// Stand-in for the DateSlider widget library (com.googlecode.android.widgets.DateSlider),
// which cannot be had: only the members the app calls.
package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;

import java.util.Calendar;

public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected final OnDateSetListener onDateSetListener;

	public DateSlider(Context context, OnDateSetListener onDateSetListener) {
		super(context);
		this.onDateSetListener = onDateSetListener;
	}
}
