/*
 * Bridges Unity and the Android side. Unity calls the Call* methods, each of which hops to the UI
 * thread of the stored context, checks connectivity where needed and then calls the matching On*
 * hook, which is left empty here for a subclass to fill. Results go back to Unity through
 * UnitySendMessage on the Login and ThirdPlatformLogin objects, and notice requests are forwarded
 * to the running MyService if there is one. The static context must be an Activity, because every
 * call casts it, and it is set by the first GetInstance call with a non-null context. Separate
 * static helpers gate start-up on total and available memory and show a dialog when either is too
 * low.
 */
package com.zalrilin.notice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.zalrilin.sc3.dk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;

/* 提供unity调用接口及部分平台提供的接口使用的类
 * 
 */
public class MyUnityPluginHelper implements OnCallUnityInterface {
	private static MyUnityPluginHelper Instance;
	public static Context context;
	/**
	 * 1024 is the step for KiB to MiB conversions; LimitTotalSize is 356 MiB (373,293,056 bytes)
	 * and LimitAvailSize starts at 150 MiB (157,286,400 bytes).
	 */
	public static BigInteger diskSize = new BigInteger("1024");
	public static BigInteger LimitTotalSize =
			new BigInteger("356").multiply(diskSize).multiply(diskSize);
	public static BigInteger LimitAvailSize =
			new BigInteger("150").multiply(diskSize).multiply(diskSize);
	boolean isCon = false;

	/**
	 * Call this before GetInstance so that a subclass instance is the one returned; otherwise
	 * GetInstance creates a plain MyUnityPluginHelper.
	 */
	public void InitData() {
		Instance = this;
	}

	public static MyUnityPluginHelper GetInstance(Context context) {
		if (Instance == null)
			Instance = new MyUnityPluginHelper();
		// Only the first non-null context is kept; later contexts passed here are ignored.
		if (MyUnityPluginHelper.context == null)
			MyUnityPluginHelper.context = context;
		return Instance;
	}

