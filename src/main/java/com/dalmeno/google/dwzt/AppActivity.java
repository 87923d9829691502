/*
 * Runs the game on the cocos2d-x activity and passes its create, resume, pause and destroy events
 * to the static PlatformGoogleYD bridge.
 */
package com.dalmeno.google.dwzt;

import android.os.Bundle;

import com.game.platform.PlatformGoogleYD;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: starts the platform bridge and hands it the lifecycle calls.
 */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, by which point the engine activity has set its GL view as
		// content.
		PlatformGoogleYD.initPlatform(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformGoogleYD.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlatformGoogleYD.onPause();
	}

	@Override
	protected void onDestroy() {
		PlatformGoogleYD.onDestroy();
		super.onDestroy();
	}
}
