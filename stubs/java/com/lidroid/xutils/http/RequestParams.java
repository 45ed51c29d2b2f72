// 替身：xUtils 2 的 com.lidroid.xutils.http.RequestParams：请求参数。
// 只有文字参数时编码成 application/x-www-form-urlencoded；有文件参数时整个请求体是 multipart/form-data。
// 值为 null 的参数不发送。
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> texts = new ArrayList<String[]>();
	private final List<Object[]> files = new ArrayList<Object[]>();
	private final String boundary = "----xutils" + Long.toHexString(System.nanoTime());

	public void addBodyParameter(String name, String value) {
		if (value != null) {
			texts.add(new String[] { name, value });
		}
	}

	public void addBodyParameter(String name, File file) {
		if (file != null) {
			files.add(new Object[] { name, file });
		}
	}

	/** 文字参数编码成 a=1&b=2（UTF-8），无文件的 POST 请求体用它。 */
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : texts) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public String getContentType() {
		return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + boundary;
	}

	/** 请求体：无文件时是编码后的文字参数，有文件时是 multipart 的各个部分（文件内容此时读入）。 */
	public byte[] getBody() throws IOException {
		if (files.isEmpty()) {
			return getQueryString().getBytes(StandardCharsets.UTF_8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String[] p : texts) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1] + "\r\n");
		}
		for (Object[] f : files) {
			File file = (File) f[1];
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			// The whole file is read into memory here, whereas xUtils streams file parts while the
			// body is written.
			out.write(Files.readAllBytes(file.toPath()));
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}
}
