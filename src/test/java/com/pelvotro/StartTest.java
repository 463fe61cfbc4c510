/*
 * Checks which URL the NetWork activity's WebView loads, both at start and on new intents. It also
 * checks how gd calls move between NetWork and WebViewToolbar: opening the toolbar, returning to
 * main with or without a new URL, the toolbar's back button, a page-set back URL, and clearing the
 * cache.
 */
package com.pelvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lovapp.mobilegd.R;
import com.lovapp.mobilegd.WebViewToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
	@Test
	public void startLoadsHomeOrTheNotifiedUrl() {
		assertEquals(AppConfig.serverUrl, page());
		Intent notified = new Intent(app, NetWork.class).putExtra(AppConfig.centerUrlExtraKey, "http://center/");
		// An activity started with the center URL extra loads that URL instead of the home page.
		NetWork second = Robolectric.buildActivity(NetWork.class, notified).setup().get();
		assertEquals("http://center/", shadowOf((WebView) second.findViewById(R.id.webview)).getLastLoadedUrl());
		// main and webview are replaced by a fresh activity, so the newIntent calls and later
		// checks act on it.
		main = Robolectric.buildActivity(NetWork.class).setup();
		webview = main.get().findViewById(R.id.webview);
		// When both extras are present, the request URL wins.
		main.newIntent(new Intent().putExtra(AppConfig.requestUrlExtraKey, "http://request/").putExtra(AppConfig.centerUrlExtraKey, "http://center/"));
		assertEquals("http://request/", page());
		// An intent with neither extra keeps the current page loaded.
		main.newIntent(new Intent());
		assertEquals("http://request/", page());
	}

	/**
	 * Builds the WebViewToolbar that openWebViewToolbar started. It loads the first URL and keeps
	 * the second as the page main returns to.
	 */
	private WebViewToolbar toolbar() {
		gd.openWebViewToolbar("http://detail/", "http://host/");
		return Robolectric.buildActivity(WebViewToolbar.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void pagesFromTheBridge() {
		gd.loadnewurl("http://new/");
		assertEquals("http://new/", page());
		WebViewToolbar bar = toolbar();
		assertEquals("http://detail/", shadowOf((WebView) bar.findViewById(R.id.webview)).getLastLoadedUrl());
		// With "1", openmain closes the toolbar and loads the given URL in main.
		gd.openmain("http://main/", "1");
		assertTrue(bar.isFinishing());
		assertEquals("http://main/", page());
		bar = toolbar();
		// With "0", the toolbar still closes, but main keeps its current page.
		gd.openmain("http://other/", "0");
		assertTrue(bar.isFinishing());
		assertEquals("http://main/", page());
		bar = toolbar();
		// The toolbar's back button finishes it, and main loads the host URL given when the
		// toolbar was opened.
		bar.findViewById(R.id.back).performClick();
		assertTrue(bar.isFinishing());
		assertEquals("http://host/", page());
		// Once a back URL is set, each back press loads it instead of leaving, and this holds on a
		// second press too.
		gd.setbackurl("http://back/");
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://back/", page());
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://back/", page());
		gd.delcache();
		assertTrue(shadowOf(webview).wasClearCacheCalled());
	}
}
