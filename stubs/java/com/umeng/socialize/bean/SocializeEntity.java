// 替身：友盟分享 SDK 的 com.umeng.socialize.bean.SocializeEntity：一个分享服务，随分享结果交给监听者。
package com.umeng.socialize.bean;

public class SocializeEntity {
}
