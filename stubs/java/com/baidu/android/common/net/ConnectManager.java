// Stand-in for Baidu's ConnectManager: reports the HTTP proxy of the current network (the JVM/system proxy
// properties), or null when there is none.
package com.baidu.android.common.net;

import android.content.Context;

public class ConnectManager {
	private final String host;
	private final String port;

	public ConnectManager(Context context) {
		String h = System.getProperty("http.proxyHost");
		String p = System.getProperty("http.proxyPort");
		boolean valid = h != null && h.length() > 0 && p != null && p.matches("\\d+");
		host = valid ? h : null;
		port = valid ? p : null;
	}

	public String getProxy() {
		return host;
	}

	public String getProxyPort() {
		return port;
	}
}
