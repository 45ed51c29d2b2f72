// 替身：友盟分享 SDK 的 com.umeng.socialize.bean.SocializeConfig：登录授权（SSO）的设置。
// 这里不做任何授权，所以不保存 SSO 处理器，也就没有哪个 Activity 结果属于某个处理器。
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
