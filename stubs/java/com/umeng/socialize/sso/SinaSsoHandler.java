// 替身：友盟分享 SDK 的 com.umeng.socialize.sso.SinaSsoHandler：新浪微博的登录授权；什么也不做。
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