	@Override
	public void CallLogin() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				// IsConnected runs here on the UI thread, so its check completes before the result
				// is read; on failure it also reports the error to Unity.
				if (IsConnected(context))
					OnCallLogin();
			}
		});

	}

	// 重载接口实现
	@Override
	public void OnCallLogin() {
		
	}

	@Override
	public void CallLogout() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (IsConnected(context))
					OnCallLogout();
			}
		});

	}

	// 重载接口实现
	@Override
	public void OnCallLogout() {

	}

	@Override
	public void CallUserCenter() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (IsConnected(context))
					OnCallUserCenter();
			}
		});
	}

	// 重载接口实现
	@Override
	public void OnCallUserCenter() {

	}

	@Override
	public void CallPay(final String data) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (IsConnected(context))
					OnCallPay(data);
			}
		});

	}

	// 重载接口实现
	@Override
	public void OnCallPay(String data) {

	}

	@Override
	public void CallSendNotice(final int timeSpan, final String noticeText,
			final String titleText, final int noticeId, final String other) {
		Log.i("CallSendNotice", "timeSpan=" + timeSpan + " noticeText="
				+ noticeText + " titleText=" + titleText + " noticeId="
				+ noticeId + " other=" + other);
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Nothing happens when MyService hasn't been created yet.
				if (MyService.getInstance() != null)
					MyService.getInstance().SendNotification(timeSpan,
							noticeText, titleText, noticeId, other);
			}
		});
	};  

	/**
	 * @param noticeId
	 *            发出通知时的Id
	 */
	@Override
	public void CallCancelNotice(final String noticeId) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MyService.getInstance() != null)
					MyService.getInstance().CancelNotification(noticeId);
			}
		});
	}

	@Override
	public void OnLoginSccessCallBack(final String data) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				// Unity's Login object receives the data string exactly as the platform passed it.
				ShowFloatView(true);
				UnityPlayer.UnitySendMessage("Login",
						"OnLoginThirdPlatformSccess", data);
			}
		});
	}

	@Override
	public void OnLoginThirdPlatformError(final String info) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				ShowFloatView(false);
				UnityPlayer.UnitySendMessage("Login",
						"OnLoginThirdPlatformError", info);
			}
		});
	}

	@Override
	public void OnLogoutSuccess() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				UnityPlayer.UnitySendMessage("ThirdPlatformLogin", "OnSdkLogOut", "");

			}
		});

	}

	@Override
	public void OnLogoutError() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				UnityPlayer.UnitySendMessage("ThirdPlatformLogin", "OnSdkLogOutError", "");
			}
		});

	}

	// 重载接口实现
	@Override
	public void ShowFloatView(boolean isShow) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {

			}
		});

	}

	@Override
	public boolean IsConnected(final Context context) {
		// Without a context nothing can be checked, so the result is false.
		if (context == null) {
			Log.e("IsConnected", "context is null, please init it!");
			return false;
		}
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				isCon = MyService.CheckNetworkState(context);
				// A failed check is reported to Unity as a login error, whichever Call* method
				// asked for it.
				if (!isCon) 
					OnLoginThirdPlatformError("网络连接不通");
			}
		});

		return isCon;
	}

	@Override
	public void CallInstallApp(final String fileName) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				File file = new File(fileName);
				if (!file.exists())
					ShowToast("Missing File!");
				else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// ACTION_VIEW with the APK MIME type hands the file to the system package
					// installer.
					intent.setDataAndType(Uri.parse("file://" + file.toString()),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
				}

			}
		});

	}

	public void ShowToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void CallCheckConnect() {
		// The result is dropped; on a failed check the effect is the dialog plus the error message
		// to Unity.
		IsConnected(context);
	}

	@Override
	public void OnPaySuccess(final String info) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				UnityPlayer.UnitySendMessage("ThirdPlatformLogin", "OnSdkPaySuccess", info);
			}
		});

	}

	@Override
	public void OnPayError(final String info) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("ThirdPlatformLogin", "OnSdkPayError", info);
			}
		});

	}

	/*
	 * 获取可用内存
	 */
	public static BigInteger[] getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		BigInteger nowAvailMem = BigInteger.valueOf(mi.availMem);
		BigInteger threshold = BigInteger.valueOf(mi.threshold);
		// The floor rises to the system's low-memory threshold when that is at least the current
		// limit, and it stays raised for later calls because the field is static: a 200 MiB
		// threshold makes 200 MiB the limit from then on.
		if (LimitAvailSize.compareTo(threshold) <= 0) {
			LimitAvailSize = threshold;
		}
		Log.e("getAvailMemory", mi.availMem +
				   " threshold=" + mi.threshold +
				   "   =" + GetFileSize(nowAvailMem));
		BigInteger[] tempLs = new BigInteger[2];
		tempLs[0] = nowAvailMem;
		// Index 0 holds the available memory and index 1 the limit it must reach.
		tempLs[1] = LimitAvailSize;
		return tempLs;
	}

	/*
	 * 获取总的内存
	 */
	public static BigInteger getTotalMemory(Context context) {
		String path = "/proc/meminfo";
		BigInteger tempMem = null;
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {
			fileReader = new FileReader(path);
			reader = new BufferedReader(fileReader, 8192);
			// Only the first line is read, which in /proc/meminfo is the MemTotal entry:
			// "MemTotal:  2048000 kB" becomes 2048000 x 1024 = 2,097,152,000 bytes. Returns null
			// if the file can't be read.
			String line = reader.readLine();
			String[] fields = line.split("\\s+");
			line = line.trim().replace("MemTotal:", "").replace(" ", "")
					.replace("kB", "");
			tempMem = new BigInteger(line).multiply(diskSize);
			reader.close();
			Log.i("getTotalMemory", "info=" + line + "  value=" + tempMem
					+ " [1]=" + fields[1] + " forSize="
					+ GetFileSize(tempMem));
		} catch (IOException e) {
		}
		return tempMem;
	}

	public static String GetFileSize(BigInteger bigInteger) {
		
		// Integer division truncates, so 157,286,399 bytes gives "149Mb".
		BigInteger tempInteger = bigInteger.divide(diskSize).divide(diskSize);
		return tempInteger.toString() + "Mb";
	}

	/*
	 * 检测内存是否充足
	 */
	public static boolean IsCanOpen(final Activity context) {
		boolean result = false;
		BigInteger[] availMes = getAvailMemory(context);
		BigInteger availMem = availMes[0];
		BigInteger LimitSize = availMes[1];
		BigInteger totalMem = getTotalMemory(context);
	
		// Total memory is checked first, so below 356 MiB the exit dialog shows even if free
		// memory is ample; both dialog cases return false.
		if (totalMem.compareTo(LimitTotalSize) < 0) {
			ShowExitAlertMsg(context);
		} else if (availMem.compareTo(LimitSize) < 0) {
			ShowWarningAlertMsg(context);
		} else
			result = true;
		return result;
	}
	
	public static void ShowExitAlertMsg(final Activity  context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.stat_sys_warning);
		builder.setTitle(R.string.sc3_memory_title);
		builder.setMessage(R.string.sc3_memory_total_msg);
		builder.setPositiveButton(R.string.sc3_memory_Total_bt_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog has no cancel option and setCancelable(false), so its only
						// way out closes the activity.
						context.finish();
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}
	
	public static void ShowWarningAlertMsg(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.stat_sys_warning);
		builder.setTitle(R.string.sc3_memory_title);
		builder.setMessage(R.string.sc3_memory_unless_msg);
		builder.setPositiveButton(R.string.sc3_memory_bt_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons finish the activity; the positive one opens system settings
						// first.
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						context.startActivity(intent);
						context.finish();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.sc3_memory_bt_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.finish();
						dialog.cancel();
					}
				});
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

}
