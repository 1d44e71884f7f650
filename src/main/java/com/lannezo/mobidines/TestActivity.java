/*
 * Empty activity that only runs the default Activity creation and sets no layout.
 */
package com.lannezo.mobidines;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
}
