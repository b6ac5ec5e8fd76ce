/*
 * Receives the alarm broadcasts scheduled by MyService and acts on their STATUS extra. A value of
 * "1" posts a notification through MyService.showNotice using the TITLE, TEXT and ID extras, and
 * "-1" cancels the notification with that ID. NM is cached on the instance by noticeMsg, so
 * cancelMsg only works after noticeMsg has run on the same receiver. The static icon helpers turn
 * the app's launcher icon into a 72x72 bitmap, or fall back to the packaged app_icon resource.
 */
package com.zalrilin.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zalrilin.sc3.dk.R;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {
	public static final String TAG = "MyReceiver ShowNotification";
	public static int icon = R.drawable.app_icon;
	NotificationManager NM;
	Notification myNotification;

	@Override
	public void onReceive(Context context, Intent intent) {
		noticeMsg(context, intent);
	}

	/**
	 * 根据 STATUS 显示或取消通知
	 */
	public void noticeMsg(Context context, Intent intent) {
		Log.i(TAG, "ShowNotification onReceive");
		NM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// A broadcast without STATUS throws at the comparisons below, since cmd is used directly;
		// a missing or non-int ID becomes 1000.
		String cmd = intent.getStringExtra("STATUS");
		int noticeId = intent.getIntExtra("ID", 1000);
		if (cmd.equals(MyService.SEND_NOTICE)) {
			String noticeText = intent.getStringExtra("TEXT");
			String titleTr = intent.getStringExtra("TITLE"); // 拿到主信息
			MyService.showNotice(context, titleTr, noticeText, noticeId,
					System.currentTimeMillis());
		}

		if (cmd.equals(MyService.CANCEL_NOTICE)) {
			NM.cancel(noticeId);
			Log.i(TAG, "ShowNotification cancel notice");
		}
	}

	/**
	 * Relies on NM having been set by an earlier noticeMsg call on this same instance; before that
	 * NM is null.
	 */
	public void cancelMsg(int noticeId, String cmd) {

		if (cmd.equals(MyService.CANCEL_NOTICE)) {
			NM.cancel(noticeId);
			Log.i(TAG, "ShowNotification cancel notice");
		}
	}

	
	public static Bitmap getIconBitmap(Context context) {
		Bitmap tempBitmap;
		Bitmap bm = getAppIconBitmap(context);
		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			// 设置想要的大小
			int newWidth = 72;
			int newHeight = 72;
			// Each axis is scaled to 72 px on its own, so the aspect ratio is not kept: a 144x96
			// icon gets factors 0.5 and 0.75.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			tempBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, true);
		} else {
			// This fallback bitmap is not resized, unlike the branch above.
			tempBitmap = BitmapFactory.decodeResource(context.getResources(),
					icon);
		}

		return tempBitmap;
	}

	/**
	 * 获取应用的Icon的位图
	 */
	public static Bitmap getAppIconBitmap(Context context) {
		Bitmap tempBitmap = null;
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		String myAPKnameString = context.getPackageName();

		// Scans installed packages until one has the caller's own package name, loading each
		// scanned icon on the way; returns null if none matches.
		for (int i = 0; i < packages.size(); i++) {

			PackageInfo packageInfo = packages.get(i);
			String apkname = packageInfo.applicationInfo.packageName;
			Drawable appicon = packageInfo.applicationInfo
					.loadIcon(context.getPackageManager());
			Log.i(TAG, apkname + "  =" + myAPKnameString);
			if (apkname.equals(myAPKnameString)) {
				tempBitmap = drawableToBitmap(appicon);

				break;
			}
		}
		return tempBitmap;
	}

	/**
	 * 获取Bitmap 就是调用drawableToBitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) // drawable
																// 转换成bitmap
	{
		Bitmap bitmap = null;
		if (drawable == null) {
			bitmap = null;
		} else {
			// The bitmap takes the drawable's intrinsic size and keeps alpha unless the drawable
			// reports itself opaque; a drawable with no intrinsic size (-1) makes createBitmap
			// throw.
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
}
