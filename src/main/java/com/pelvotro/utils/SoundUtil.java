package com.pelvotro.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Plays the default notification sound once. getRingtone can return null, and then nothing plays.
 */
public class SoundUtil {
	/**
	 * 播放系统默认通知声音
	 */
	public static void playSound(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null)
			ringtone.play();
	}
}
