/*
 * Global push-mode switch that starts at polling (0).
 */
package com.pelvotro.config;

/**
 * 推送方式：0 轮询，1 长连接
 */
public class ModeFlags {
	public static int serverMode = 0;
}
