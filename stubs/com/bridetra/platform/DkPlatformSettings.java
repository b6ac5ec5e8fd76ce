/*
 * Stand-in for the sign-in and billing SDK's settings, which are not rebuilt here: it keeps what
 * the game sets.
 */
package com.bridetra.platform;

import android.content.pm.ActivityInfo;

public class DkPlatformSettings {
	public static final int SCREEN_ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

	public enum GameCategory {
		ONLINE_Game
	}

	public GameCategory gameCategory;
	public String appId;
	public String appKey;

	public void setGameCategory(GameCategory gameCategory) {
		this.gameCategory = gameCategory;
	}

	public void setmAppid(String appId) {
		this.appId = appId;
	}

	public void setmAppkey(String appKey) {
		this.appKey = appKey;
	}
}
