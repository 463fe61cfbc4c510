package com.wxshare;

import android.content.Context;
import android.content.Intent;

import com.pelvotro.utils.AppUtil;

/**
 * Stand-in for the WeChat share SDK (served only as an Android archive): it answers by whether
 * WeChat (com.tencent.mm) is installed, and shares by a send intent to that package.
 */
public class WxShareHelper {
	private static final String WECHAT = "com.tencent.mm";
	private final Context context;

	private WxShareHelper(Context context) {
		this.context = context;
	}

	public static WxShareHelper getInstance(Context context) {
		return new WxShareHelper(context);
	}

	public boolean canSendToFriends() {
		return AppUtil.isInstalled(context, WECHAT);
	}

	public boolean sendUrl(String title, String info, String url, String imgurl, boolean toFriends) {
		if (!canSendToFriends())
			return false;
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain");
		intent.putExtra(Intent.EXTRA_TITLE, title).putExtra(Intent.EXTRA_TEXT, info).putExtra("url", url);
		intent.putExtra("imgurl", imgurl).putExtra("toFriends", toFriends).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
