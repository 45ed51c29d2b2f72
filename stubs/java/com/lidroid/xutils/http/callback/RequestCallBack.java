// 替身：xUtils 2 的 com.lidroid.xutils.http.callback.RequestCallBack：请求的回调，全部在主线程上调用。
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** 请求开始之前。 */
	public void onStart() {
	}

	/** 传输进度：isUploading 为 true 时是请求体的上传，否则是响应的下载。 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
