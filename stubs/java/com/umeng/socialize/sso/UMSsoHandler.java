// 替身：友盟分享 SDK 的 com.umeng.socialize.sso.UMSsoHandler：平台登录授权处理器；这里不做授权，什么也不做。
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
