/*
 * Holds the static keys and product ids that PlatformGoogleYD reads: appkey builds the billing
 * helper, appsflyer_key starts analytics, and the sku fields drive the leftover-purchase scan.
 */
package com.game.platform;

/**
 * 配置类
 */
public class PlatformConfig {
	// google play 应用的公钥
	public static String appkey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

	// 统计,用来作为统计的key
	public static String appsflyer_key = "YOUR_APPSFLYER_DEV_KEY";
	// 在google play配置好的商品id
	public static String sku1 = "com.dalmeno.google.dwzt.6";
	public static String sku2 = "com.dalmeno.google.dwzt.28";
	public static String sku3 = "com.dalmeno.google.dwzt.30";
	public static String sku4 = "com.dalmeno.google.dwzt.68";
	public static String sku5 = "com.dalmeno.google.dwzt.198";
	public static String sku6 = "com.dalmeno.google.dwzt.288";

	/**
	 * sku7 and sku8 are the last two ids PlatformGoogleYD.consume checks.
	 */
	public static String sku7 = "com.dalmeno.google.dwzt.328" ;
	public static String sku8 = "com.dalmeno.google.dwzt.648" ;
}
