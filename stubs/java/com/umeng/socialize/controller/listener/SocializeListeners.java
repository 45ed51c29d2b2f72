// 替身：友盟分享 SDK 的 com.umeng.socialize.controller.listener.SocializeListeners：分享结果的监听接口。
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** stCode 200 表示分享成功。 */
		void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}
}
