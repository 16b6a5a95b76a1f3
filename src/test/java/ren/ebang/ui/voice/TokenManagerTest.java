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

import java.util.UUID;

import ren.ebang.AppRun;

/** The speech SDK's TokenManager against the sign-in service at https://openapi.baidu.com (the backend stand-in's TLS side). */
@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {
	private TokenManager tokens;

	@Before
	public void setUp() {
		AppRun.startServer();
		tokens = TokenManager.getInstance(RuntimeEnvironment.getApplication());
		tokens.setCredentials("ak-" + UUID.randomUUID(), "sk-" + UUID.randomUUID());
	}

	@Test
	public void getTokenFetchesATokenOnceAndKeepsIt() {
		String token = tokens.getToken();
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
}
