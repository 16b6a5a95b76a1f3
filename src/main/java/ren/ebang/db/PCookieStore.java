/*
 * Keeps HTTP client cookies across app restarts by storing them as one JSON array string under a
 * fixed key in private SharedPreferences. Every public operation runs under a static lock shared
 * by all instances. Each one loads the whole list, changes it and writes it back with a blocking
 * commit, so two instances on the same Context never interleave a read-modify-write. addCookie
 * replaces any cookie with the same name, domain and path, while clearExpired and clear remove
 * entries. load and save are the only code that reads or writes the stored text, so their JSON
 * field names must stay in step.
 */
package ren.ebang.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 持久化的CookieStore：cookie保存在sharepreferences中，同一Context上新建的实例能读到之前保存的cookie
 */
public class PCookieStore implements CookieStore {
	private static final String PREFS_NAME = "CookieStore";
	private static final String COOKIES_KEY = "cookies";
	/**
	 * Static rather than per instance because every instance reads and writes the same preferences
	 * entry.
	 */
	private static final Object LOCK = new Object();
	private SharedPreferences cookiePrefs;

	public PCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void addCookie(Cookie cookie) {
		if (cookie == null) {
			return;
		}
		synchronized (LOCK) {
			List<Cookie> cookies = load();
			// Removes each stored cookie that matches by name, case-insensitive domain and path,
			// so a new value for the same cookie replaces the old one instead of adding a second
			// entry.
			for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
				if (sameCookie(it.next(), cookie)) {
					it.remove();
				}
			}
			// 已过期的cookie只用来删除同名cookie
			if (!cookie.isExpired(new Date())) {
				cookies.add(cookie);
			}
			save(cookies);
		}
	}

	@Override
	public List<Cookie> getCookies() {
		synchronized (LOCK) {
			// load builds a new list on each call, so a caller changing the returned list does not
			// change what is stored.
			return load();
		}
	}

	@Override
	public boolean clearExpired(Date date) {
		synchronized (LOCK) {
			List<Cookie> cookies = load();
			boolean removed = false;
			for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
				if (it.next().isExpired(date)) {
					it.remove();
					removed = true;
				}
			}
			// Writes only when something was removed, so a sweep that finds nothing expired costs
			// no commit.
			if (removed) {
				save(cookies);
			}
			return removed;
		}
	}

	@Override
	public void clear() {
		synchronized (LOCK) {
			cookiePrefs.edit().remove(COOKIES_KEY).commit();
		}
	}

	private static boolean sameCookie(Cookie a, Cookie b) {
		// String.valueOf turns a null domain into "null", so two null domains compare equal
		// without a NullPointerException; a null path counts as "/" through pathOf.
		return a.getName().equals(b.getName())
				&& String.valueOf(a.getDomain()).equalsIgnoreCase(String.valueOf(b.getDomain()))
				&& pathOf(a).equals(pathOf(b));
	}

	private static String pathOf(Cookie c) {
		return c.getPath() == null ? "/" : c.getPath();
	}

	private List<Cookie> load() {
		List<Cookie> cookies = new ArrayList<Cookie>();
		String saved = cookiePrefs.getString(COOKIES_KEY, null);
		if (saved == null) {
			return cookies;
		}
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// The null fallbacks keep an absent value, domain or path as null, which matches
				// save: putOpt leaves null fields out.
				BasicClientCookie c = new BasicClientCookie(o.getString("name"), o.optString("value", null));
				c.setDomain(o.optString("domain", null));
				c.setPath(o.optString("path", null));
				// Expiry is stored as epoch milliseconds; without it the cookie has no expiry date
				// and BasicClientCookie.isExpired reports false for it.
				if (o.has("expiry")) {
					c.setExpiryDate(new Date(o.getLong("expiry")));
				}
				c.setSecure(o.optBoolean("secure"));
				c.setVersion(o.optInt("version"));
				if (o.has("domainAttr")) {
					c.setAttribute(ClientCookie.DOMAIN_ATTR, o.getString("domainAttr"));
				}
				if (o.has("pathAttr")) {
					c.setAttribute(ClientCookie.PATH_ATTR, o.getString("pathAttr"));
				}
				cookies.add(c);
			}
		} catch (JSONException e) {
			// One malformed entry discards the whole list, so the store reads as empty rather than
			// partial until the next save overwrites the text.
			cookies.clear();
		}
		return cookies;
	}

	private void save(List<Cookie> cookies) {
		JSONArray array = new JSONArray();
		try {
			for (Cookie c : cookies) {
				JSONObject o = new JSONObject();
				o.put("name", c.getName());
				o.putOpt("value", c.getValue());
				o.putOpt("domain", c.getDomain());
				o.putOpt("path", c.getPath());
				if (c.getExpiryDate() != null) {
					o.put("expiry", c.getExpiryDate().getTime());
				}
				o.put("secure", c.isSecure());
				o.put("version", c.getVersion());
				// Attributes exist only on ClientCookie implementations; other cookies are saved
				// without them.
				if (c instanceof ClientCookie) {
					o.putOpt("domainAttr", ((ClientCookie) c).getAttribute(ClientCookie.DOMAIN_ATTR));
					o.putOpt("pathAttr", ((ClientCookie) c).getAttribute(ClientCookie.PATH_ATTR));
				}
				array.put(o);
			}
		} catch (JSONException e) {
			// On a JSON error nothing is written and the previously stored list stays in place.
			return;
		}
		// commit writes synchronously, so the lock held by the callers also covers the write.
		cookiePrefs.edit().putString(COOKIES_KEY, array.toString()).commit();
	}
}
