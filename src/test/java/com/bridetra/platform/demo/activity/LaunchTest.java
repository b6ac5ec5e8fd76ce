/*
 * Checks what the game's activity does at launch, depending on free memory. With enough, it is
 * expected to initialise DkPlatform with the demo app's id, key, category and landscape
 * orientation, register a logout listener and start MyService; with none, it shows a warning
 * dialog instead, and either button finishes the activity. Each launch goes through GameLaunch,
 * which clears the SDK singleton, so DkPlatform.getInstance() reads only this launch's state.
 */
package com.bridetra.platform.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.demo.utils.Constant;
import com.zalrilin.notice.MyService;
import com.zalrilin.notice.MyUnityPluginHelper;
import com.zalrilin.sc3.dk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void enoughMemoryInitialisesSdkAndStartsNoticeService() {
		UserLoginActivity game = GameLaunch.launch();

		DkPlatform sdk = DkPlatform.getInstance();
		assertEquals(Constant.appId_DkDemo, sdk.settings.appId);
		assertEquals(Constant.appKey_DkDemo, sdk.settings.appKey);
		assertEquals(DkPlatformSettings.GameCategory.ONLINE_Game, sdk.settings.gameCategory);
		assertEquals(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE, sdk.screenOrientation);
		assertNotNull(sdk.logoutListener);
		assertEquals(MyService.class.getName(),
				shadowOf(game).getNextStartedService().getComponent().getClassName());
		assertFalse(game.isFinishing());
	}

	@Test
	public void lowFreeMemoryWarnsAndEitherButtonFinishes() {
		// Zero free memory takes the warning path.
		UserLoginActivity game = GameLaunch.launch(0).get();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.sc3_memory_unless_msg), shadowOf(warning).getMessage());
		// Null settings show that init never ran on this fresh DkPlatform instance.
		assertNull(DkPlatform.getInstance().settings);
		assertNull(shadowOf(game).getNextStartedService());

		click(warning, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
		assertTrue(game.isFinishing());

		// A second launch resets the SDK singleton, and the latest dialog is now this launch's
		// warning.
		game = GameLaunch.launch(0).get();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(game.isFinishing());
	}

	@Test
	public void exitDialogButtonFinishes() {
		UserLoginActivity game = GameLaunch.launch();
		// The exit dialog is raised directly; its message is the memory-total text.
		MyUnityPluginHelper.ShowExitAlertMsg(game);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.sc3_memory_total_msg), shadowOf(exit).getMessage());

		click(exit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	/**
	 * Idling after the click runs the work that the button posts, so finishing or starting
	 * Settings is visible before the assertions.
	 */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
