// Stand-in for the andbase framework's AbHttpUtil: one process-wide HTTP client (java.net) with timeout, user agent and
// an Apache CookieStore; requests run on worker threads, callbacks (onStart, onSuccess|onFailure, onFinish) on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbHttpUtil {
	private static AbHttpUtil instance;
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "AbHttpUtil");
		t.setDaemon(true);
		return t;
	});

	private volatile int timeout = 10000;
	private volatile String userAgent;
	private volatile CookieStore cookieStore;

	private AbHttpUtil() {
	}

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) instance = new AbHttpUtil();
		return instance;
	}

	/** Connect and read timeout in ms for later requests. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** Cookies are sent from and stored into this store. */
	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/** Form POST; {@code params} may be null. */
	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		start(url, params == null ? "" : params.encode(), listener);
	}

	/** GET with {@code params} as the query. */
	public void get(String url, AbRequestParams params, AbBinaryHttpResponseListener listener) {
		String query = params == null ? "" : params.encode();
		start(query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query, null, listener);
	}

	public void get(String url, AbBinaryHttpResponseListener listener) {
		get(url, null, listener);
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * Called on the main thread, onStart runs at once and the request leaves once the current main-thread message is done,
	 * so settings made right after the call (cookie store, user agent) still apply to it.
	 */
	private void start(final String url, final String form, final AbHttpResponseListener listener) {
		final Runnable work = () -> execute(url, form, listener);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onStart();
			onMain(() -> POOL.execute(work));
		} else {
			onMain(listener::onStart);
			POOL.execute(work);
		}
	}

	private void execute(String url, String form, final AbHttpResponseListener listener) {
		int status = 0;
		String text = null;
		Throwable error;
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			try {
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setUseCaches(false);
				if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
				String cookies = cookieHeader(u);
				if (cookies.length() > 0) conn.setRequestProperty("Cookie", cookies);
				if (form != null) {
					byte[] body = form.getBytes(StandardCharsets.UTF_8);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
					}
				}
				status = conn.getResponseCode();
				storeCookies(u, conn.getHeaderFields());
				InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				final byte[] bytes = read(in);
				text = new String(bytes, charset(conn.getContentType()));
				if (status >= 200 && status < 300) {
					final int code = status;
					final String content = text;
					onMain(() -> {
						if (listener instanceof AbBinaryHttpResponseListener) {
							((AbBinaryHttpResponseListener) listener).onSuccess(code, bytes);
						} else {
							((AbStringHttpResponseListener) listener).onSuccess(code, content);
						}
						listener.onFinish();
					});
					return;
				}
				error = new IOException("服务器错误: " + status);
			} finally {
				conn.disconnect();
			}
		} catch (Throwable e) {
			error = e.getMessage() == null ? new IOException(e.getClass().getSimpleName(), e) : e;
		}
		final int code = status;
		final String content = text;
		final Throwable failure = error;
		onMain(() -> {
			listener.onFailure(code, content, failure);
			listener.onFinish();
		});
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) return out.toByteArray();
		try (InputStream is = in) {
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Charset charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException ignored) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static boolean domainMatches(String host, String domain) {
		if (domain == null || domain.length() == 0) return true;
		if (domain.startsWith(".")) domain = domain.substring(1);
		host = host.toLowerCase();
		domain = domain.toLowerCase();
		return host.equals(domain) || host.endsWith("." + domain);
	}

	private String cookieHeader(URL u) {
		CookieStore store = cookieStore;
		StringBuilder sb = new StringBuilder();
		if (store == null) return "";
		String path = u.getPath().length() == 0 ? "/" : u.getPath();
		Date now = new Date();
		for (Cookie c : store.getCookies()) {
			if (c.isExpired(now) || !domainMatches(u.getHost(), c.getDomain())) continue;
			if (c.getPath() != null && !path.startsWith(c.getPath())) continue;
			if (c.isSecure() && !"https".equalsIgnoreCase(u.getProtocol())) continue;
			if (sb.length() > 0) sb.append("; ");
			sb.append(c.getName()).append('=').append(c.getValue() == null ? "" : c.getValue());
		}
		return sb.toString();
	}

	private void storeCookies(URL u, Map<String, List<String>> headers) {
		CookieStore store = cookieStore;
		if (store == null) return;
		for (Map.Entry<String, List<String>> h : headers.entrySet()) {
			if (h.getKey() == null || !h.getKey().equalsIgnoreCase("Set-Cookie")) continue;
			for (String value : h.getValue()) {
				List<HttpCookie> parsed;
				try {
					parsed = HttpCookie.parse(value);
				} catch (IllegalArgumentException e) {
					continue;
				}
				for (HttpCookie hc : parsed) {
					BasicClientCookie c = new BasicClientCookie(hc.getName(), hc.getValue());
					String domain = hc.getDomain();
					c.setDomain(domain == null ? u.getHost() : domain.startsWith(".") ? domain.substring(1) : domain);
					c.setPath(hc.getPath() == null ? "/" : hc.getPath());
					c.setSecure(hc.getSecure());
					if (hc.getMaxAge() >= 0) c.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000L));
					store.addCookie(c);
				}
			}
		}
	}
}
