package com.lannezo.mobidines.components.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannezo.mobidines.amato.R;

/**
 * A number within a range, changed with the increment and decrement buttons
 * or typed in the text box.
 *
 */
public class NumberPicker extends LinearLayout {

	private int start = 0;
	private int end = 0;
	private int current = 0;
	private EditText text;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

		text = (EditText) findViewById(R.id.timepicker_input);
		findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrent(getCurrent() + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrent(getCurrent() - 1);
			}
		});
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		setCurrent(current);
	}

	/**
	 * Shows the value; one past either end of the range wraps to the other end.
	 */
	public void setCurrent(int value) {
		if (value > end)
			value = start;
		if (value < start)
			value = end;
		current = value;
		text.setText(String.valueOf(current));
	}

	/**
	 * @return the value typed in the text box when it is in range, else the last one shown
	 */
	public int getCurrent() {
		try {
			int typed = Integer.parseInt(text.getText().toString().trim());
			if (typed >= start && typed <= end)
				current = typed;
		} catch (NumberFormatException ex) {
		}
		return current;
	}
}
