// Stand-in for the Umeng feedback SDK's Conversation: a feedback thread; the user's replies are kept in
// SharedPreferences under the conversation id.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final SharedPreferences prefs;
	private final String id;

	public Conversation(Context context, String id) {
		this.prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public synchronized List<String> getReplies() {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray a = new JSONArray(prefs.getString("replies_" + id, "[]"));
			for (int i = 0; i < a.length(); i++)
				list.add(a.getString(i));
		} catch (JSONException ignored) {
		}
		return list;
	}

	public synchronized void addUserReply(String text) {
		JSONArray a = new JSONArray(getReplies());
		a.put(text);
		prefs.edit().putString("replies_" + id, a.toString()).commit();
	}
}
