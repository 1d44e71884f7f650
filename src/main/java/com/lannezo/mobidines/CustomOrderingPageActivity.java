/*
 * Shows the shared ordering link from AppObject full screen in a plain WebView, titled with the
 * ordering page string; the page is loaded once, in onCreate.
 */
package com.lannezo.mobidines;

import android.os.Bundle;
import android.webkit.WebView;

import com.lannezo.mobidines.amato.R;

/**
 * The restaurant's own ordering page.
 */
public class CustomOrderingPageActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		WebView webView = new WebView(this);
		setContentView(webView);
		setTitle(R.string.CustomOrderingPageActivity_onCreate_title);
		webView.loadUrl(getAppSharedData().getAppOrderingLink());
	}
}
