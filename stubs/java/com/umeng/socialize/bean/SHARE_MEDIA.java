// 替身：友盟分享 SDK 的 com.umeng.socialize.bean.SHARE_MEDIA：分享平台，只留应用用到的三个。
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA
}
