/*
 * Starts an explicitly named activity in another package, with string extras copied from a map.
 * NEW_TASK lets any Context start it, not only an Activity. startActivity throws if the component
 * does not exist.
 */
package com.pelvotro.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class ExternalLauncher {
	public static void launch(Context context, String packageName, String className, Map<String, String> extras) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		for (Map.Entry<String, String> extra : extras.entrySet())
			intent.putExtra(extra.getKey(), extra.getValue());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
