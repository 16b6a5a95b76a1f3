// Stand-in for the Umeng feedback SDK's FeedbackAgent: one default conversation per install (a stable random
// id kept in SharedPreferences); there is no feedback server to sync with.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public void sync() {
	}

	public Conversation getDefaultConversation() {
		SharedPreferences p = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		String id = p.getString("default_conversation", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			p.edit().putString("default_conversation", id).commit();
		}
		return new Conversation(context, id);
	}
}
