/*
 * Fetches and caches an OAuth access token for the speech synthesizer, using the
 * client-credentials grant against a fixed HTTPS endpoint. A process-wide singleton holds the
 * credentials, the token and its expiry deadline. setCredentials must be called first; until both
 * keys are non-empty, getToken returns null. getToken refreshes the token under the instance lock
 * when it is missing or past its deadline. The refresh builds the request URL, sends a POST
 * through a client made per call, and parses the JSON reply into the cached fields.
 */
package com.baidu.speechsynthesizer.utility.token;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {
	private static TokenManager instance = null;
	private Context context = null;
	private String clientId;
	private String clientSecret;
	private String accessToken;
	/**
	 * Deadline in System.nanoTime() units; clearToken resets it to 0, and parseTokenResponse sets
	 * it.
	 */
	private long expireTime = 0;

	/**
	 * Ends with '?' because buildTokenUrl appends the encoded query string directly after it.
	 */
	private String BAIDU_AUTHENTICATION_URL = "https://openapi.baidu.com/oauth/2.0/token?";

	/**
	 * The first caller's context creates the single instance; the context passed on later calls is
	 * ignored.
	 */
	public static synchronized TokenManager getInstance(Context context) {

		if (instance == null) {
			instance = new TokenManager(context);
		}
		return instance;
	}

	private TokenManager(Context context) {
		// The application context is kept; createHttpClient is its only user here, for proxy
		// lookup.
		this.context = context.getApplicationContext();
	}

	public final void setCredentials(String apikey, String secretkey) {
		// The keys are compared before they are stored, so the cached token is dropped only when a
		// key changes. TextUtils.equals treats two nulls as equal, so setting the same pair again
		// keeps the token.
		if (!TextUtils.equals(apikey, clientId)
				|| !TextUtils.equals(secretkey, clientSecret)) {
			clearToken();
		}
		clientId = apikey;
		clientSecret = secretkey;
	}

	/**
	 * Return the current access token.
	 * 
	 * @return access token
	 */
	public String getToken() {
		// Only whether a token exists is logged, as "***", never the token itself.
		SpeechLogger.logD(String.format("getToken token is %1$s,%2$s,%3$s",
				TextUtils.isEmpty(accessToken) ? null : "***", TextUtils.isEmpty(clientId),
				TextUtils.isEmpty(clientSecret)));

		// Without both keys no network request is made.
		if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
			return null;
		}

		// The lock makes concurrent callers wait for one refresh; a later caller then sees the new
		// token and deadline and skips the request.
		synchronized (this) {
			if (TextUtils.isEmpty(accessToken) || System.nanoTime() >= expireTime) {
				requestToken(clientId, clientSecret);
			}
		}

		// If the refresh failed, the fields keep their earlier values, so this returns the
		// previous token or null.
		return accessToken;
	}

	/**
	 * Clear the current access token.
	 */
	public void clearToken() {
		accessToken = null;
		expireTime = 0;
	}

	/**
	 * Runs on the caller's thread and blocks for up to the client's timeouts. On a non-200 status,
	 * a protocol error or an I/O error, the reply is only logged and no cached field changes.
	 */
	private void requestToken(String apiKey, String secretKey) {
		
		HttpClient httpClient = createHttpClient();
		String request = buildTokenUrl(apiKey, secretKey);
		HttpPost httpPost = new HttpPost(request);
		HttpResponse httpResponse = null;
		String responseString = null;

		try {
			httpResponse = httpClient.execute(httpPost);
			responseString = EntityUtils.toString(httpResponse.getEntity());
			SpeechLogger.logV(String.format(Locale.getDefault(),
					"token response code:%1$d", httpResponse
							.getStatusLine().getStatusCode()));
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				parseTokenResponse(responseString);
			}
		} catch (ClientProtocolException e) {
			SpeechLogger.logD(e.toString());
		} catch (IOException e) {
			SpeechLogger.logD(e.toString());
		}
	}

	private void parseTokenResponse(String str) {

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			// Each key is optional. A reply with access_token but no expires_in updates the token
			// and leaves expireTime as it was.
			if (jsonObject.has("access_token")) {
				accessToken = jsonObject.getString("access_token");
				SpeechLogger.logD("token received");
			}
			if (jsonObject.has("expires_in")) {
				// For example, expires_in 2592000 is capped to 86400 seconds, which adds
				// 86,400,000,000,000 ns to now. The 1000L factors make the product a long, so it
				// cannot overflow int.
				int expires = jsonObject.getInt("expires_in");
				// expiry is capped at one day, stored as a System.nanoTime() deadline
				expireTime = System.nanoTime()
						+ Math.min(expires, 86400) * 1000L * 1000L
						* 1000L;
				SpeechLogger.logD("expires " + expires);
			}
		} catch (JSONException e) {
			SpeechLogger.logD(e.toString());
		}
	}

	/**
	 * This yields the base URL followed by
	 * grant_type=client_credentials&client_id=<ak>&client_secret=<sk>, with each value URL-encoded
	 * as UTF-8.
	 */
	private String buildTokenUrl(String ak, String sk) {
		List<NameValuePair> pairs = new LinkedList<NameValuePair>();
		pairs.add(new BasicNameValuePair("grant_type", "client_credentials"));
		pairs.add(new BasicNameValuePair("client_id", ak));
		pairs.add(new BasicNameValuePair("client_secret", sk));
		return BAIDU_AUTHENTICATION_URL + URLEncodedUtils.format(pairs, "utf-8");
	}

	/**
	 * Any exception while building the configured client falls back to a bare DefaultHttpClient.
	 */
	private HttpClient createHttpClient() {

		DefaultHttpClient defaultHttpClient = null;
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null input creates an empty key store, which is passed to the socket
			// factory's constructor.
			keyStore.load(null, null);
			SSLSocketFactory sf = new TlsSocketFactory(keyStore);
			sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			ConnectManager cm = new ConnectManager(context);
			String host = cm.getProxy();
			String port = cm.getProxyPort();
			// The proxy is used only when a host is reported. A port that Integer.valueOf cannot
			// parse throws, and the catch below then returns the plain client with no proxy.
			if (!TextUtils.isEmpty(host)) {
				SpeechLogger.logD("host: " + host + ",port: " + port);
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
						host, Integer.valueOf(port)));
			}
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			// A 30-second limit applies both to connecting and to waiting for data.
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// HTTPS connections on port 443 go through the TLS factory; plain HTTP uses the
			// standard socket factory on port 80.
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);
			defaultHttpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// The fallback client has none of the proxy, timeout or TLS settings above.
			defaultHttpClient = new DefaultHttpClient();
		}
		return defaultHttpClient;
	}

	/**
	 * Creates sockets from its own TLS SSLContext, initialised with the platform's default X.509
	 * trust managers and no key managers.
	 */
	private class TlsSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			// A null key store gives the platform's trusted CA certificates.
			tmf.init((KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			TrustManager[] managers = trustManagers.length == 0
					? new TrustManager[] { new TrustManager() {} }
					: trustManagers;
			sslContext.init(null, managers, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// This overload layers TLS over an already connected socket, as used when a connection
			// passes through a proxy.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
