package com.lannezo.mobidines;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * The about page: the URL the intent gives, else the selected channel's about page.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		String url = getIntent().getStringExtra("URL");
		if (url == null)
			url = getAppSharedData().getSelectedChannel().getAboutUsURL();

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(url);
	}
}
