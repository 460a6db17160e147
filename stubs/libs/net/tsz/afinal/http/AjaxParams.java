/*
 * Stand-in for the afinal request parameters (AjaxParams): text fields and streams for a POST.
 * A key or value that is null is left out. Without streams the body is form-urlencoded in
 * UTF-8; once a stream was put in, it is multipart/form-data. Only the calls the app makes.
 */
package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
	private static final String CHARSET = "UTF-8";

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();
	private final String boundary = "----AjaxParams" + Long.toHexString(System.nanoTime());

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, InputStream stream) {
		if (key != null && stream != null) {
			streamParams.put(key, stream);
		}
	}

	/** 请求体的 Content-Type */
	public String getContentType() {
		if (streamParams.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=" + CHARSET;
		}
		return "multipart/form-data; boundary=" + boundary;
	}

	/** 写出请求体；流参数写完后关闭 */
	public void writeTo(OutputStream out) throws IOException {
		if (streamParams.isEmpty()) {
			out.write(getParamString().getBytes(CHARSET));
			return;
		}
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
					+ entry.getValue() + "\r\n").getBytes(CHARSET));
		}
		byte[] buffer = new byte[8192];
		for (Map.Entry<String, InputStream> entry : streamParams.entrySet()) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + entry.getKey() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
			InputStream in = entry.getValue();
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
	}

	/** 表单编码的文本参数，如 a=1&b=%E4%B8%AD */
	private String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
