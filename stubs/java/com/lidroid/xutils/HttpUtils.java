// 替身：xUtils 2 的 com.lidroid.xutils.HttpUtils：用 HttpURLConnection 在工作线程上真实发送请求，
// 回调（onStart、onLoading、onSuccess、onFailure）都投递到主线程。
// 参数（只有 POST 带）放进请求体；状态码不是 2xx 时以该状态码调用 onFailure。
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;

	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, so a request cannot be cancelled, whereas xUtils returns an HttpHandler for
	 * that.
	 */
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// Each request gets a new thread and is tried once, whereas xUtils runs requests on a
		// thread pool and retries failures.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				request(method, url, params, callBack);
			}
		}, "HttpUtils");
		worker.setDaemon(true);
		worker.start();
	}

	@SuppressWarnings("unchecked")
	private <T> void request(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		try {
			byte[] body = params == null ? null : params.getBody();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.getContentType());
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				loading(callBack, body.length, body.length, true);
			}
			final int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				final String msg = conn.getResponseMessage();
				conn.disconnect();
				failure(callBack, new HttpException(code, msg), msg);
				return;
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.write(chunk, 0, n);
			}
			in.close();
			conn.disconnect();
			// Progress is reported once per direction, after the whole transfer, whereas xUtils
			// reports it repeatedly while bytes move.
			loading(callBack, buf.size(), buf.size(), false);
			final ResponseInfo<T> info = new ResponseInfo<T>((T) new String(buf.toByteArray(), StandardCharsets.UTF_8));
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (IOException e) {
			failure(callBack, new HttpException(e), e.getMessage());
		}
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current,
			final boolean isUploading) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	private void failure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
