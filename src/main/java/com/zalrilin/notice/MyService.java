/*
 * Schedules and shows the app's local notifications. SendNotification sets an RTC_WAKEUP alarm
 * that broadcasts STATUS, TEXT, ID and TITLE extras to the package's ".notice.receiver" action,
 * and MyReceiver answers it by calling showNotice. showNotice builds the notification with
 * Notification.Builder on API 11 and up, or with the legacy constructor below that;
 * CancelNotification broadcasts a cancel and drops the pending alarm. The service stores itself in
 * the static instance in onCreate, so getInstance returns null until the service exists, and
 * callers check for that. The other static helpers scale icons to 72x72 and check connectivity,
 * prompting the user when it fails.
 */
package com.zalrilin.notice;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import com.bridetra.platform.demo.activity.UserLoginActivity;
import com.zalrilin.sc3.dk.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class MyService extends Service {
	/**
	 * These are the STATUS values that MyReceiver compares against; it ignores any other value.
	 */
	public static final String SEND_NOTICE = "1";
	public static final String CANCEL_NOTICE = "-1";
	public static int sendId = 0;
	/**
	 * Broadcast action; it keeps this default until SendNotification rewrites it, and
	 * CancelNotification uses whichever value is current.
	 */
	public static String action = "com.zalrilin.sc3.notice.receiver";
	static String TAG = "MyService";
	static MyService instance = null;
	public static int icon = R.drawable.app_icon;
	AlarmManager aManager;
	float TimeSpan;

	public static int REQUEST_CHANGE_NET = 10010;

	public Class openClass;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "MyService onCreate");
		instance = this;
	}

	public void SendNotification(int timeSpan, String noticeText,
			String titleText, int noticeId, String other) {
		// other is only logged; it plays no part in the alarm.
		Log.i("MyService.SendNotification", "timeSpan=" + timeSpan
				+ " noticeText=" + noticeText + " titleText=" + titleText
				+ " noticeId=" + noticeId + " other=" + other);
		
		Log.i(TAG, "sendNotification " + titleText);
		// The action is derived from the running package name, so package p gives
		// p.notice.receiver.
		action = getApplication().getPackageName() + ".notice.receiver";

		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("STATUS", SEND_NOTICE);
		intent.putExtra("TEXT", noticeText);
		intent.putExtra("ID", noticeId);
		intent.putExtra("TITLE", titleText);
		// noticeId is the request code, so each notice has its own alarm, which CancelNotification
		// finds again; a new send with the same ID replaces that alarm and its extras.
		PendingIntent sender = PendingIntent.getBroadcast(this, noticeId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 在 timeSpan 秒后触发广播
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// With timeSpan 60 the alarm fires one minute from now; 0 or a negative value gives a time
		// already past, which AlarmManager delivers at once.
		calendar.add(Calendar.SECOND, timeSpan);
		AlarmManager alarm = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	public void CancelNotification(String noticeId) {
		Intent it = new Intent();
		it.setAction(action);
		it.putExtra("STATUS", CANCEL_NOTICE);
		// 接收方按 int 读取 ID
		int id = 1000;
		try {
			id = Integer.parseInt(noticeId);
			it.putExtra("ID", id);
		} catch (NumberFormatException e) {
			// A non-numeric ID is stored as a String, which the receiver's getIntExtra can't read
			// as an int, so it falls back to 1000; the alarm below is then cancelled under request
			// code 1000 as well.
			it.putExtra("ID", noticeId);
		}
		sendBroadcast(it);
		// Also drops the alarm of a notice not shown yet, with the action SendNotification set.
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// PendingIntents match on action and request code, not on extras, so this finds the one
		// SendNotification registered under the same noticeId.
		alarm.cancel(PendingIntent.getBroadcast(this, id, new Intent(
				getApplication().getPackageName() + ".notice.receiver"), 0));
	}

	public static MyService getInstance() {
		return instance;
	}

	public static void showNotice(Context context, String titleTr,
			String noticeText, int noticeId, long when) {
		// HONEYCOMB is API 11, the level that introduced Notification.Builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ShowApiUp11Notice(context, titleTr, noticeText, noticeId, when);
		} else {
			ShowApiDown11Notice(context, titleTr, noticeText, noticeId, when);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void ShowApiUp11Notice(Context context, String titleTr,
			String noticeText, int noticeId, long when) {
		NotificationManager NM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent it = new Intent(context, UserLoginActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and no flags, every notice shares one PendingIntent, which opens
		// UserLoginActivity in a new task.
		PendingIntent pi = PendingIntent.getActivity(context, 0, it, 0);

		Notification.Builder builder = new Notification.Builder(context);
		// getNoticeIcon already yields 72x72, so the extra scaleBitmap keeps that size.
		builder.setContentIntent(pi).setSmallIcon(icon)
				.setLargeIcon(scaleBitmap(getNoticeIcon(context)))
				.setContentTitle(titleTr).setContentText(noticeText);

		Notification notification = builder.getNotification();

		// The custom ticker shows the scaled icon and the title only; the body text goes into the
		// standard content text.
		notification.tickerView = new RemoteViews(context.getPackageName(),
				R.layout.sc3_ticker_layout);
		notification.tickerView.setImageViewBitmap(R.id.sc3_ticker_image,
				getNoticeIcon(context));
		notification.tickerView.setTextViewText(R.id.sc3_ticker_title,
				titleTr);

		builder.setTicker(titleTr, notification.tickerView);
		NM.notify(noticeId, notification);
	}

	public static void ShowApiDown11Notice(Context context, String titleTr,
			String noticeText, int noticeId, long when) {
		NotificationManager NM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent it = new Intent(context, UserLoginActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, it, 0);

		// Below API 11 the ticker text is the body noticeText and the time is the given when; the
		// expanded view is the custom sc3_notice_layout, filled with icon, title and text.
		Notification myNotification = new Notification(icon, noticeText, when);
		myNotification.tickerView = new RemoteViews(context.getPackageName(),
				R.layout.sc3_ticker_layout);
		myNotification.tickerView.setImageViewBitmap(R.id.sc3_ticker_image,
				getNoticeIcon(context));
		myNotification.tickerView.setTextViewText(R.id.sc3_ticker_title,
				titleTr);
		myNotification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.sc3_notice_layout);
		myNotification.contentView.setImageViewBitmap(R.id.sc3_notice_image,
				getNoticeIcon(context));
		myNotification.contentView.setTextViewText(R.id.sc3_notice_text,
				noticeText);
		myNotification.contentView.setTextViewText(R.id.sc3_notice_title,
				titleTr);
		myNotification.contentIntent = pi;
		NM.notify(noticeId, myNotification);
	}

	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			// Returns null when the asset can't be opened (the exception is only printed) or when
			// decodeStream can't decode it.
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}

	public static Bitmap getNoticeIcon(Context context) {
		// Renders the app_icon resource at its intrinsic size, then scales it to 72x72.
		return scaleBitmap(drawableToBitmap(context.getResources().getDrawable(
				icon)));
	}

	public static Bitmap scaleBitmap(Bitmap bm) {
		Bitmap resizeBmp = null;
		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			// 设置想要的大小
			int newWidth = 72;
			int newHeight = 72;
			// As in MyReceiver.getIconBitmap, each axis scales to 72 px separately, so a 48x48
			// bitmap gets factor 1.5 on both; null input returns null.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
					true);
		}

		return resizeBmp;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) // drawable
																// 转换成bitmap
	{
		Bitmap bitmap = null;

		if (drawable == null) {
			bitmap = null;
		} else {
			// The bitmap keeps an alpha channel unless the drawable is opaque, in which case
			// RGB_565 uses half the memory per pixel.
			bitmap = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}
	
	public static boolean CheckNetworkState(final Context context) 
	{ 
		boolean flag=false;
		ConnectivityManager manager=(ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE); 
		// flag stays false when no network is active or when the active one isn't available.
		if (manager.getActiveNetworkInfo() != null) 
		{ 
		flag = manager.getActiveNetworkInfo().isAvailable(); 
		} 
		
		if (!flag) 
		{
			// The context must be an Activity for the dialog to show; the dialog appears
			// asynchronously, so false is returned before the user chooses.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.stat_sys_warning);
			builder.setTitle(R.string.sc3_notice_net_title);
			builder.setMessage(R.string.sc3_notice_net_msg);
			builder.setPositiveButton(R.string.sc3_notice_net_bt_sure, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens the general system settings screen, not a network-specific page.
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
			        	context.startActivity(intent);
					}
				});
			builder.setNegativeButton(R.string.sc3_notice_net_bt_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();	
				}
			});
	      	builder.create();
	      	builder.show();
		}
		return flag;
	}
}
