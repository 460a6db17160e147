/*
 * Sends text fields and files in one multipart/form-data POST and returns the response body as a
 * UTF-8 string. Each text field and each file becomes its own part, parts are separated by one
 * boundary string, and a closing boundary ends the body. Files are streamed in 8 KB chunks. Any
 * exception, including the one an error status raises, yields a fixed JSON string with RETURN_CODE
 * -1 instead of propagating.
 */
package com.app.skzq.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * 同步上传: multipart/form-data 的 POST, 在子线程中调用
 */
public class HttpUtil {
	private static final String LINE_END = "\r\n";

	/**
	 * @param url    上传地址
	 * @param params 文本字段
	 * @param files  字段名 → 文件路径列表, 同名字段重复出现
	 * @return 服务器返回的内容; 网络或服务器出错时返回 RETURN_CODE 为 -1 的结果, 调用方按失败处理
	 */
	public static String uploadFiles(String url, Map<String, String> params, Map<String, List<String>> files) {
		// The same boundary value is declared in the Content-Type header and written before every
		// part, so both uses must share this one string.
		String boundary = "----skzq" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A connect taking over 10 s, or any single read over 60 s, throws and ends up in the
			// catch.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(60 * 1000);
			// setDoOutput must be true before getOutputStream is called, or the body cannot be
			// written.
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("version", HttpUtils.APPVERSION);
			conn.setRequestProperty("type", "android");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each text part is a boundary line, its headers, a blank line, then the value
					// encoded as UTF-8. A null params map writes no text parts.
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, List<String>> entry : files.entrySet()) {
					// Several paths under one key become several parts with the same field name,
					// one per file.
					for (String path : entry.getValue()) {
						File file = new File(path);
						// The content type is guessed from the file extension. An unknown
						// extension falls back to application/octet-stream.
						String type = URLConnection.guessContentTypeFromName(file.getName());
						out.write(("--" + boundary + LINE_END
								+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
								+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END + LINE_END).getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						in.close();
						// The CRLF after the raw file bytes ends the part before the next boundary
						// line.
						out.write(LINE_END.getBytes("UTF-8"));
					}
				}
			}
			// The two trailing dashes mark the end of the multipart body. With no params and no
			// files, this line is the whole body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// 4xx/5xx 时 getInputStream 抛出 IOException
			InputStream in = conn.getInputStream();
			// The whole response is buffered in memory, then decoded as UTF-8.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Callers parse this as if it were a server reply and detect failure from RETURN_CODE.
			return "{\"RETURN_CODE\":\"-1\"}";
		} finally {
			if (conn != null) {
				// disconnect runs on success and failure alike, after the response has been read.
				conn.disconnect();
			}
		}
	}
}
