/*
 * Stand-in for the sign-in and billing SDK's listener types, which are not rebuilt here: the three
 * callbacks that the game hands to DkPlatform.
 */
package com.bridetra.platform;

public interface DkProCallbackListener {

	interface OnUserLogoutLister {
		void onUserLogout();
	}

	interface OnLoginProcessListener {
		void onLoginProcess(int resultCode);
	}

	interface OnExitChargeCenterListener {
		void doOrderCheck(boolean isOrderCheck, String orderId);
	}
}
