// Stand-in hook of the EaseMob stand-in: the chat server is the backend stand-in (stubs/server), reached over HTTP
// at /stub/im/*. login hands out a session token for a chat user (user id + the imPassword the app was given; a
// newer login elsewhere supersedes it), post leaves an event in the receiver's inbox, fetch takes the inbox with the
// user's blacklist, file stores a picture. Every call blocks: never call from the main thread.
package com.easemob.chat;

import android.util.Base64;

import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class EMRelay {
	static final String MESSAGE = "message";
	static final String INVITE = "invite";
	static final String AGREED = "agreed";
	static final String REFUSED = "refused";
	static final String DELETED = "deleted";
	private static final String SERVER = "http://api.service.example/stub/im/";

	static class Event {
		final String kind;
		final String from;
		/** Invitation reason; null for other kinds. */
		final String reason;
		/** The received message for MESSAGE events. */
		final EMMessage message;

		Event(String kind, String from, String reason, EMMessage message) {
			this.kind = kind;
			this.from = from;
			this.reason = reason;
			this.message = message;
		}
	}

	/** What fetch hands back; conflict: the session was taken over by a login elsewhere. */
	static class Inbox {
		boolean conflict;
		final List<Event> events = new ArrayList<Event>();
		final List<String> blacklist = new ArrayList<String>();
	}

	static String login(String user, String password) throws EaseMobException {
		return call("login", "user", user, "password", password).optString("token");
	}

	static void post(String token, String kind, String to, String reason, EMMessage message) throws EaseMobException {
		try {
			call("post", "token", token, "kind", kind, "to", to, "reason", reason,
					"body", message == null ? null : message.toJson().toString());
		} catch (org.json.JSONException e) {
			throw new EaseMobException(EMError.GENERAL_ERROR, e.getMessage());
		}
	}

	static Inbox fetch(String token) throws EaseMobException {
		Inbox in = new Inbox();
		JSONObject o;
		try {
			o = call("fetch", "token", token);
		} catch (EaseMobException e) {
			if (e.getErrorCode() != EMError.CONNECTION_CONFLICT)
				throw e;
			in.conflict = true;
			return in;
		}
		JSONArray events = o.optJSONArray("events");
		for (int i = 0; events != null && i < events.length(); i++) {
			JSONObject e = events.optJSONObject(i);
			String body = e.optString("body", "");
			try {
				in.events.add(new Event(e.optString("kind"), e.optString("from"), e.optString("reason", null),
						body.length() == 0 ? null : EMMessage.fromJson(new JSONObject(body))));
			} catch (org.json.JSONException ex) {
				// a malformed event is dropped
			}
		}
		JSONArray black = o.optJSONArray("blacklist");
		for (int i = 0; black != null && i < black.length(); i++)
			in.blacklist.add(black.optString(i));
		return in;
	}

	/** Uploads a picture; answers its URL and its thumbnail's URL. */
	static String[] upload(String token, File file) throws EaseMobException {
		byte[] data;
		try {
			data = Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new EaseMobException(EMError.INVALID_FILE, "cannot read " + file);
		}
		JSONObject o = call("file", "token", token, "name", file.getName(), "data", Base64.encodeToString(data, Base64.NO_WRAP));
		return new String[] { o.optString("url"), o.optString("thumb") };
	}

	/** A form POST; status "0" answers the reply, "2" is a conflict, anything else an error with the reply's msg. */
	private static JSONObject call(String op, String... kv) throws EaseMobException {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2)
				if (kv[i + 1] != null)
					form.append(form.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(SERVER + op).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			JSONObject o = new JSONObject(body.toString("UTF-8"));
			String status = o.optString("status");
			if ("0".equals(status))
				return o;
			throw new EaseMobException("2".equals(status) ? EMError.CONNECTION_CONFLICT
					: "401".equals(status) ? EMError.NOT_LOGIN : "3".equals(status) ? EMError.INVALID_PASSWORD_USERNAME
					: EMError.GENERAL_ERROR, o.optString("msg"));
		} catch (EaseMobException e) {
			throw e;
		} catch (Exception e) {
			throw new EaseMobException(EMError.GENERAL_ERROR, String.valueOf(e.getMessage()));
		}
	}
}
