package ren.ebang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import ren.ebang.global.EBangApplication;
import ren.ebang.ui.usermanage.EntryActivity;
import ren.ebang.util.MD5;

/** Runs the app the way a person does: the backend stand-in, then activities started by the ones before. */
public final class AppRun {
	private AppRun() {
	}

	/** Starts the backend stand-in (stubs/server) in this JVM unless something already listens on its port. */
	public static void startServer() {
		try {
			Class.forName("BackendStandIn").getMethod("startIfFree").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Takes the backend off the network (both its sides), as when the phone loses its connection; startServer() starts a fresh one. */
	public static void offline() {
		try {
			for (String side : new String[] { "server", "tls" }) {
				Field f = Class.forName("BackendStandIn").getDeclaredField(side);
				f.setAccessible(true);
				((HttpServer) f.get(null)).stop(0);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main thread run, time included, until the condition holds; the network answers on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Creates and shows the activity that {@code from} started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static long lastTap;

	/** Taps a view as a person does, never faster than the app's double-tap guard (MyUtil.isFastClick), then runs the main thread. */
	public static void tap(View view) {
		long wait = lastTap + 550 - System.currentTimeMillis();
		try {
			Thread.sleep(Math.max(0, wait));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		lastTap = System.currentTimeMillis();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next toast and answers its text (then forgets it, so the next call waits for a new one). */
	public static String toast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** A form POST to the backend as a second device would send it; answers the reply's body. */
	public static String post(String path, String... keysAndValues) {
		return postAs(null, path, keysAndValues);
	}

	/** Logs the user (password 123456) in over HTTP as a second device would; answers its session cookie for postAs. */
	public static String session(String phone) {
		String[] cookie = new String[1];
		send(null, cookie, "/api/user/login", "loginCode", phone, "password", MD5.md5Encryption("123456"));
		return cookie[0];
	}

	/** The user id of a registered user (password 123456), as the backend's login answers it. */
	public static String idOf(String phone) {
		return JSON.parseObject(post("/api/user/login", "loginCode", phone, "password", MD5.md5Encryption("123456"))).getString("userId");
	}

	/** The status the backend's login answers for this phone and password ("0" when it lets the user in). */
	public static String loginStatus(String phone, String password) {
		return JSON.parseObject(post("/api/user/login", "loginCode", phone, "password", MD5.md5Encryption(password))).getString("status");
	}

	/** Like post, sent with a session cookie from session(phone). */
	public static String postAs(String cookie, String path, String... keysAndValues) {
		return send(cookie, null, path, keysAndValues);
	}

	private static String send(String cookie, String[] setCookie, String path, String... keysAndValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example" + path).openConnection();
			c.setDoOutput(true);
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (setCookie != null) {
				setCookie[0] = c.getHeaderField("Set-Cookie").split(";")[0];
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				in.transferTo(body);
				return body.toString("UTF-8");
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The last code the backend sent to this phone, read from its outbox the way a person reads an SMS. */
	public static String lastCode(String phone) {
		JSONArray notes = JSON.parseObject(post("/stub/outbox", "phone", phone)).getJSONArray("data");
		return notes.getJSONObject(notes.size() - 1).getString("code");
	}

	/** Registers a new user with password 123456 on the backend and answers the phone number. */
	public static String newUser(String nickname) {
		String phone = "13" + String.format("%09d", new Random().nextInt(1000000000));
		post("/api/user/smsVerifyCode", "phoneNo", phone);
		String reply = post("/api/user/register", "phoneNo", phone, "smsVerifyCode", lastCode(phone),
				"password", MD5.md5Encryption("123456"), "nickname", nickname, "sex", "M", "birthday", "19900101");
		if (!"0".equals(JSON.parseObject(reply).getString("status"))) {
			throw new AssertionError(reply);
		}
		return phone;
	}

	/** Logs in through the app's own login screen, as a person does, and answers the screen it opens (MainActivity). */
	public static <T extends Activity> T signIn(String phone) {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		((EditText) entry.findViewById(R.id.account_number)).setText(phone);
		((EditText) entry.findViewById(R.id.password)).setText("123456");
		tap(entry.findViewById(R.id.ok_button));
		waitFor(() -> "1".equals(EBangApplication.getInstance().cacheLand.getSignIn()));
		return next(entry);
	}

	/** Whether the main screen's task tab shows what the backend answered: tasks, or its empty state. */
	public static boolean taskTabLoaded(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.pull_down_view);
		return main.findViewById(R.id.pull_down_linear).getVisibility() == View.VISIBLE
				|| list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
	}
}
