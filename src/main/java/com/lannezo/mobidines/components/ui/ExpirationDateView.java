/*
 * Shows a card-style expiration date as text and lets the user pick it. Releasing a touch opens a
 * month/year picker seeded with the current selection. The picker's callback stores the chosen
 * month and year and shows them as "MM/year". Month and year start at today's date, while the text
 * value stays empty until the user picks.
 */
package com.lannezo.mobidines.components.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lannezo.mobidines.components.ui.dialogs.MonthYearDatePickerDialog;
import com.lannezo.mobidines.components.ui.dialogs.OnExpirationDateSetListener;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ExpirationDateView extends TextView
{
	private DecimalFormat nf = new DecimalFormat("00");
	
	private int currentMonth = -1;
	private int currentYear = -1;
	private String txtValue = "";
	
	public ExpirationDateView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initComponent();
	}
	public ExpirationDateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initComponent();
	}
	public ExpirationDateView(Context context)
	{
		super(context);
		initComponent();
	}
	private void initComponent()
	{
		// Calendar months count from 0, so adding 1 gives 1 to 12; for example, March gives 2 + 1
		// = 3.
		currentMonth = GregorianCalendar.getInstance().get(Calendar.MONTH) + 1;
		currentYear = GregorianCalendar.getInstance().get(Calendar.YEAR);
		
		this.setClickable(true);
		this.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					MonthYearDatePickerDialog dlg = new MonthYearDatePickerDialog(getContext(),expirationDateSet,currentMonth,currentYear);
					dlg.show();
				}
				// Returning false leaves the event unconsumed, so normal click handling still
				// runs.
				return false;
			}
		});
	}
	
	OnExpirationDateSetListener expirationDateSet = new OnExpirationDateSetListener()
	{	
		@Override
		public void onExpirationDateSet(int month, int year)
		{
			currentMonth = month;
	        currentYear = year;
	        // The two-digit pattern pads single-digit months, so month 3 becomes "03".
	        txtValue = nf.format(currentMonth) + "/" + currentYear;
	        setText(txtValue);
		}
	};

	public int getMonth()
	{
		return currentMonth;
	}
	public int getYear()
	{
		return currentYear;
	}
	public String getValue()
	{
		return txtValue;
	}
}
