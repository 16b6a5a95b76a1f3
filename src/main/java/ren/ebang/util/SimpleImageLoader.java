/*
 * Downloads one image over HTTP on the calling thread and decodes it, with a 10-second connect
 * timeout and a 20-second read timeout.
 */
package ren.ebang.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载并解码网络图片（需在后台线程调用）
 */
public final class SimpleImageLoader {

	private SimpleImageLoader() {
	}

	/** 下载失败抛出 IOException，内容无法解码时返回 null */
	public static Bitmap getBitmap(String url) throws IOException {
		if (url == null) {
			throw new IOException("no url");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any status outside 200–299 throws, e.g. 304 or 404.
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			// The connection is released whether decoding succeeds, returns null or throws.
			conn.disconnect();
		}
	}
}
