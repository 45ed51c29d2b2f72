// 替身：友盟分享 SDK 的分享内容基类（com.umeng.socialize.media）：文字、标题、跳转链接，以及它属于哪个平台。
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private String shareContent;
	private String title;
	private String targetUrl;

	/**
	 * The image is dropped here, whereas Umeng keeps it as the share image.
	 */
	protected BaseShareContent(UMImage image) {
	}

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
