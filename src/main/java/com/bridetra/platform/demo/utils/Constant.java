/*
 * Static settings shared by the app: a debug switch plus the app ID and app key strings.
 */
package com.bridetra.platform.demo.utils;

public class Constant {
	public static final boolean DEBUG = true;
	
	/**
	 * TODO 需要开发者完成的工作：
	 * 这里必须填写由多酷注册后颁发给开发者的appId， appKey。请妥善保管此两项信息
	 */
    public static final String appId_DkDemo = "YOUR_APP_ID";
    public static final String appKey_DkDemo = "YOUR_APP_KEY";
}
