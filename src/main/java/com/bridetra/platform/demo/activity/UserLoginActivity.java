/*
 * Hosts the Unity player and connects it to the DkPlatform SDK for login, logout, account
 * management and payment, and to MyService for local notices. onCreate runs initApp only when
 * MyUnityPluginHelper.IsCanOpen allows it. initApp initialises the SDK, registers the logout
 * listener and starts MyService. Unity calls the public Call* methods, which mostly post work to
 * the UI thread and check the helper's connection first. SDK result codes then become toasts and
 * UnitySendMessage calls, or pay results passed on to the helper. The context field set in
 * onCreate is shared by every helper call.
 */
package com.bridetra.platform.demo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.DkProCallbackListener;
import com.bridetra.platform.demo.utils.Constant;
import com.bridetra.platform.entry.DkBaseUserInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zalrilin.notice.MyService;
import com.zalrilin.notice.MyUnityPluginHelper;
import com.zalrilin.notice.OnCallUnityInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此activity通过多酷SDK完成登录、注销、支付，并把结果回传给Unity
 */
public class UserLoginActivity extends UnityPlayerActivity implements
		View.OnClickListener, OnCallUnityInterface {
	/**
	 * Message code that the logout listener writes into Message.what and the handler compares
	 * against. Both read this same field, so they match as long as it is not changed between the
	 * two.
	 */
	public int LogoutFlags = 0;
	/**
	 * Set in onCreate, so OnPaySuccess, OnPayError, CallInstallApp, onResume and CallCheckConnect
	 * depend on onCreate having run first.
	 */
	private Context context;
	public String tag = "UserLoginActivity";
	/**
	 * Holds the most recently parsed pay request and is overwritten by each OnCallPay.
	 */
	private JSONObject payData;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// If IsCanOpen returns false, initApp is skipped. The SDK is then not initialised, no
		// logout listener is registered and MyService is not started.
		if (MyUnityPluginHelper.IsCanOpen(this) == true) {
			//进入demo之后初始化SDK
			initApp();
		}
	}

	/**
	 * 初始化SDK,设置appid以及appkey，
	 * 根据mAppid与mAppkey初始化
	 */
	private void initApp() {
		DkPlatformSettings appInfo = new DkPlatformSettings();
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		appInfo.setmAppid(Constant.appId_DkDemo);
		appInfo.setmAppkey(Constant.appKey_DkDemo);
		// Every settings value must be set before this call, because init receives the filled
		// object. The application context is passed here, not the activity.
		DkPlatform.getInstance().init(getApplicationContext(), appInfo);

		int orient = DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE;
		DkPlatform.getInstance().dkSetScreenOrientation(orient);
		
		// 用户注销时通过handler通知Unity
		DkPlatform.getInstance().dkSetOnUserLogoutListener(
				new DkProCallbackListener.OnUserLogoutLister(){
					@Override
					public void onUserLogout() {
						// The message is handed straight to handleMessage on the listener's thread
						// rather than queued. OnLogoutSuccess switches to the UI thread itself.
						Message msg = new Message();
						msg.what = LogoutFlags;
						handler.handleMessage(msg);
					}
		});
		// The notice methods below reach this service through MyService.getInstance() and do
		// nothing while that returns null.
		Intent serverIntent = new Intent(this, MyService.class);
		this.startService(serverIntent);
	}
	
	/*
	 * 
	 *PreApiLogin
	 */
	public void CallAPILogin() {
		// If the helper reports no connection, the request is dropped and Unity gets no reply.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = UserLoginActivity.this;
				if (MyUnityPluginHelper.GetInstance(context).IsConnected(context)) {
					OnCallAPILogin();
				} 
			}
		});
	}

	public void OnCallAPILogin(){
		 DkPlatform.getInstance().dkLoginSupportPreApi(UserLoginActivity.this, new DkProCallbackListener.OnLoginProcessListener() {
			@Override
			public void onLoginProcess(int resultCode) {
				  // Code 1021 counts as success. Code 1101 retries through the plain login in
				  // loginEx. Codes 1102 to 1105 only show a toast, with nothing sent to Unity, and
				  // any other code does nothing.
				  switch (resultCode) {
		            case 1021:
		                DkBaseUserInfo baseInfo = DkPlatform.getInstance().dkGetMyBaseInfo(UserLoginActivity.this);
		                Toast.makeText(UserLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
		                
		                String uid = baseInfo.getUid();
		                String token = baseInfo.getSessionId();
		                String account = baseInfo.getUserName();
		                
		                // Uid, session id and user name are joined with '&'. For example, uid 123,
		                // session abc and name bob give "123&abc&bob".
		                String successMsg = uid + "&" + token + "&" + account;
		                OnLoginSccessCallBack(successMsg);
		                break;
		            case 1101:
		            	// 预登录失败时改走普通登录
		            	loginEx();
		                break;
		            case 1102:
		            	Toast.makeText(UserLoginActivity.this, "网络异常，请稍候重试！", Toast.LENGTH_LONG).show();
		                break;
		            case 1103:
		            	Toast.makeText(UserLoginActivity.this, "网络超时，请稍候重试！", Toast.LENGTH_LONG).show();
		                break;
		            case 1104:
		            	Toast.makeText(UserLoginActivity.this, "网络数据解析异常，请稍候重试！", Toast.LENGTH_LONG).show();
		                break;
		            case 1105:
		            	Toast.makeText(UserLoginActivity.this, "登录服务异常，请稍候重试！", Toast.LENGTH_LONG).show();
		                break;
		            default:
		                break;
		            }
				
			}
		}, "dktest", "YOUR_PASSWORD",  true);
	}

	/**
	 * Only success (1021) is handled here, so a failed fallback login leaves Unity without any
	 * message.
	 */
	private void loginEx() {
		DkPlatform.getInstance().dkLogin(
				UserLoginActivity.this, new DkProCallbackListener.OnLoginProcessListener(){
					@Override
					public void onLoginProcess(int resultCode) {
						  switch (resultCode) {
				            case 1021:
				            	Toast.makeText(UserLoginActivity.this,"登录成功", Toast.LENGTH_LONG).show();
				               
				                //获取用户的基本信息
				                DkBaseUserInfo baseInfo = DkPlatform.getInstance().dkGetMyBaseInfo(UserLoginActivity.this);
				                
				                String uid = baseInfo.getUid();
				                String token = baseInfo.getSessionId();
				                String account = baseInfo.getUserName();
				                
				                String successMsg = uid + "&" + token + "&" + account;
				                OnLoginSccessCallBack(successMsg);
				                break;
				            default:
				                break;
				            }
						
					}
				}
		);
	}

	
	public void CallLogin() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = UserLoginActivity.this;
				if (MyUnityPluginHelper.GetInstance(context).IsConnected(
						context)) {
					OnCallLogin();
				}
			}
		});
	}

	@Override
	public void OnCallLogin() {
		// Unlike the pre-API path, each known failure is shown as a toast and also reported to
		// Unity through OnLoginThirdPlatformError.
		DkPlatform.getInstance().dkLogin(
				UserLoginActivity.this,
				new DkProCallbackListener.OnLoginProcessListener() {

					@Override
					public void onLoginProcess(int resultCode) {
						switch (resultCode) {
						case 1021:
							Toast.makeText(UserLoginActivity.this,"登录成功", Toast.LENGTH_LONG).show();
			               
			                //获取用户的基本信息
			                DkBaseUserInfo baseInfo = DkPlatform.getInstance().dkGetMyBaseInfo(UserLoginActivity.this);
			                String uid = baseInfo.getUid();
			                String token = baseInfo.getSessionId();
			                String account = baseInfo.getUserName();
			                
			                String successMsg = uid + "&" + token + "&" + account;
			                OnLoginSccessCallBack(successMsg);
			               
							break;
						case 1102:
							OnLoginThirdPlatformError("网络异常，请稍候重试！");
							Toast.makeText(UserLoginActivity.this,"网络异常，请稍候重试！",Toast.LENGTH_LONG).show();
							break;
						case 1103:
							Toast.makeText(UserLoginActivity.this,"网络超时，请稍候重试！", Toast.LENGTH_LONG).show();
							OnLoginThirdPlatformError("网络超时，请稍候重试！");
							break;
						case 1104:
							Toast.makeText(UserLoginActivity.this,"网络数据解析异常，请稍候重试！", Toast.LENGTH_LONG).show();
							OnLoginThirdPlatformError("网络数据解析异常，请稍候重试！");
							break;
						case 1105:
							OnLoginThirdPlatformError("登录服务异常，请稍候重试！");
							Toast.makeText(UserLoginActivity.this,"登录服务异常，请稍候重试！", Toast.LENGTH_LONG).show();
							break;
						case 1101:
		                	OnLoginThirdPlatformError("用户名或密码错误");
		                    Toast.makeText(UserLoginActivity.this,"用户名或密码错误", Toast.LENGTH_LONG).show();
		                    break;
		                case 1106:
		                	Toast.makeText(UserLoginActivity.this,"用户取消登录", Toast.LENGTH_LONG).show();
		                	// A cancelled login (1106) sends an empty error string to Unity, not a
		                	// message text.
		                	OnLoginThirdPlatformError("");
		                    break;
						default:
							break;
						}
					}
				});
	}

	public void CallLogout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = UserLoginActivity.this;
				if (MyUnityPluginHelper.GetInstance(context).IsConnected(
						context)) {
					// Unity learns of the logout from the listener registered in initApp, not from
					// this call.
					DkPlatform.getInstance().dkLogout(UserLoginActivity.this);
				}
			}
		});
	}

	@Override
	public void OnCallLogout() {
	}

	public void CallUserCenter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = UserLoginActivity.this;
				if (MyUnityPluginHelper.GetInstance(context).IsConnected(
						context)) {
					// Opens the SDK account manager after the same connection check used by the
					// login calls.
					DkPlatform.getInstance().dkAccountManager(
							UserLoginActivity.this);
				}
			}
		});
	}

	@Override
	public void OnCallUserCenter() {
		
	}

	/**
	 * 支付
	 *@param data	JSON字符串：orderId 游戏方订单号，money 金额（单位为分），subject 商品名称，desc 描述
	 */
	@Override
	public void CallPay(final String data) {
		// A JSONException from a bad request is only printed, so Unity receives neither
		// OnPaySuccess nor OnPayError.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					OnCallPay(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void OnCallPay(String data) throws JSONException {
		Log.i(tag, data);

		// getString and getDouble throw JSONException when orderId, money, subject or desc is
		// missing.
		payData = new JSONObject(data);
		String cooOrderSerial = payData.getString("orderId");
		// The cast applies before the division. So money 1999.0 becomes 1999, then integer
		// division by 100 gives 19, and any value under 100 gives 0.
		int dkOrderMoney = (int) payData.getDouble("money") / 100;
		// The price argument is fixed at 1 for every order.
		int cooOrderPrice = 1;
		Log.d("test", "cooOrderSerial:" + cooOrderSerial);

		DkPlatform.getInstance().dkUniPayForCoin(UserLoginActivity.this,
				cooOrderPrice,
				payData.getString("subject"),
				cooOrderSerial,
				dkOrderMoney,
				payData.getString("desc"), mOnExitChargeCenterListener);
	}

	/**
	 * 退出充值中心的回调：需要查单时按充值成功通知，否则按取消充值通知
	 */
	private DkProCallbackListener.OnExitChargeCenterListener mOnExitChargeCenterListener = new DkProCallbackListener.OnExitChargeCenterListener() {

		@Override
		public void doOrderCheck(boolean isOrderCheck, String orderId) {
			Log.d("test", "orderid == " + orderId);
			if (isOrderCheck) {
				String message = "充值成功！";
				OnPaySuccess(message);
			} else {
				String message = "取消充值！";
				OnPayError(message);
			}
		}

	};

	@Override
	public void OnPaySuccess(String msg) {
		MyUnityPluginHelper.GetInstance(context).OnPaySuccess(msg);
	}

	@Override
	public void OnPayError(String msg) {
		MyUnityPluginHelper.GetInstance(context).OnPayError(msg);
	}

	@Override
	public void OnLoginSccessCallBack(final String data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The result goes to the Unity GameObject "Login", method
				// "OnLoginThirdPlatformSccess". Both names must match the Unity scene exactly.
				UnityPlayer.UnitySendMessage("Login",
						"OnLoginThirdPlatformSccess", data);
			}
		});
	}

	@Override
	public void OnLoginThirdPlatformError(final String errorMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("Login",
						"OnLoginThirdPlatformError", errorMsg);
			}
		});
	}

	@Override
	public void OnLogoutSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The logout notice targets a different GameObject, "ThirdPlatformLogin", from the
				// login results, and sends an empty payload.
				UnityPlayer.UnitySendMessage("ThirdPlatformLogin",
						"OnSdkLogOut", "");
			}
		});
	}

	@Override
	public void OnLogoutError() {
	}
	
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity. Only
	 * a message whose what equals LogoutFlags triggers the logout notice.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LogoutFlags) {
				OnLogoutSuccess();
			}
		}
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases SDK resources after the activity's own teardown.
		DkPlatform.getInstance().dkReleaseResource(UserLoginActivity.this);
	}

	@Override
	public void onClick(View v) {
	}

	public boolean isNumeric(String str) {
		// Prints each character as it checks it. An empty string returns true and a null string
		// throws. Character.isDigit also accepts non-ASCII Unicode digits.
		for (int i = 0; i < str.length(); i++) {
			System.out.println(str.charAt(i));
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void CallSendNotice(final int timeSpan, final String noticeText,
			final String titleText, final int noticeId, final String other) {
		// All parameters are logged on the calling thread before the work is posted to the UI
		// thread.
		Log.i("CallSendNotice", "timeSpan=" + timeSpan + " noticeText="
				+ noticeText + " titleText=" + titleText + " noticeId="
				+ noticeId + " other=" + other);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips the notice without error while the service instance is not available.
				if (MyService.getInstance() != null) {
					MyService.getInstance().SendNotification(timeSpan,
							noticeText, titleText, noticeId, other);
				}
			}
		});
	}

	@Override
	public void CallCancelNotice(final String noticeId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (MyService.getInstance() != null) {
					MyService.getInstance().CancelNotification(noticeId);
				}
			}
		});
	}

	@Override
	public void CallInstallApp(String fileName) {
		// Runs on the calling thread with no connection check, unlike the other Call* methods.
		MyUnityPluginHelper.GetInstance(context).CallInstallApp(
				fileName);
	}
	
	@Override
		protected void onResume() {
			super.onResume();
			// Re-runs the helper's connection check on each resume and discards the result.
			MyUnityPluginHelper.GetInstance(context).IsConnected(context);
		}
	
	//CallCheckConnect 只处理网络是否连接
	@Override
	public void CallCheckConnect() {
		// Uses this for GetInstance and the context field as the argument. Both refer to the same
		// activity once onCreate has run.
		MyUnityPluginHelper.GetInstance(this).IsConnected(context);
	}
	
	@Override
	public boolean IsConnected(Context context) {
		// Always returns false. The connection checks above call the helper's IsConnected, not
		// this method.
		return false;
	}
	
	@Override
	public void ShowFloatView(boolean isShow) {
		
	}

}
