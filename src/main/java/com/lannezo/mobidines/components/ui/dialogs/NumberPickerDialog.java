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
 * Dialog displayed to pick a number within a range
 */
public class NumberPickerDialog extends Dialog {

	private int defaultValue = 0;
	private int min = 0;
	/**
	 * Placeholder range; the constructor always overwrites min and max.
	 */
	private int max = 200;
	private OnNumberPickerValueSetListener numberPickerSetListener = null;
	
	/**
	 * Constructor
	 * @param context Application context for this dialog.
	 * @param numberPickerSetListener Listener notified when a value is set.
	 * @param defaultValue Default value for the picker.
	 * @param min Minimum value that can be selected.
	 * @param max Maximum value that can be selected.
	 */
	public NumberPickerDialog(Context context, OnNumberPickerValueSetListener numberPickerSetListener, int defaultValue, int min, int max) {
		super(context);
		
		this.defaultValue = defaultValue;
		this.numberPickerSetListener = numberPickerSetListener;
		this.min = min;
		this.max = max;
	}

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.number_picker_dialog);
        setCancelable(true);
		
		NumberPicker numPicker = (NumberPicker) findViewById(R.id.number_picker_dialog_numberpicker);
		numPicker.setRange(min,max);
		numPicker.setCurrent(defaultValue);
		
		Button cancelButton = (Button)findViewById(R.id.number_picker_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// cancel(), not dismiss(), so any cancel listener fires.
				cancel();
			}
		});

        Button setButton = (Button)findViewById(R.id.number_picker_dialog_set_button);
        setButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				NumberPicker numPicker = (NumberPicker) findViewById(R.id.number_picker_dialog_numberpicker);
				// The listener is called without a null check and must be set.
				numberPickerSetListener.onNumberPickerValueSet(numPicker.getCurrent());
				// Set also ends with cancel(), so a cancel listener fires after both buttons
				// alike.
				cancel();
			}
		});
	}
	
	/**
	 * Sets the new value indicated by this NumberPicker
	 * @param newValue the value to show in the picker
	 */
	public void setCurrentValue(int newValue) {
		// The picker must already be inflated, meaning the dialog has been created.
		this.defaultValue = newValue;
		
		NumberPicker numPicker = (NumberPicker) findViewById(R.id.number_picker_dialog_numberpicker);
		numPicker.setCurrent(this.defaultValue);
	}

}
