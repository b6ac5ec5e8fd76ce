/*
 * Drives each sign-in, account and payment call that the activity exposes to Unity, and checks
 * both what reaches DkPlatform and which messages UnityPlayer records. A fresh launch before each
 * test clears the static state. Tests steer DkPlatform's next answer through its public
 * nextLoginCode, which signIn puts back to 1021 (success) after each use, or through its private
 * paid flag, set by reflection.
 */
package com.bridetra.platform.demo.activity;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.entry.DkBaseUserInfo;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
	private static final String ORDER =
			"{\"orderId\":\"A-1\",\"money\":1050,\"subject\":\"Gems\",\"desc\":\"gem pack\"}";

	private ActivityController<UserLoginActivity> controller;
	private UserLoginActivity game;
	private DkPlatform sdk;

	@Before
	public void launch() {
		controller = GameLaunch.launch(GameLaunch.ENOUGH_FREE_MEMORY);
		game = controller.get();
		sdk = DkPlatform.getInstance();
	}

	/**
	 * The uid comes from a hash of the user name and the session id is a random UUID, so the
	 * expected message must be built from the user DkPlatform holds after login.
	 */
	private String signedIn() {
		DkBaseUserInfo user = sdk.dkGetMyBaseInfo(game);
		return "Login.OnLoginThirdPlatformSccess(" + user.getUid() + "&" + user.getSessionId()
				+ "&" + user.getUserName() + ")";
	}

	@Test
	public void loginSendsSignedInUserToUnity() {
		game.CallLogin();

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(singletonList(signedIn()), UnityPlayer.messages);
	}

	@Test
	public void loginErrorCodesReachUnityWithTheirText() {
		// Codes 1101 to 1105 are set in order, so texts[i] pairs with code 1101 + i.
		String[] texts = {"用户名或密码错误", "网络异常，请稍候重试！", "网络超时，请稍候重试！",
				"网络数据解析异常，请稍候重试！", "登录服务异常，请稍候重试！"};
		for (int i = 0; i < texts.length; i++) {
			// Messages accumulate across calls, so each round starts from an empty list.
			UnityPlayer.messages.clear();
			sdk.nextLoginCode = 1101 + i;
			game.CallLogin();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(singletonList("Login.OnLoginThirdPlatformError(" + texts[i] + ")"),
					UnityPlayer.messages);
		}

		UnityPlayer.messages.clear();
		// 1106 is expected to toast yet send an empty error to Unity, and no user is kept.
		sdk.nextLoginCode = 1106;
		game.CallLogin();
		assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast());
		assertEquals(singletonList("Login.OnLoginThirdPlatformError()"), UnityPlayer.messages);
		assertNull(sdk.dkGetMyBaseInfo(game));
	}

	@Test
	public void preLoginSignsInWithTheNameItPasses() {
		// The pre-login path is expected to pass the user name "dktest" to dkLoginSupportPreApi.
		game.CallAPILogin();

		assertEquals("dktest", sdk.dkGetMyBaseInfo(game).getUserName());
		assertEquals(singletonList(signedIn()), UnityPlayer.messages);
	}

	@Test
	public void preLoginFallsBackToPlainLoginOn1101AndToastsOtherErrors() {
		// On 1101 the game is expected to fall back to dkLogin; signIn has already reset the code
		// to 1021, so that login succeeds as the plain user, not "dktest".
		sdk.nextLoginCode = 1101;
		game.CallAPILogin();
		assertNotEquals("dktest", sdk.dkGetMyBaseInfo(game).getUserName());
		assertEquals(singletonList(signedIn()), UnityPlayer.messages);

		String[] texts = {"网络异常，请稍候重试！", "网络超时，请稍候重试！", "网络数据解析异常，请稍候重试！",
				"登录服务异常，请稍候重试！"};
		UnityPlayer.messages.clear();
		for (int i = 0; i < texts.length; i++) {
			sdk.nextLoginCode = 1102 + i;
			game.CallAPILogin();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
		}
		// Errors 1102 to 1105 on the pre-login path only toast; none reach Unity.
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void logoutReachesUnityThroughTheListener() {
		game.CallLogin();
		// Cleared, so only the logout message remains to compare.
		UnityPlayer.messages.clear();

		game.CallLogout();
		assertNull(sdk.dkGetMyBaseInfo(game));
		assertEquals(singletonList("ThirdPlatformLogin.OnSdkLogOut()"), UnityPlayer.messages);
	}

	@Test
	public void userCentreIsAskedFor() {
		game.CallUserCenter();
		assertEquals(1, sdk.accountManagerRequests);
	}

	@Test
	public void offlineNothingReachesTheSdk() {
		// With no active network, every call is expected to send the same offline error and none
		// to reach DkPlatform.
		GameLaunch.goOffline();
		game.CallLogin();
		game.CallAPILogin();
		game.CallLogout();
		game.CallUserCenter();

		assertNull(sdk.dkGetMyBaseInfo(game));
		assertEquals(0, sdk.accountManagerRequests);
		String offline = "Login.OnLoginThirdPlatformError(网络连接不通)";
		assertEquals(asList(offline, offline, offline, offline), UnityPlayer.messages);
	}

	@Test
	public void payPassesTheOrderAndUnpaidReachesUnity() {
		game.CallPay(ORDER);

		// paid defaults to false, so the order check reports unpaid.
		assertEquals(asList(1, "Gems", "A-1", 10, "gem pack"), sdk.lastPayment);
		assertEquals(singletonList("ThirdPlatformLogin.OnSdkPayError(取消充值！)"), UnityPlayer.messages);
	}

	@Test
	public void paidOrderReachesUnityAsSuccess() {
		// paid is private, so it is set through the reflection helper.
		GameLaunch.setSdkField(sdk, "paid", true);
		game.CallPay(ORDER);

		assertEquals(singletonList("ThirdPlatformLogin.OnSdkPaySuccess(充值成功！)"), UnityPlayer.messages);
	}

	@Test
	public void orderWithAKeyMissingGivesNoCallback() {
		// No desc key: the test expects no SDK call and no message.
		game.CallPay("{\"orderId\":\"A-1\",\"money\":1050,\"subject\":\"Gems\"}");

		assertNull(sdk.lastPayment);
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void destroyReleasesTheSdk() {
		game.CallLogin();
		// Destroying the activity is expected to call dkReleaseResource, which drops both the user
		// and the logout listener.
		controller.destroy();

		assertNull(sdk.dkGetMyBaseInfo(game));
		assertNull(sdk.logoutListener);
	}
}
