/*
 * Builds the course page's URL from string resources in onCreate and installs the WebViewClient
 * before loading it, so the first page's links already go through the client.
 */
package com.belrevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The course's main screen: the course page of the web host. A link on it that is an intent: URI
 * starts that screen of the app; other links load in the page's WebView.
 */
public class MainActivity extends Activity {

	private WebView smartWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		String fixedFolder = getResources().getString(R.string.fixedFolder);
		String webHost = getResources().getString(R.string.webHostNmae);
		String webDomain = getResources().getString(R.string.webDomainNmae);

		smartWebView = (WebView) findViewById(R.id.smartWebView);
		smartWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("intent:")) {
					try {
						startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true in both branches tells the WebView that the client has handled
				// the link, so it never tries to load an intent: URL itself.
				return true;
			}
		});
		smartWebView.loadUrl("http://" + webHost + "." + webDomain + "/" + fixedFolder + "/smart_main.asp");
	}
}
