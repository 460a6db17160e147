/*
 * Stand-in for the afinal HTTP client (FinalHttp): only the calls the app makes.
 * post() sends a real HTTP POST through HttpURLConnection on a worker thread, with the
 * headers given by addHeader and the AjaxParams body (form-urlencoded UTF-8, or multipart
 * when a stream was put in). The answer reaches the AjaxCallBack on the main thread:
 * onSuccess with the body as a String for a 2xx status, else onFailure with the status code
 * and its message (status 0 when the request got no answer at all).
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/** 请求在后台线程执行 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(url, params);
					handler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onSuccess((T) body);
							}
						}
					});
				} catch (final StatusException e) {
					fail(callBack, e, e.status, e.getMessage());
				} catch (final Exception e) {
					fail(callBack, e, 0, e.getMessage() != null ? e.getMessage() : e.toString());
				}
			}
		});
	}

	private void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String strMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onFailure(t, errorNo, strMsg);
				}
			}
		});
	}

	private String request(String url, AjaxParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (params == null) {
				params = new AjaxParams();
			}
			conn.setRequestProperty("Content-Type", params.getContentType());
			OutputStream out = conn.getOutputStream();
			try {
				params.writeTo(out);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				String message = conn.getResponseMessage();
				throw new StatusException(status, message != null ? message : "HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toString(charsetOf(conn.getContentType()));
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Content-Type 中的 charset，默认 UTF-8 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	/** 非 2xx 的应答 */
	private static class StatusException extends IOException {
		private static final long serialVersionUID = 1L;
		final int status;

		StatusException(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
