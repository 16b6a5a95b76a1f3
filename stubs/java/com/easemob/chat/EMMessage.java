// Stand-in for the EaseMob SDK's EMMessage: one chat message (type, sender, receiver, time, body, direction,
// send status, unread flag). On the wire (EMRelay) a message is a JSON object made by toJson/fromJson.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, VIDEO, FILE, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Direct direct;
	public Status status = Status.CREATE;
	private final Type type;
	private MessageBody body;
	private String msgId = UUID.randomUUID().toString();
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private boolean unread;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.SEND);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	/** The wire form: id, type, from, to, time and the body's fields. */
	JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject().put("id", msgId).put("type", type.name()).put("from", from).put("to", to)
				.put("time", msgTime);
		if (body instanceof TextMessageBody)
			o.put("text", ((TextMessageBody) body).getMessage());
		else if (body instanceof LocationMessageBody) {
			LocationMessageBody l = (LocationMessageBody) body;
			o.put("address", l.getAddress()).put("latitude", l.getLatitude()).put("longitude", l.getLongitude());
		} else if (body instanceof FileMessageBody) {
			FileMessageBody f = (FileMessageBody) body;
			o.put("url", f.remoteUrl).put("name", f.fileName);
			if (body instanceof ImageMessageBody)
				o.put("thumb", ((ImageMessageBody) body).thumbnailUrl);
		}
		return o;
	}

	/** A received message (unread) from its wire form. */
	static EMMessage fromJson(JSONObject o) {
		EMMessage m = new EMMessage(Type.valueOf(o.optString("type", "TXT")), Direct.RECEIVE);
		m.msgId = o.optString("id", m.msgId);
		m.from = o.optString("from", null);
		m.to = o.optString("to", null);
		m.msgTime = o.optLong("time", m.msgTime);
		m.unread = true;
		m.status = Status.SUCCESS;
		// Only text, location and image messages get a body here; any other type arrives with a
		// null body, whereas the SDK delivers voice, video and file messages with their bodies.
		if (m.type == Type.TXT)
			m.body = new TextMessageBody(o.optString("text", ""));
		else if (m.type == Type.LOCATION)
			m.body = new LocationMessageBody(o.optString("address", ""), o.optDouble("latitude", 0), o.optDouble("longitude", 0));
		else if (m.type == Type.IMAGE) {
			ImageMessageBody image = new ImageMessageBody(null);
			image.thumbnailUrl = o.optString("thumb", null);
			image.remoteUrl = o.optString("url", null);
			image.fileName = o.optString("name", null);
			m.body = image;
		}
		return m;
	}

	/** A file body not yet on the server: the file to upload before sending, else null. */
	File pendingUpload() {
		if (!(body instanceof FileMessageBody))
			return null;
		FileMessageBody f = (FileMessageBody) body;
		return f.remoteUrl == null && f.localUrl != null ? new File(f.localUrl) : null;
	}

	public Type getType() {
		return type;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
}
