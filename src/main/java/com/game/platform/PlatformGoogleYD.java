/*
 * Bridges a Cocos2d-x Lua game to Google Play in-app billing and AppsFlyer analytics through
 * static state only. initPlatform stores the Activity, starts analytics and billing setup, and
 * once setup succeeds queries the inventory so one leftover purchase gets consumed. Lua calls
 * login, switchAccount, logout or pay to store a callback id in _luaFunc; pay then launches a
 * purchase whose listener answers Lua through recallLua and consumes the bought item. recallLua
 * runs on the GL thread and releases the id after calling it, so each stored id is meant for one
 * reply. onDestroy disposes the helper and nulls it, and every listener checks for null before
 * using it.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PlatformGoogleYD {
	public static final String TAG = "JNI_GameSdk";
	// google 支付帮助对象
	public static IabHelper mHelper;

	// gameActivity，在onCreat方法里，保存游戏Activity
	private static Activity _gameActivity = null;
	// 游戏登录回调函数
	private static int _luaFunc = 0;
	/**
	 * Product id of the purchase in progress, set by pay; the purchase listener consumes, and the
	 * consume listener logs success, only when the returned sku equals this value.
	 */
	private static String sku = "";
	/**
	 * Amount from the most recent pay call, reported as revenue in JPY; it is not read back from
	 * the purchase itself.
	 */
	private static int buyMoney = 0;

	/**
	 * Request code passed to launchPurchaseFlow to tag the purchase result.
	 */
	private static final int RC_REQUEST = 10001; // 购买请求码

	// 查询完成 回调监听器
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after the inventory query started by setup; success and failure are checked
		// separately, and a null mHelper means onDestroy already ran, so nothing is consumed.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper != null) {
				if (result.isSuccess()) {
					Log.e(TAG, "-------------------查询成功");
					Log.e(TAG, "-------------------查询需要消耗的商品之后执行消耗操作");
					consume(inventory);
				}
				if (result.isFailure()) {
					Log.e(TAG, "-------------------查询失败");
				}
			}
		}
	};

	// 支付结果回调监听器
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// On success Lua gets one string joined by '|': success, original JSON, signature,
		// developer payload (the orderId given to pay) and sku, e.g.
		// success|{...}|sig|order42|com.dalmeno.google.dwzt.6. A disposed helper and a failed
		// result both send faild|支付失败.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.e(TAG, "-----购买回调:");
			Log.e(TAG, "-----购买回调:");
			if (mHelper == null) {
				Log.e(TAG, "-------------------购买失败：mIabhelp == null");
				recallLua("faild|支付失败");
			} else if (result.isSuccess()) {
				Log.e(TAG, "-------------------购买成功");
				String mOriginalJson = purchase.getOriginalJson();
				String mSignature = purchase.getSignature();
				String mDeveloperPayload = purchase.getDeveloperPayload();
				String mSku = purchase.getSku();
				recallLua("success|" + mOriginalJson + "|" + mSignature + "|" + mDeveloperPayload + "|" + mSku);

				// 统计支付 begin
				Map<String, Object> eventValue = new HashMap<String, Object>();
				// buyMoney comes from the last pay call; the order id from the purchase serves as
				// the receipt id.
				eventValue.put(AFInAppEventParameterName.REVENUE, buyMoney);
				eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
				eventValue.put(AFInAppEventParameterName.CONTENT_ID, purchase.getOrderId()); // *Receipt ID
				eventValue.put(AFInAppEventParameterName.CURRENCY, "JPY");
				AppsFlyerLib.getInstance().trackEvent(_gameActivity, AFInAppEventType.PURCHASE, eventValue);
				// 统计支付 end

				if (purchase.getSku().equals(sku + "")) {
					// Consuming lets the same product be bought again; a purchase of another sku
					// is left owned here and is only consumed by a later inventory scan.
					Log.e(TAG, "-------------------支付成功之后如果需要重复购买的话，需要进行消耗商品");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			} else {
				Log.e(TAG, "-------------------购买失败");
				// 收费失败处理
				recallLua("faild|支付失败");
			}
		}
	};

	// 商品消耗回调监听器
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs and never answers Lua; when sku is still empty, as for items consumed by the
		// startup scan before any pay, a successful consume logs nothing.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.e(TAG, "-----消耗回调:");
			if (mHelper == null) {
				Log.e(TAG, "-------------------消耗失败：mIabhelp == null");
			} else if (result.isSuccess()) {
				if (purchase.getSku().equals(sku + "")) {
					Log.e(TAG, "-------------------消耗成功:" + purchase.getOriginalJson());
				}
			} else {
				Log.e(TAG, "-------------------消耗失败");
			}
		}
	};

	/**
	 * 设置回调游戏的lua函数ID 通过调用cocos2dx提供的lua与Android的接口，可以回调到cocos2dx中的lua中
	 */
	public static void setLuaFunc(int luaFunc) {
		Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
		// Overwrites the single stored id, so only the most recent login, switchAccount, logout or
		// pay registration is answered by recallLua.
		PlatformGoogleYD._luaFunc = luaFunc;
	}

	/**
	 * 调用lua的函数
	 */
	public static void recallLua(final String data) {
		// Copies _luaFunc when recallLua is called, so a callback registered afterwards does not
		// redirect a reply that is already queued.
		class LuaRunnable implements Runnable {
			public int luaFunc;
			public String data;

			public LuaRunnable(int luaFunc, String data) {
				this.luaFunc = luaFunc;
				this.data = data;
			}

			public void run() {
				try {
					Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc + ";data=" + data);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, data);
					// The id is released right after its one call; _luaFunc still holds the number
					// afterwards.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		// queueEvent runs the call on the Cocos2d-x GL thread rather than the billing callback's
		// thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new LuaRunnable(_luaFunc, data));
	}

	/**
	 * 调用lua的全局函数
	 */
	public static void javaCallLuaFunc(final String luaFunctionName, final String value) {
		// Calls a Lua global by name on the GL thread; unlike recallLua nothing is released, so
		// the same name can be called repeatedly.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName=" + luaFunctionName + ";value=" + value);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 切换游戏账号提示
	 */
	public static void changeAccountTip() {
		// Builds and shows the dialog directly, so the caller must already be on the UI thread; it
		// cannot be cancelled, so the only way out is the button, which calls the Lua global
		// floatSwitchAccount with an empty value.
		AlertDialog.Builder ab = new AlertDialog.Builder(_gameActivity);
		ab.setMessage("请重新登录游戏！");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				javaCallLuaFunc("floatSwitchAccount", "");
			}
		});

		ab.setCancelable(false);
		ab.show();
	}

	/**
	 * 关闭游戏，并且销毁游戏主Activity
	 */
	public static void destroyGame() {
		// finish() is requested first, then System.exit(0) ends the whole process.
		_gameActivity.finish();
		System.exit(0);
	}

	/**
	 * 获取游戏主Activity
	 */
	public static Activity getGameActivity() {
		return _gameActivity;
	}

	// 消耗已购买但未消耗的商品，每次只消耗一件
	public static void consume(Inventory inventory) {
		// Checks sku1 to sku8 in that order and consumes only the first owned one; owning sku2 and
		// sku5, for example, consumes sku2 and leaves sku5 for the next query.
		if (inventory.hasPurchase(PlatformConfig.sku1)) // 有此商品
		{
			Log.e(TAG, "-------------------premiumPurchase1:");
			mHelper.consumeAsync(inventory.getPurchase(PlatformConfig.sku1 + ""), mConsumeFinishedListener);
		} else if (inventory.hasPurchase(PlatformConfig.sku2)) // 有此商品
		{
			Log.e(TAG, "-------------------premiumPurchase2:");
			mHelper.consumeAsync(inventory.getPurchase(PlatformConfig.sku2 + ""), mConsumeFinishedListener);
		} else if (inventory.hasPurchase(PlatformConfig.sku3)) // 有此商品
		{
			Log.e(TAG, "-------------------premiumPurchase3:");
			mHelper.consumeAsync(inventory.getPurchase(PlatformConfig.sku3 + ""), mConsumeFinishedListener);
		} else if (inventory.hasPurchase(PlatformConfig.sku4)) // 有此商品
		{
			Log.e(TAG, "-------------------premiumPurchase4:");
			mHelper.consumeAsync(inventory.getPurchase(PlatformConfig.sku4 + ""), mConsumeFinishedListener);
		} else if (inventory.hasPurchase(PlatformConfig.sku5)) // 有此商品
		{
			Log.e(TAG, "-------------------premiumPurchase5:");
			mHelper.consumeAsync(inventory.getPurchase(PlatformConfig.sku5 + ""), mConsumeFinishedListener);
		} else if (inventory.hasPurchase(PlatformConfig.sku6)) // 有此商品
		{
			Log.e(TAG, "-------------------premiumPurchase6:");
			mHelper.consumeAsync(inventory.getPurchase(PlatformConfig.sku6 + ""), mConsumeFinishedListener);
		} else if (inventory.hasPurchase(PlatformConfig.sku7)){
			Log.e(TAG, "-------------------premiumPurchase7:");
			mHelper.consumeAsync(inventory.getPurchase(PlatformConfig.sku7 + ""), mConsumeFinishedListener);
		} else if (inventory.hasPurchase(PlatformConfig.sku8)) {
			Log.e(TAG, "-------------------premiumPurchase8:");
			mHelper.consumeAsync(inventory.getPurchase(PlatformConfig.sku8 + ""), mConsumeFinishedListener);
		}
	}

	/***********************************************************************************************************
	 * 1：initPlatform 平台初始化，这个方法在游戏启动后会被调用
	 * 
	 */
	public static void initPlatform(Activity gameActivity) {
		// Stored first because analytics init, billing setup and every later UI-thread post use
		// _gameActivity.
		_gameActivity = gameActivity;
		try {
			// All four attribution callbacks are empty, so conversion and attribution data are
			// ignored.
			AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

				@Override
				public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				}

				@Override
				public void onInstallConversionFailure(String errorMessage) {
				}

				@Override
				public void onAppOpenAttribution(Map<String, String> attributionData) {
				}

				@Override
				public void onAttributionFailure(String errorMessage) {
				}

			};
			// 初始换统计服务
			AppsFlyerLib.getInstance().init(PlatformConfig.appsflyer_key, conversionDataListener, _gameActivity);
			AppsFlyerLib.getInstance().startTracking(_gameActivity.getApplication());

			// googel支付
			mHelper = new IabHelper(_gameActivity, PlatformConfig.appkey);// 第二个参数appkey
			mHelper.enableDebugLogging(true);
			// Setup completes asynchronously; the inventory query is started only from this
			// callback, after setup succeeds.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.e(TAG, "-------------------初始化失败");
					} else {
						Log.e(TAG, "-------------------初始化成功");
						// Have we been disposed of in the meantime? If so,
						// quit.
						if (mHelper != null) {
							// Guards against onDestroy having nulled mHelper while setup was still
							// running.
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				}
			});

		} catch (Exception e) {
			// Any failure here is only logged; the game keeps running without analytics or
			// billing.
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}

	}

	/***********************************************************************************************************
	 * 2：setCurrentActivity 设置平台脚本调用上下文Activity
	 * 
	 */
	public static void setCurrentActivity(Activity gameActivity) {
		Log.e(TAG, "setCurrentActivity calling...");
		// Replaces the Activity used for dialogs, UI-thread posts, analytics and the purchase
		// flow; the IabHelper built in initPlatform is not rebuilt here.
		_gameActivity = gameActivity;
	}

	/***********************************************************************************************************
	 * 3.1：login 平台登录，只记录回调函数
	 * 
	 */
	public static void login(final int luaFunc) {
		Log.e(TAG, "login calling...");
		// No sign-in happens and nothing is sent back to Lua; the id is only stored, on the UI
		// thread.
		PlatformGoogleYD._gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "login run calling...");
					PlatformGoogleYD.setLuaFunc(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/***********************************************************************************************************
	 * 3.2 : switchAccount 切换平台账号，只记录回调函数
	 * 
	 */
	public static void switchAccount(final int luaFunc) {
		Log.e(TAG, "switchAccount calling...");
		// Like login, it only stores the id on the UI thread.
		PlatformGoogleYD._gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "switchAccount run calling...");

					PlatformGoogleYD.setLuaFunc(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/***********************************************************************************************************
	 * 3.3：logout 退出登录
	 * 
	 */
	public static void logout(final int luaFunc) {
		Log.e(TAG, "logout calling...luaFunc=" + luaFunc);
		// Like login, it only stores the id on the UI thread; no session is ended here.
		PlatformGoogleYD._gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "logout run calling...");

					PlatformGoogleYD.setLuaFunc(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/***********************************************************************************************************
	 * 4：pay 平台支付
	 * 
	 */
	public static void pay(final int luaFunc, final String orderId, String productId, final int money) {
		Log.e(TAG, "pay calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		// sku is set on the caller's thread before posting, while luaFunc and buyMoney are set in
		// the runnable; a second pay before the first runnable runs changes the sku the first one
		// launches.
		sku = productId;
		PlatformGoogleYD._gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "pay run calling...");

					PlatformGoogleYD.setLuaFunc(luaFunc);
					// The flow then launches for an "inapp" product, with orderId as the developer
					// payload that comes back in the success string; an exception here is only
					// logged and Lua gets no reply.
					buyMoney = money;

					// "inapp" 为普通商品
					mHelper.launchPurchaseFlow(_gameActivity, sku, "inapp", RC_REQUEST,
							mPurchaseFinishedListener, orderId);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/***********************************************************************************************************
	 * 6：exitGame 退出游戏
	 * 
	 */
	public static void exitGame(final int luaFunc) {
		Log.e(TAG, "exit calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		// Only logs on the UI thread; luaFunc is not stored and the game is not closed, which
		// destroyGame does.
		PlatformGoogleYD._gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "exitGame run calling...");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/***********************************************************************************************************
	 * 7：submitLoginInfo 提交玩家角色等信息给统计平台
	 * 
	 */
	public static void submitLoginInfo(final String action, final String roleId, String roleName, String serverId,
			String serverName, final int lv, String vip) {
		// Sends roleId and lv to analytics under the action name for levelUp, createRole and
		// loginSuccess; chargeSuccess and any other action send nothing, and a null action throws
		// inside the try and is only logged.
		PlatformGoogleYD._gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {

					Map<String, Object> eventValue = new HashMap<String, Object>();

					eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, roleId);
					eventValue.put(AFInAppEventParameterName.LEVEL, lv);

					if (action.equals("levelUp")) {
						AppsFlyerLib.getInstance().trackEvent(_gameActivity, "levelUp", eventValue);
					} else if (action.equals("createRole")) {
						AppsFlyerLib.getInstance().trackEvent(_gameActivity, "createRole", eventValue);
					} else if (action.equals("loginSuccess")) {
						AppsFlyerLib.getInstance().trackEvent(_gameActivity, "loginSuccess", eventValue);
					} else if (action.equals("chargeSuccess")) {

					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/******************************************************************************************************************/
	/***********************************************************************************************************
	 * 以下是需要在CocosActivity中的相应生命周期方法中，调用PlatformGoogleYD的同名方法 1：onResume
	 * 
	 */
	public static void onResume() {

	}

	/***********************************************************************************************************
	 * 2：onPause
	 * 
	 */
	public static void onPause() {

	}

	/***********************************************************************************************************
	 * 3：onDestroy
	 * 
	 */
	public static void onDestroy() {
		// Dispose errors are printed and ignored; mHelper is nulled either way, after which a late
		// purchase result reports faild to Lua and a late consume result is only logged.
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHelper = null;
	}
}
