package com.lannezo.mobidines;

import android.os.Bundle;

/**
 * {@link android.app.Activity} class for the trending items screen
 */
public class TrendingActivity extends BaseActivity {

	@Override
	/** 
	 * called when created
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Uses BaseActivity's one-argument onCreate, unlike the two-argument call in
		// TermsConditionsActivity.
		super.onCreate(savedInstanceState);
		
	}
	
}
