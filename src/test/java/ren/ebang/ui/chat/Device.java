package ren.ebang.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ren.ebang.AppRun;
import ren.ebang.service.HXLand;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.util.MD5;

/** Another user's phone: a new user acting over HTTP on the backend and its chat relay, as a second device does. */
final class Device {
	/**
	 * id is the backend userId. It is also the chat user that send and await address.
	 */
	final String id, name;
	private final String cookie, token;
	private final List<JSONObject> inbox = new ArrayList<>();

	Device(String nickname) {
		this(AppRun.newUser(nickname), nickname);
	}

	/** The user of that phone (password 123456) signing in on this device, chat included (which squeezes out a
	 * chat login of the same user elsewhere). */
	Device(String phone, String nickname) {
		name = nickname;
		cookie = AppRun.session(phone);
		JSONObject login = JSON.parseObject(AppRun.post("/api/user/login", "loginCode", phone, "password", MD5.md5Encryption("123456")));
		id = login.getString("userId");
		// The chat login needs the imPassword from the backend login reply, so the backend login
		// must come first.
		token = JSON.parseObject(AppRun.post("/stub/im/login", "user", id, "password", login.getString("imPassword"))).getString("token");
	}

	/** A backend call with this device's session; answers the reply. */
	JSONObject api(String path, String... kv) {
		return JSON.parseObject(AppRun.postAs(cookie, path, kv));
	}

	/** A chat event to another user (kind invite/agreed/refused/message); answers the relay's reply. */
	JSONObject send(String kind, String to, String reason, JSONObject message) {
		// A null reason or message goes out as "", which await treats as "no message".
		return JSON.parseObject(AppRun.post("/stub/im/post", "token", token, "kind", kind, "to", to,
				"reason", reason == null ? "" : reason, "body", message == null ? "" : message.toJSONString()));
	}

	/** A chat message of the given type and fields (text, address/latitude/longitude, url/thumb) to the user. */
	JSONObject say(String to, String type, Object... fields) {
		JSONObject m = new JSONObject();
		m.put("id", UUID.randomUUID().toString());
		m.put("type", type);
		m.put("from", id);
		m.put("to", to);
		m.put("time", System.currentTimeMillis());
		// fields alternate key, value. An odd count throws ArrayIndexOutOfBoundsException, and a
		// non-String key throws ClassCastException.
		for (int i = 0; i < fields.length; i += 2) {
			m.put((String) fields[i], fields[i + 1]);
		}
		return send("message", to, null, m);
	}

	/** Stores a picture on the chat relay as the SDK does before sending it; answers {url, thumbnail url}. */
	String[] upload(String name, byte[] data) {
		JSONObject o = JSON.parseObject(AppRun.post("/stub/im/file", "token", token, "name", name,
				"data", java.util.Base64.getEncoder().encodeToString(data)));
		return new String[] { o.getString("url"), o.getString("thumb") };
	}

	/** Waits for the first event of that kind from the user; answers it (with its message parsed, if any). */
	JSONObject await(String kind, String from) {
		// An array holds the result because the lambda cannot assign a local.
		JSONObject[] found = new JSONObject[1];
		AppRun.waitFor(() -> {
			JSONArray events = JSON.parseObject(AppRun.post("/stub/im/fetch", "token", token)).getJSONArray("events");
			for (int i = 0; events != null && i < events.size(); i++) {
				// Every fetched event is kept in inbox, so events of other kinds or senders stay
				// there for a later await.
				inbox.add(events.getJSONObject(i));
			}
			for (JSONObject e : inbox) {
				if (kind.equals(e.getString("kind")) && from.equals(e.getString("from"))) {
					// Removing while iterating is only safe because the loop returns at once.
					// Continuing would throw ConcurrentModificationException.
					inbox.remove(e);
					found[0] = e;
					return true;
				}
			}
			return false;
		});
		String body = found[0].getString("body");
		if (body != null && !body.isEmpty()) {
			found[0].put("message", JSON.parseObject(body));
		}
		return found[0];
	}

	/** Befriends another user on the backend, as accepting a request does. */
	void befriend(String other) {
		// Status "0" is the only reply counted as success.
		assertEquals("0", api("/api/user/addFriend", "friendUserId", other).getString("status"));
	}

	// ---- this phone's app ----

	/** Signs in through the login screen, runs the chat login (HXLand) and the other services it starts that are
	 * given, and waits for the chat login; answers MainActivity. */
	@SafeVarargs
	static MainActivity signIn(String phone, Class<? extends Service>... services) {
		MainActivity main = AppRun.signIn(phone);
		List<Class<? extends Service>> types = new ArrayList<>(List.of(services));
		// HXLand always runs, whether or not it was passed.
		types.add(HXLand.class);
		run(types);
		// The "item_new_friends" entry appears in the contact list once the chat login is done.
		AppRun.waitFor(() -> ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey("item_new_friends"));
		return main;
	}

	/** Runs the services the app started that are of these types (the others are dropped), as the system would. */
	static void run(List<Class<? extends Service>> types) {
		// Polls until the queue is empty. Services started while others run are therefore handled
		// too, and services of other types are discarded.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			for (Class<? extends Service> type : types) {
				if (i.getComponent().getClassName().equals(type.getName())) {
					// Flags 0, startId 1.
					Robolectric.buildService(type, i).create().startCommand(0, 1);
				}
			}
		}
		// Lets work posted to the main thread by the services run before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks row i of a list (header rows count) as a person does. */
	static void click(ListView list, int i) {
		AppRun.tap(list);
		// Position and row id are both i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
