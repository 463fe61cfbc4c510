/*
 * Shows a web page in a second screen with its own back button, wired to the same gd bridge as the
 * main screen. The msgBund bundle gives the url to load and, optionally, a hosturl that the main
 * screen's WebView opens when the user presses back here.
 */
package com.lovapp.mobilegd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pelvotro.NetWork;
import com.pelvotro.utils.PrefsStore;

/**
 * 带返回按钮的网页
 */
public class WebViewToolbar extends Activity {
	/**
	 * Refers to the most recently created instance. onDestroy clears it only while it still points
	 * at this one, so a newer screen's reference survives an older screen's teardown.
	 */
	public static WebViewToolbar current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		setContentView(R.layout.toolbar);
		final Bundle bundle = getIntent().getBundleExtra("msgBund");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hosturl = bundle.getString("hosturl");
				if (PrefsStore.isNotEmpty(hosturl) && NetWork.instance != null)
					NetWork.instance.loadMainUrl(hosturl);
				finish();
			}
		});
		WebView webview = findViewById(R.id.webview);
		NetWork.bridge(this, webview);
		webview.loadUrl(bundle.getString("url"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (current == this)
			current = null;
	}
}
