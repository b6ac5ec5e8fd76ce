/*
 * Stand-in for the Unity engine's player, which is not rebuilt here: UnitySendMessage logs each
 * message that the game's scripts would receive and keeps them in order.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** Every message sent so far, in order, as "GameObject.Method(message)". */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		String sent = gameObject + "." + methodName + "(" + message + ")";
		Log.i("UnityPlayer", sent);
		messages.add(sent);
	}
}
