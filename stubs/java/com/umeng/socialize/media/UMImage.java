// 替身：友盟分享 SDK 的 com.umeng.socialize.media.UMImage：分享内容里的图片（网址）；系统分享面板只带文字，图片不发送。
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	/**
	 * The url is dropped here, whereas the SDK's UMImage keeps it as the image to share.
	 */
	public UMImage(Context context, String url) {
	}
}
