/*
 * Stand-in for the sign-in and billing SDK, which is not rebuilt here. It keeps what the game hands
 * it, answers each login at once with the code that a run set for the next login (else 1021, signed
 * in), and answers every payment unpaid.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.content.Context;

import com.bridetra.platform.entry.DkBaseUserInfo;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DkPlatform {
	private static final int LOGIN_SUCCESS = 1021;
	/** The user name of a plain login, which takes none from the game. */
	private static final String PLAIN_LOGIN_USER = "player";

	private static DkPlatform instance;

	public DkPlatformSettings settings;
	public int screenOrientation;
	public DkProCallbackListener.OnUserLogoutLister logoutListener;
	/** The result code that the next dkLogin or dkLoginSupportPreApi answers. */
	public int nextLoginCode = LOGIN_SUCCESS;
	public int accountManagerRequests;
	/** The last dkUniPayForCoin: rate, product name, order id, amount, description. */
	public List<Object> lastPayment;
	private DkBaseUserInfo user;
	private boolean paid;

	public static synchronized DkPlatform getInstance() {
		if (instance == null) {
			instance = new DkPlatform();
		}
		return instance;
	}

	public void init(Context context, DkPlatformSettings settings) {
		this.settings = settings;
	}

	public void dkSetScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	public void dkSetOnUserLogoutListener(DkProCallbackListener.OnUserLogoutLister listener) {
		logoutListener = listener;
	}

	public void dkLogin(Activity activity, DkProCallbackListener.OnLoginProcessListener listener) {
		signIn(PLAIN_LOGIN_USER, listener);
	}

	public void dkLoginSupportPreApi(Activity activity,
			DkProCallbackListener.OnLoginProcessListener listener, String userName,
			String password, boolean flag) {
		signIn(userName, listener);
	}

	private void signIn(String userName, DkProCallbackListener.OnLoginProcessListener listener) {
		int code = nextLoginCode;
		nextLoginCode = LOGIN_SUCCESS;
		if (code == LOGIN_SUCCESS) {
			String uid = String.valueOf(userName.hashCode() & Integer.MAX_VALUE);
			user = new DkBaseUserInfo(uid, UUID.randomUUID().toString(), userName);
		}
		listener.onLoginProcess(code);
	}

	public DkBaseUserInfo dkGetMyBaseInfo(Activity activity) {
		return user;
	}

	public void dkLogout(Activity activity) {
		user = null;
		if (logoutListener != null) {
			logoutListener.onUserLogout();
		}
	}

	public void dkAccountManager(Activity activity) {
		accountManagerRequests++;
	}

	public void dkUniPayForCoin(Activity activity, int rate, String productName, String orderId,
			int amount, String description,
			DkProCallbackListener.OnExitChargeCenterListener listener) {
		lastPayment = Arrays.<Object>asList(rate, productName, orderId, amount, description);
		listener.doOrderCheck(paid, orderId);
	}

	public void dkReleaseResource(Activity activity) {
		user = null;
		logoutListener = null;
	}
}
