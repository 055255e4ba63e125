/*
 * Single-WebView screen: it loads the "URL" extra, if present, and maps four buttons to going
 * back, going forward, reloading and closing.
 */
package com.alrobex.platform.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrobex.platform.R;

/**
 * 内置浏览器：打开 extra URL，可后退、前进、刷新、返回
 */
public class MyBrowserActivity extends Activity implements View.OnClickListener {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		mWebView = (WebView) findViewById(R.id.browserView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		findViewById(R.id.goBack).setOnClickListener(this);
		findViewById(R.id.goForward).setOnClickListener(this);
		findViewById(R.id.reLoad).setOnClickListener(this);
		findViewById(R.id.goReturn).setOnClickListener(this);
		String url = getIntent().getStringExtra("URL");
		// Without the extra, nothing is loaded and the view stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.goBack) {
			// At either end of the history, back and forward do nothing rather than leaving the
			// screen.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		} else if (id == R.id.goForward) {
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
		} else if (id == R.id.reLoad) {
			mWebView.reload();
		} else if (id == R.id.goReturn) {
			finish();
		}
	}
}
