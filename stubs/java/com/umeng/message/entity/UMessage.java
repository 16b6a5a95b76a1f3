// Stand-in for the Umeng push SDK's UMessage: a push message parsed from its JSON
// ({"msg_id", "display_type", "body": {"title", "text", "ticker", "custom"}, "extra": {...}}).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
	public String msg_id;
	public String display_type;
	public String title;
	public String text;
	public String ticker;
	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();

	public UMessage(JSONObject json) throws JSONException {
		msg_id = json.optString("msg_id", null);
		display_type = json.optString("display_type", null);
		JSONObject body = json.optJSONObject("body");
		if (body == null)
			body = json;
		title = body.optString("title", null);
		text = body.optString("text", null);
		ticker = body.optString("ticker", null);
		custom = body.optString("custom", null);
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			for (Iterator<String> it = ex.keys(); it.hasNext();) {
				String k = it.next();
				extra.put(k, ex.getString(k));
			}
		}
	}
}
