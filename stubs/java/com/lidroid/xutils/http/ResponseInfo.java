// 替身：xUtils 2 的 com.lidroid.xutils.http.ResponseInfo，应用只读 result（响应正文）。
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the body is kept; the xUtils class also carries the status code, reason phrase and
	 * headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
