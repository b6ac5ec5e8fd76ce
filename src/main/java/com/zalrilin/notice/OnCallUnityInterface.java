/*
 * Declares the bridge contract between the game side and the h5 layer. Call-prefixed methods send
 * requests outward, such as login, logout, payment by product id, apk install, scheduled notices
 * and the floating window. On-prefixed methods receive results and h5-initiated requests back.
 */
package com.zalrilin.notice;

import android.content.Context;

import org.json.JSONException;

/**
 * Only OnCallPay declares JSONException, so callers must handle it. Only IsConnected returns a
 * value, and it needs an Android Context.
 */
public interface OnCallUnityInterface {
	
	//登录，通知h5弹出登录界面
	public void CallLogin();
	
	//登出，通知h5执行登出操作
	public void CallLogout();
	
	//充值，传递商品id给h5，h5执行购买操作
	public void CallPay(String data);
	
	//安装下载的apk包
	public void CallInstallApp(String apkpath);
	
	//检测h5层的链接状态
	public void CallCheckConnect();
	
	//通知h5展开用户中心界面
	public void CallUserCenter();
	
	//发送推送消息
	public void CallSendNotice(int timeSpan, String noticeText, String titleText, int noticeId, String other);
	
	//取消推送消息
	public void CallCancelNotice(String noticeId);
	
	//通知h5展示或隐藏游戏悬浮窗
	public void ShowFloatView(boolean showFloatView);
	
	//登录成功之后的回调
	public void OnLoginSccessCallBack(String jsonString);
	
	//登出成功之后的回调
	public void OnLogoutSuccess();
	
	//登出失败之后的回调
	public void OnLogoutError();
	
	//充值成功之后的回调
	public void OnPaySuccess(String jsonString);
	
	//充值失败之后的回调
	public void OnPayError(String jsonString);
	
	//登录第三方平台出错时的回调
	public void OnLoginThirdPlatformError(String jsonString);
	
	//h5请求登录的回调
	public void OnCallLogin();
	
	//h5请求登出的回调
	public void OnCallLogout();
	
	//h5请求充值的回调
	public void OnCallPay(String jsonString) throws JSONException;
	
	//h5请求展开用户中心
	public void OnCallUserCenter();
	
	//h5检测网络联通性
	public boolean IsConnected(Context context);
}
