package com.dalmeno.google.dwzt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.game.platform.AppUtils;
import com.game.platform.PlatformConfig;
import com.game.platform.PlatformGoogleYD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the game's activity and makes the calls the game's Lua scripts make, doing
 * the engine's part and no more. Run with {@code mvn -q test -Dtest=LuaCallsExample}; it prints
 * the log and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaCallsExample {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();

		PlatformGoogleYD.login(1);
		PlatformGoogleYD.pay(2, "order-1", PlatformConfig.sku1, 6);
		PlatformGoogleYD.submitLoginInfo("levelUp", "role-1", "Hero", "s1", "Server 1", 2, "0");
		AppUtils.setClipText("invite code 12345");
		System.out.println("clipboard: " + AppUtils.getClipText());
		PlatformGoogleYD.changeAccountTip();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PlatformGoogleYD.exitGame(3);
		shadowOf(Looper.getMainLooper()).idle();

		game.pause().stop().destroy();
	}
}
