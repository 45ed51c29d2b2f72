// 替身：友盟分享 SDK 的 com.umeng.socialize.controller.UMSocialService：一个普通的社交分享服务。
// 每个平台记住最后设置的分享内容；directShare 把内容的文字、标题和链接交给系统自己的分享面板
// （ACTION_SEND 的选择器，由传入的 Activity 启动），然后向监听者报告 200。
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(
			SHARE_MEDIA.class);

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	public void directShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		BaseShareContent content = contents.get(platform);
		String text = content.getShareContent();
		String link = content.getTargetUrl();
		if (link != null && !text.contains(link)) {
			text += "\n" + link;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
		activity.startActivity(Intent.createChooser(send, content.getTitle()));
		// Reports 200 as soon as the chooser is launched, whether or not anything is shared,
		// whereas the Umeng SDK reports the platform's own outcome.
		listener.onComplete(platform, 200, entity);
	}
}
