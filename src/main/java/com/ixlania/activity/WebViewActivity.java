package com.ixlania.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows the page at the "url" extra in a WebView under the "title" extra.
 */
public class WebViewActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		Intent i = getIntent();
		((TextView) findViewById(R.id.title)).setText(i.getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(i.getStringExtra("url"));
	}
}
