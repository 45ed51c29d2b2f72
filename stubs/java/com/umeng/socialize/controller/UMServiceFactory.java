// 替身：友盟分享 SDK 的 com.umeng.socialize.controller.UMServiceFactory：按描述符取分享服务。
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
