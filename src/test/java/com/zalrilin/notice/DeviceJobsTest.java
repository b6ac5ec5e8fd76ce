/*
 * Checks the device-side jobs the activity exposes: scheduling, posting and cancelling notices
 * through MyService's alarms, opening an APK, the network check dialog, and isNumeric. Before each
 * test the game is launched and the MyService it started is created by hand, since Robolectric
 * only records a started service. Alarms never fire on their own here: a test sends an alarm's
 * pending intent, then idles the main looper so the broadcast runs and the notice is posted. Alarm
 * and notification state is read through Robolectric's shadows.
 */
package com.zalrilin.notice;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bridetra.platform.demo.activity.GameLaunch;
import com.bridetra.platform.demo.activity.UserLoginActivity;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.sc3.dk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<UserLoginActivity> controller;
	private UserLoginActivity game;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notices;

	/** Launches the game and creates the MyService that it starts, as Android would. */
	@Before
	public void launch() {
		controller = GameLaunch.launch(GameLaunch.ENOUGH_FREE_MEMORY);
		game = controller.get();
		// The service is built from the intent the activity recorded, so it is the one the game
		// asked for.
		MyService service = Robolectric.buildService(MyService.class,
				shadowOf(game).getNextStartedService()).create().get();
		alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
		notices = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Runs everything queued on the main looper, such as broadcasts and the work that dialog
	 * buttons post.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Schedules one notice, then takes the next scheduled alarm and fires it, so after the idle
	 * the notice is posted.
	 */
	private void sendAndFire(int seconds, int id) throws Exception {
		game.CallSendNotice(seconds, "Energy is full", "sc3", id, "");
		alarms.getNextScheduledAlarm().operation.send();
		idle();
	}

	@Test
	public void sentNoticesWithTheSameDelayArePostedWhenTheirAlarmsFire() throws Exception {
		// Taken before scheduling, so the trigger time must fall between before + 3,600,000 ms and
		// now + 3,600,000 ms: the delay in seconds times 1000, added to the wall clock at the
		// call.
		long before = System.currentTimeMillis();
		game.CallSendNotice(3600, "Energy is full", "sc3", 7, "");
		game.CallSendNotice(3600, "Gift is ready", "sc3", 8, "");
		// Same delay but distinct ids give two alarms; neither replaces the other.
		assertEquals(2, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 3600 * 1000L);
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 3600 * 1000L);
		// Nothing is posted until an alarm fires.
		assertNull(notices.getNotification(7));

		for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
			each.operation.send();
		}
		idle();
		Notification notice = notices.getNotification(7);
		assertEquals("sc3", notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Energy is full", notice.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.app_icon, notice.getSmallIcon().getResId());
		assertEquals(R.layout.sc3_ticker_layout, notice.tickerView.getLayoutId());
		assertEquals("Gift is ready",
				notices.getNotification(8).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void noticeBeforeTheServiceExistsIsDropped() {
		// Clearing the static instance makes it look as if the service was never created; the test
		// expects no alarm to be scheduled.
		MyService.instance = null;
		game.CallSendNotice(3600, "Energy is full", "sc3", 7, "");
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void cancelRemovesTheNoticeAndItsPendingAlarmAlsoBeforeAnySendAndNonNumericIdCancels1000()
			throws Exception {
		MyService.action = "com.zalrilin.sc3.notice.receiver";
		// Posts notice 5 directly, with no alarm, to check that a cancel works before any send.
		MyService.showNotice(game, "sc3", "Energy is full", 5, 0);
		game.CallCancelNotice("5");
		idle();
		assertNull(notices.getNotification(5));

		sendAndFire(60, 7);
		sendAndFire(120, 1000);
		game.CallCancelNotice("7");
		idle();
		assertNull(notices.getNotification(7));
		assertNotNull(notices.getNotification(1000));
		// "seven" fails isNumeric, and the test expects id 1000 to be cancelled in that case.
		game.CallCancelNotice("seven");
		idle();
		assertNull(notices.getNotification(1000));

		// The next start cancels a notice that the last one scheduled.
		game.CallSendNotice(3600, "Energy is full", "sc3", 9, "");
		MyService.action = "com.zalrilin.sc3.notice.receiver";
		game.CallCancelNotice("9");
		// sendAndFire already took the earlier alarms, so null here means the cancel removed
		// notice 9's pending alarm.
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void installOpensAnExistingApkAndToastsAMissingOne() throws Exception {
		// A real, empty file, so the existence check passes.
		File apk = folder.newFile("game.apk");
		game.CallInstallApp(apk.getPath());
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + apk.getPath(), view.getDataString());
		assertEquals("application/vnd.android.package-archive", view.getType());

		// gone.apk is never created, so this is the missing-file case.
		game.CallInstallApp(new File(folder.getRoot(), "gone.apk").getPath());
		assertEquals("Missing File!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void checkConnectShowsNothingWhenConnected() {
		// Robolectric reports a connected network by default, so no dialog and no message.
		game.CallCheckConnect();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void offlineCheckAndResumeShowNetworkDialogAndTellUnity() {
		GameLaunch.goOffline();
		game.CallCheckConnect();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.sc3_notice_net_msg), shadowOf(dialog).getMessage());
		assertEquals(singletonList("Login.OnLoginThirdPlatformError(网络连接不通)"), UnityPlayer.messages);
		// The positive button opens Settings and dismisses the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());

		// Resuming is expected to run the check again: the dialog shows anew and a second offline
		// message reaches Unity.
		controller.pause().resume();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(2, UnityPlayer.messages.size());
		// The negative button only dismisses; nothing is started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void isNumericAcceptsDigitsOnly() {
		assertTrue(game.isNumeric("2024"));
		assertFalse(game.isNumeric("20a4"));
	}
}
