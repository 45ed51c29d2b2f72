// 替身：xUtils 2 的 com.lidroid.xutils.http.client.HttpRequest，只留应用用到的请求方法枚举。
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/** 请求方法：GET 的参数放在地址的查询串里，POST 的参数放在请求体里。 */
	public enum HttpMethod {
		GET, POST
	}
}
