/*
 * Calls methods on gd and checks what each one leaves behind under Robolectric. The evidence is
 * one of: the next activity intent the application recorded, the string page() returns, the latest
 * toast, the clipboard text, or the fields the test server recorded for a POST path. page()
 * returns either a javascript: callback with a quoted 'true'/'false' answer, or a loaded URL. The
 * helpers started() and install() work on Robolectric's shadow application and package manager.
 * That lets a test ask the same question before and after a package appears and see the answer
 * change.
 */
package com.pelvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTest {
	/**
	 * Pops the next recorded started-activity intent, so each call returns a later one. When none
	 * is left it gives null, and the getters called on the result would then throw.
	 */
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Registers a package with the shadow package manager. With an activity name it also adds that
	 * activity with an ACTION_VIEW filter, so an explicit launch of that component can resolve.
	 * With null it registers the package alone, which the WeChat test shows is enough for the
	 * installed-app check.
	 */
	private void install(String packageName, String activity) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		if (activity != null) {
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, activity));
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, activity), new IntentFilter(Intent.ACTION_VIEW));
		}
	}

	@Test
	public void ordersReachTheServerAndTheirAnswersShow() throws Exception {
		// Two orders are sent, and the wait needs both to reach /order and both answers to be
		// toasted, because the work finishes on other threads.
		gd.autoOrder("13800000001", "{\"id\":1}");
		gd.autoOrder("13800000002", "{\"id\":2}");
		await(() -> count("/order") == 2 && ShadowToast.shownToastCount() == 2);
		// Expects the second order's fields, so this holds only if request() yields the latest
		// POST to the path.
		assertEquals("{\"id\":2}", request("/order").get("order"));
		assertEquals("received order", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanningLoadsTheCodeText() throws Exception {
		gd.openscanning("http://scan/?code=");
		// The intent openscanning started builds CaptureActivity. surfaceCreated is called
		// directly with null because no real surface is created here.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started()).setup().get();
		capture.surfaceCreated(null);
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The default NV21 preview layout is width*height luminance bytes plus half as many chroma
		// bytes, hence *3/2; for example, a 320x240 preview needs 115200 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-white frame holds no code, so after it the home page must still be loaded and the
		// activity must stay open.
		Arrays.fill(frame, (byte) 255);
		capture.onPreviewFrame(frame, camera);
		assertEquals(AppConfig.serverUrl, page());
		assertFalse(capture.isFinishing());
		// The code is rendered at exactly the preview size, so each matrix cell maps to one
		// luminance byte.
		BitMatrix code = new QRCodeWriter().encode("A42", BarcodeFormat.QR_CODE, size.width, size.height);
		// Only the luminance plane is rewritten, row by row, with i % width as x and i / width as
		// y. Dark cells become 0 and light cells 255.
		for (int i = 0; i < size.width * size.height; i++)
			frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
		capture.onPreviewFrame(frame, camera);
		assertEquals("http://scan/?code=A42", page());
		assertTrue(capture.isFinishing());
	}

	@Test
	public void wechatShareNeedsWechat() {
		// With no package installed, the share check answers 'false' and the share itself is
		// refused.
		gd.getcansendfriends();
		assertEquals("javascript:getcansendfriendscallback('false')", page());
		gd.wxapisendurl("标题", "内容", "http://share/", "http://img/", "true");
		assertEquals("javascript:wxapisendurlcallback('false')", page());
		// Registering com.tencent.mm, even with no activity, flips both answers.
		install("com.tencent.mm", null);
		gd.wxapisendurl("标题", "内容", "http://share/", "http://img/", "true");
		assertEquals("javascript:wxapisendurlcallback('true')", page());
		// The share goes out as an intent addressed to that package, carrying the title, the text
		// and the page URL as extras.
		Intent share = started();
		assertEquals("com.tencent.mm", share.getPackage());
		assertEquals("标题", share.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("内容", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://share/", share.getStringExtra("url"));
	}

	@Test
	public void paymentAnswersUnpaid() {
		// a_2.a answers by posting a message to the handler, so the toast appears only after the
		// main looper runs it.
		gd.alipay("商品", "说明", "1.00", "order1", "http://notify/");
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付未完成"));
	}

	@Test
	public void otherApps() {
		// While com.other is unknown, hasapp answers 'false' and openotherapp falls back to
		// opening the download URL.
		gd.hasapp("com.other");
		assertEquals("javascript:gethasapp('false')", page());
		gd.openotherapp("com.other", "com.other.Main", "http://download/");
		assertEquals("http://download/", started().getDataString());
		install("com.other", "com.other.Main");
		gd.hasapp("com.other");
		assertEquals("javascript:gethasapp('true')", page());
		// With checkActivities(true), Robolectric throws on an intent no activity resolves, so
		// this launch succeeding shows the filter added by install() matches.
		shadowOf(app).checkActivities(true);
		gd.openotherapp("com.other", "com.other.Main", "http://download/");
		assertEquals(new ComponentName("com.other", "com.other.Main"), started().getComponent());
		// Turned off again because the next intent uses an action that no registered activity
		// handles.
		shadowOf(app).checkActivities(false);
		// A target class in com.lovapp.mobilegd with an empty download URL is expected to produce
		// a TOGD_ACTION intent instead of a component launch.
		gd.openotherapp("com.other", "com.lovapp.mobilegd.Main", "");
		assertEquals("android.intent.action.TOGD_ACTION", started().getAction());
		// canTalk false makes totalk only show a toast. Set to true, it starts the talk activity.
		NetWork.canTalk = false;
		gd.totalk("me", "you");
		assertEquals("未安装旺信卖家版", ShadowToast.getTextOfLatestToast());
		NetWork.canTalk = true;
		gd.totalk("me", "you");
		Intent talk = started();
		assertEquals("com.taobao.wwseller.talking.activity.TalkingHelp", talk.getComponent().getClassName());
		// The "to" extra is "cntaobao" joined to the target, so "you" gives "cntaobaoyou".
		assertEquals("cntaobaoyou", talk.getStringExtra("to"));
		// An empty target switches to a bare SELLERWW_TALKING action instead of the explicit
		// component.
		gd.totalk("me", "");
		assertEquals("android.intent.action.SELLERWW_TALKING", started().getAction());
	}

	@Test
	public void phoneSmsBrowserAndClipboard() {
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
		// a call.
		gd.callphone("10086");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// "address" and "sms_body" are the extras messaging apps read for the recipient and the
		// text.
		gd.sendsim("10086", "你好");
		Intent sms = started();
		assertEquals("10086", sms.getStringExtra("address"));
		assertEquals("你好", sms.getStringExtra("sms_body"));
		gd.toweb("http://web/");
		assertEquals("http://web/", started().getDataString());
		gd.copy("单号123");
		assertEquals("单号123", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageInfo() {
		// Both answers arrive as javascript: calls of named page functions, each with one quoted
		// argument.
		gd.getimei();
		assertEquals("javascript:readimei('860001')", page());
		gd.sendplatform();
		assertEquals("javascript:getplatform('android')", page());
	}
}
