// 替身：友盟分享 SDK 的 com.umeng.socialize.weixin.controller.UMWXHandler：微信（好友或朋友圈）平台的接入；什么也不做。
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
