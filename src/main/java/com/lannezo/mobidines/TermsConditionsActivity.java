/*
 * Shows the terms and conditions screen and returns the user's choice to the activity that started
 * it: Accept sets RESULT_OK, Exit sets RESULT_CANCELED, and either button then closes the screen.
 */
package com.lannezo.mobidines;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lannezo.mobidines.amato.R;

public class TermsConditionsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);	
		
		setContentView(R.layout.terms_and_conditions_activity);
		
		Button buttonTermsCondAccept = (Button) findViewById(R.id.TermsCond_Accept_Buttom);
		buttonTermsCondAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setResult runs before finish so the caller receives this code when the screen
				// closes.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button buttonTermsCondExit = (Button) findViewById(R.id.TermsCond_Exit_Buttom);
		buttonTermsCondExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
	}
}
