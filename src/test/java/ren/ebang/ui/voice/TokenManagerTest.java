/*
 * Tests the speech SDK's TokenManager against the test server. A token is fetched on first use and
 * reused after that. Clearing it or giving different credentials fetches a new one, the same
 * credentials keep it, and empty credentials give null. The last test points the JVM's HTTP proxy
 * properties at a local socket and checks that the token request opens a CONNECT tunnel through it
 * to the sign-in host on port 443.
 */
package ren.ebang.ui.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.speechsynthesizer.utility.token.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ren.ebang.AppRun;

/** The speech SDK's TokenManager against the sign-in service at https://openapi.baidu.com (the backend stand-in's TLS side). */
@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {
	private TokenManager tokens;

	@Before
	public void setUp() {
		AppRun.startServer();
		tokens = TokenManager.getInstance(RuntimeEnvironment.getApplication());
		// Fresh random credentials in each test, so no token kept from an earlier test can match.
		tokens.setCredentials("ak-" + UUID.randomUUID(), "sk-" + UUID.randomUUID());
	}

	@Test
	public void getTokenFetchesATokenOnceAndKeepsIt() {
		String token = tokens.getToken();
		// Tokens are expected to begin with "24."; if one does not, the assertion message shows
		// it.
		assertTrue(token, token.startsWith("24."));
		assertEquals(token, tokens.getToken());
	}

	@Test
	public void clearTokenOrNewCredentialsFetchAgainAndNoCredentialsGiveNone() {
		String first = tokens.getToken();
		tokens.clearToken();
		String second = tokens.getToken();
		assertNotEquals(first, second);

		String[] keys = {"ak-" + UUID.randomUUID(), "sk"};
		tokens.setCredentials(keys[0], keys[1]);
		String third = tokens.getToken();
		assertNotEquals(second, third);
		tokens.setCredentials(keys[0], keys[1]);
		assertEquals("the same credentials keep the token", third, tokens.getToken());

		tokens.setCredentials("", "");
		assertNull(tokens.getToken());
	}

	@Test
	public void theTokenRequestGoesThroughTheNetworksProxy() throws Exception {
		// The socket listens on loopback with a backlog of 1 on a port the system picks. The 10 s
		// accept timeout ends the waiting task if no request comes, and the exception text then
		// becomes the line asserted on.
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			proxy.setSoTimeout(10000);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
			CompletableFuture<String> asked = CompletableFuture.supplyAsync(() -> {
				try (Socket s = proxy.accept()) {
					// Only the first request line is read: an HTTPS request sent through an HTTP
					// proxy begins with CONNECT host:port.
					return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				} catch (IOException e) {
					return e.toString();
				}
			});
			// The token itself is ignored here; only the line the proxy received is checked.
			tokens.getToken();
			String line = asked.get(15, TimeUnit.SECONDS);
			assertTrue(line, line.startsWith("CONNECT openapi.baidu.com:443 "));
		} finally {
			// Cleared even when an assertion fails, so later tests in the same JVM do not send
			// requests to the closed proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
