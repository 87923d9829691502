/*
 * Reads and writes the system clipboard through the Activity stored in PlatformGoogleYD, so
 * initPlatform or setCurrentActivity must have run before either method is called.
 */
package com.game.platform;

import android.content.Context;
import android.text.ClipboardManager;

public class AppUtils {

	// 获取剪切板中的内容，返回字符串
	public static String getClipText() {
		ClipboardManager clip = (ClipboardManager) PlatformGoogleYD.getGameActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = clip.getText();
		// 剪切板为空时返回空字符串
		return text == null ? "" : text.toString();
	}
	
	// 设置剪切板中的内容
	public static void setClipText(final String content) {
		// The write is posted to the UI thread, so it happens after this method returns, and any
		// exception there is printed rather than reaching the caller.
		PlatformGoogleYD.getGameActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					ClipboardManager clip = (ClipboardManager) PlatformGoogleYD.getGameActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
