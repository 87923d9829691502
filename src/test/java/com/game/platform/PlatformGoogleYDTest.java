package com.game.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.dalmeno.google.dwzt.AppActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformGoogleYDTest {
	/**
	 * Set by start, and nulled by a test that destroys the activity itself, so reset never
	 * destroys it twice.
	 */
	private ActivityController<AppActivity> game;

	private AppActivity start() {
		game = Robolectric.buildActivity(AppActivity.class).setup();
		return game.get();
	}

	/** What Lua has received so far, once the queued GL events have run. */
	private static List<String> lua() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> received = new ArrayList<String>();
		// The log covers the whole test, so the list is cumulative: after two pays, the second
		// result is at index 2.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			received.add(item.msg);
		}
		return received;
	}

	/** AppsFlyer's own record of the latest event, written on its thread a moment after the call. */
	private static String appsFlyerEvent(String name) throws InterruptedException {
		SharedPreferences prefs = PlatformGoogleYD.getGameActivity().getSharedPreferences("appsflyer-data", 0);
		// Polls up to 50 times, 100 ms apart, because AppsFlyer writes on its own thread; the
		// assert below fails if the name never appears.
		for (int i = 0; i < 50 && !name.equals(prefs.getString("prev_event_name", null)); i++) {
			Thread.sleep(100);
		}
		assertEquals(name, prefs.getString("prev_event_name", null));
		return prefs.getString("prev_event_value", null);
	}

	@After
	public void reset() {
		if (game != null) {
			game.pause().stop().destroy();
		}
		IabHelper.paying = false;
		IabHelper.owned.clear();
		PlatformGoogleYD.setLuaFunc(0);
		PlatformGoogleYD.setCurrentActivity(null);
	}

	/**
	 * Uses a fresh helper because the owned map is static and shared with the platform's helper;
	 * paying stays on afterwards.
	 */
	private static void own(String... skus) {
		IabHelper.paying = true;
		for (String sku : skus) {
			new IabHelper(null, PlatformConfig.appkey).launchPurchaseFlow(null, sku, "inapp", 1, (r, p) -> {}, "");
		}
	}

	@Test
	public void startConsumesAPurchaseOwnedFromBefore() {
		own(PlatformConfig.sku1);
		AppActivity activity = start();
		assertSame(activity, PlatformGoogleYD.getGameActivity());
		assertNotNull(PlatformGoogleYD.mHelper);
		assertTrue(IabHelper.owned.isEmpty());
	}

	@Test
	public void startConsumesOnlyTheFirstOwnedSkuInConfigOrder() {
		// Inserted as sku8 then sku3, yet sku3 is consumed first: each start consumes one sku, in
		// config order rather than map order.
		own(PlatformConfig.sku8, PlatformConfig.sku3);
		start();
		assertEquals(Collections.singleton(PlatformConfig.sku8), IabHelper.owned.keySet());
		game.pause().stop().destroy();
		start();
		assertTrue(IabHelper.owned.isEmpty());
	}

	@Test
	public void loginSwitchAccountAndLogoutStoreTheCallbackTheNextResultReaches() {
		start();
		PlatformGoogleYD.login(7);
		// recallLua sends to the id stored by the last login, switchAccount or logout, then
		// releases that id.
		PlatformGoogleYD.recallLua("in");
		PlatformGoogleYD.switchAccount(8);
		PlatformGoogleYD.recallLua("switched");
		PlatformGoogleYD.logout(9);
		PlatformGoogleYD.recallLua("out");
		assertEquals(Arrays.asList("function 7 receives in", "function 7 released", "function 8 receives switched",
				"function 8 released", "function 9 receives out", "function 9 released"), lua());
	}

	@Test
	public void aQueuedResultKeepsItsCallbackId() {
		start();
		PlatformGoogleYD.setLuaFunc(1);
		PlatformGoogleYD.recallLua("first");
		// Changing the id before the looper idles doesn't redirect the result, because the id is
		// fixed when the result is queued.
		PlatformGoogleYD.setLuaFunc(2);
		assertEquals(Arrays.asList("function 1 receives first", "function 1 released"), lua());
	}

	@Test
	public void payUnpaidFails() {
		start();
		PlatformGoogleYD.pay(2, "order-1", PlatformConfig.sku1, 6);
		// With paying off, the stub refuses the purchase and Lua gets the failure string.
		assertEquals(Arrays.asList("function 2 receives faild|支付失败", "function 2 released"), lua());
	}

	@Test
	public void payPaidReportsTracksAndConsumes() throws Exception {
		start();
		IabHelper.paying = true;
		PlatformGoogleYD.pay(2, "order-1", PlatformConfig.sku2, 28);
		// A success reads status|purchase JSON|empty|order id|sku; the -1 limit keeps the empty
		// field.
		String[] result = lua().get(0).substring("function 2 receives ".length()).split("\\|", -1);
		JSONObject json = new JSONObject(result[1]);
		assertEquals(Arrays.asList("success", "", "order-1", PlatformConfig.sku2),
				Arrays.asList(result[0], result[2], result[3], result[4]));
		assertEquals(PlatformConfig.sku2, json.getString("productId"));
		// The tracked revenue is 28, the amount passed to pay, and the content id is the Play
		// order id.
		JSONObject event = new JSONObject(appsFlyerEvent("af_purchase"));
		assertEquals(28, event.getInt("af_revenue"));
		assertEquals(json.getString("orderId"), event.getString("af_content_id"));
		// The purchase was consumed, so the stub sells the same sku again below.
		assertTrue(IabHelper.owned.isEmpty());

		PlatformGoogleYD.pay(3, "order-2", PlatformConfig.sku2, 28);
		assertTrue(lua().get(2).startsWith("function 3 receives success|"));
	}

	@Test
	public void submitLoginInfoTracksRoleEvents() throws Exception {
		start();
		for (String action : new String[] { "levelUp", "createRole", "loginSuccess" }) {
			// Each of these actions is tracked as an event named after it, with the role id and
			// level 12.
			PlatformGoogleYD.submitLoginInfo(action, "role-1", "Hero", "s1", "Server 1", 12, "0");
			JSONObject event = new JSONObject(appsFlyerEvent(action));
			assertEquals("role-1", event.getString("af_customer_user_id"));
			assertEquals(12, event.getInt("af_level"));
		}
	}

	@Test
	public void submitLoginInfoSendsNothingForOtherActions() throws Exception {
		start();
		for (String action : new String[] { "chargeSuccess", "unknown", null }) {
			PlatformGoogleYD.submitLoginInfo(action, "role-1", "Hero", "s1", "Server 1", 12, "0");
		}
		// There is no event to poll for, so a fixed wait gives AppsFlyer's thread time before
		// checking that nothing was written.
		Thread.sleep(1000);
		assertNull(PlatformGoogleYD.getGameActivity().getSharedPreferences("appsflyer-data", 0)
				.getString("prev_event_name", null));
	}

	@Test
	public void changeAccountTipCannotBeCancelledAndItsButtonCallsLua() {
		start();
		PlatformGoogleYD.changeAccountTip();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button calls the global Lua function with an empty string.
		assertEquals(Arrays.asList("global floatSwitchAccount receives "), lua());
	}

	@Test
	public void exitGameSendsLuaNothing() {
		start();
		PlatformGoogleYD.exitGame(3);
		assertTrue(lua().isEmpty());
	}

	@Test
	public void destroyGameFinishesTheActivityAndExitsWithZero() {
		AppActivity activity = start();
		final List<Integer> status = new ArrayList<Integer>();
		// Traps System.exit: the code is recorded and the thrown SecurityException keeps the JVM
		// running; the empty checkPermission lets every other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status.add(code);
				throw new SecurityException("exit trapped");
			}
		});
		try {
			assertThrows(SecurityException.class, PlatformGoogleYD::destroyGame);
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
		// destroyGame finished the activity and exited once, with status 0.
		assertEquals(Arrays.asList(0), status);
	}

	@Test
	public void clipboardGivesBackTheTextSetOrEmpty() {
		start();
		// An empty clipboard reads as an empty string, not null.
		assertEquals("", AppUtils.getClipText());
		AppUtils.setClipText("invite 42");
		assertEquals("invite 42", AppUtils.getClipText());
	}

	@Test
	public void setCurrentActivityTakesLaterCalls() {
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformGoogleYD.setCurrentActivity(other);
		AppUtils.setClipText("x");
		assertEquals("x", AppUtils.getClipText());
		PlatformGoogleYD.changeAccountTip();
		// The dialog's context wraps the activity set above, so later calls use it.
		assertSame(other, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	@Test
	public void destroyedActivityDisposesBillingAndALatePurchaseFails() {
		start();
		IabHelper helper = PlatformGoogleYD.mHelper;
		game.pause().stop().destroy();
		game = null;
		// Destroying the activity disposed the helper, so the stub throws before it uses the null
		// listener.
		assertThrows(IllegalStateException.class, () -> helper.queryInventoryAsync(null));
		PlatformGoogleYD.setLuaFunc(4);
		// A late success that carries no purchase still reaches Lua, at id 4, as the failure
		// string.
		PlatformGoogleYD.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(true), null);
		assertEquals(Arrays.asList("function 4 receives faild|支付失败", "function 4 released"), lua());
	}
}
