/*
 * Points the app at a port with no listener and checks both exits from the terms screen. Exit
 * finishes the terms screen and then the main activity. Accept leads to the refused download and
 * its closing alert.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;

import com.lannezo.mobidines.amato.R;

import org.junit.Test;

public class FirstStartTest extends AppHost {

	static {
		// nothing listens here: the channel download fails
		System.setProperty("pogo.server", "127.0.0.1:9");
	}

	@Test
	public void exitOnTheTermsClosesTheApp() {
		MainActivity main = start(MainActivity.class);
		TermsConditionsActivity terms = next(main, TermsConditionsActivity.class);
		((Button) terms.findViewById(R.id.TermsCond_Exit_Buttom)).performClick();
		assertTrue(terms.isFinishing());
		returnResult(terms, main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void acceptWithNoServerEndsOnTheDownloadAlert() {
		MainActivity main = start(MainActivity.class);
		TermsConditionsActivity terms = next(main, TermsConditionsActivity.class);
		((Button) terms.findViewById(R.id.TermsCond_Accept_Buttom)).performClick();
		returnResult(terms, main);

		// The connection error comes first. Its positive button brings up the download-finished
		// alert, and dismissing that alert finishes main.
		alertSaying("refused").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alertSaying(main.getString(R.string.MainActivity_downloadFinished_alert1_message)).dismiss();
		idle();
		assertTrue(main.isFinishing());
	}
}
