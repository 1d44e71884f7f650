// Stand-in for the DateSlider widget library (com.googlecode.android.widgets.DateSlider),
// which cannot be had: only the members the app calls.
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/** Lets the person pick a date and a time; "Set" hands them to the listener. */
public class DateTimeSlider extends DateSlider {

	private final Calendar initialTime;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimeSlider(Context context, OnDateSetListener onDateSetListener, Calendar initialTime) {
		super(context, onDateSetListener);
		this.initialTime = initialTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This stub builds its screen from the platform DatePicker and TimePicker, unlike the
		// DateSlider library, whose dialog shows its own sliding scrollers for the date and time.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(getContext());
		datePicker.updateDate(initialTime.get(Calendar.YEAR), initialTime.get(Calendar.MONTH), initialTime.get(Calendar.DAY_OF_MONTH));
		timePicker = new TimePicker(getContext());
		timePicker.setHour(initialTime.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(initialTime.get(Calendar.MINUTE));
		Button set = new Button(getContext());
		set.setId(android.R.id.button1);
		set.setText(android.R.string.ok);
		set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar selected = Calendar.getInstance();
				selected.clear();
				selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
				dismiss();
				if (onDateSetListener != null)
					onDateSetListener.onDateSet(DateTimeSlider.this, selected);
			}
		});
		layout.addView(datePicker);
		layout.addView(timePicker);
		layout.addView(set);
		setContentView(layout);
	}
}
