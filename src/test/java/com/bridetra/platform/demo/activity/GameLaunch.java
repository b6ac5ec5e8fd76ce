package com.bridetra.platform.demo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bridetra.platform.DkPlatform;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.notice.MyUnityPluginHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Launches the game as the device would. Robolectric keeps static fields from test to test, so each
 * launch starts from a new process's state: no Unity messages, no SDK state, no helper context.
 */
public final class GameLaunch {
	public static final long ENOUGH_FREE_MEMORY = 1024L * 1024 * 1024;

	public static ActivityController<UserLoginActivity> launch(long freeMemory) {
		UnityPlayer.messages.clear();
		MyUnityPluginHelper.context = null;
		setSdkField(null, "instance", null);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = freeMemory;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		return Robolectric.buildActivity(UserLoginActivity.class).setup();
	}

	public static UserLoginActivity launch() {
		return launch(ENOUGH_FREE_MEMORY).get();
	}

	public static void goOffline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Sets a private field of the stand-in SDK, as only the tests may. */
	public static void setSdkField(DkPlatform sdk, String name, Object value) {
		try {
			Field field = DkPlatform.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(sdk, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
