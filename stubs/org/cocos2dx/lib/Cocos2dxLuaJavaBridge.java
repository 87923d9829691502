package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the cocos2d-x Lua bridge and the Lua VM behind it (the engine is a host, not
 * rebuilt here): it logs under the tag "Lua" what Lua receives.
 */
public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Lua";

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "function " + luaFunctionId + " receives " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "function " + luaFunctionId + " released");
	}

	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i(TAG, "global " + luaFunctionName + " receives " + value);
	}
}
