/*
 * Runs the game's activity under Robolectric from launch through login, a payment, a scheduled
 * notice, its cancel and logout, then prints the notice that was posted and every message Unity
 * received. Free memory is set before the activity is built, and MyService is built by hand from
 * the intent the activity started, so that scheduling a notice has an alarm manager behind it. The
 * main looper is idled after firing the alarm and after cancelling, so the queued work runs before
 * the notification manager is read.
 */
package com.bridetra.platform.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.bridetra.platform.demo.activity.UserLoginActivity;
import com.unity3d.player.UnityPlayer;
import com.zalrilin.notice.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: does the device's and Unity's part around the game's activity and prints
 * what Unity receives and the notice that is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1024L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		UserLoginActivity game = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		MyService service = Robolectric.buildService(MyService.class,
				shadowOf(game).getNextStartedService()).create().get();

		game.CallLogin();
		// DkPlatform answers every payment unpaid, so this order ends in a pay error message to
		// Unity.
		game.CallPay("{\"orderId\":\"A-1\",\"money\":600,\"subject\":\"60 gems\",\"desc\":\"gem pack\"}");

		// Notice 7, due in 3600 seconds; its alarm is fired by hand at once rather than waited
		// for.
		game.CallSendNotice(3600, "Your energy is full", "sc3", 7, "");
		AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		// Sending the pending intent only queues the broadcast; the idle on the next line runs it
		// so notice 7 is posted before it is read.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notices).getNotification(7);
		System.out.println("notice 7 posted: " + posted.extras.getString(Notification.EXTRA_TITLE)
				+ " / " + posted.extras.getString(Notification.EXTRA_TEXT));

		game.CallCancelNotice("7");
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("notices after cancel: " + shadowOf(notices).size());

		game.CallLogout();
		// The list has grown in call order over the whole run: login, payment, then logout.
		for (String message : UnityPlayer.messages) {
			System.out.println("Unity got " + message);
		}
	}
}
