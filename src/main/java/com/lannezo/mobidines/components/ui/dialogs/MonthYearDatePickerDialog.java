package com.lannezo.mobidines.components.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.ui.NumberPicker;

/**
 * Dialog displayed to pick a month and a year (an expiration date)
 */
public class MonthYearDatePickerDialog extends Dialog {

	private int defaultMonth = 1;
	/**
	 * Placeholder defaults; the constructor always overwrites both.
	 */
	private int defaultYear = 2011;
	private OnExpirationDateSetListener expirationPickerSetListener = null;
	
	/**
	 * Constructor
	 * @param context Application context for this dialog.
	 * @param expirationPickerSetListener Listener notified when a date is set.
	 * @param defaultMonth Default month for the picker.
	 * @param defaultYear Default year for the picker.
	 */
	public MonthYearDatePickerDialog(Context context, OnExpirationDateSetListener expirationPickerSetListener, int defaultMonth, int defaultYear) {
		super(context);
		
		this.defaultMonth = defaultMonth;
		this.defaultYear = defaultYear;
		this.expirationPickerSetListener = expirationPickerSetListener;
	}

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.month_year_date_picker_dialog);
        setCancelable(true);
		
		NumberPicker numPicker = (NumberPicker) findViewById(R.id.month_year_date_picker_dialog_monthpicker);
		// Months run from 1 to 12.
		numPicker.setRange(1,12);
		numPicker.setCurrent(defaultMonth);
		
		numPicker = (NumberPicker) findViewById(R.id.month_year_date_picker_dialog_yearpicker);
		// The year can only be picked from 2011 to 2050.
		numPicker.setRange(2011,2050);
		numPicker.setCurrent(defaultYear);
		
		Button cancelButton = (Button)findViewById(R.id.month_year_date_picker_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// dismiss(), not cancel(), so cancel listeners do not fire and the date listener
				// is not told.
				dismiss();
			}
		});

        Button setButton = (Button)findViewById(R.id.month_year_date_picker_dialog_set_button);
        setButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The values are read when Set is pressed, not when the dialog opens.
				NumberPicker numPicker = (NumberPicker) findViewById(R.id.month_year_date_picker_dialog_monthpicker);
				int month = numPicker.getCurrent();
				
				numPicker = (NumberPicker) findViewById(R.id.month_year_date_picker_dialog_yearpicker);
				int year = numPicker.getCurrent();
				
				// A null listener is allowed; the dialog then just closes.
				if(expirationPickerSetListener != null) {
					expirationPickerSetListener.onExpirationDateSet(month, year);
				}
				
				dismiss();
			}
		});
	}
	
	/**
	 * Sets the new value indicated by the two pickers
	 * @param month the month part of the new value.
	 * @param year the year part of the new value
	 */
	public void setCurrentValue(int month, int year) {
		// The fields are kept as defaults, and the pickers must already be inflated. Before the
		// dialog is created, findViewById finds nothing.
		this.defaultMonth = month;
		this.defaultYear = year;
		
		NumberPicker numPicker = (NumberPicker) findViewById(R.id.month_year_date_picker_dialog_monthpicker);
		numPicker.setCurrent(month);
		
		numPicker = (NumberPicker) findViewById(R.id.month_year_date_picker_dialog_yearpicker);
		numPicker.setCurrent(year);
	}

}
