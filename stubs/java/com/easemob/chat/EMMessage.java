// Stand-in for the EaseMob SDK's EMMessage: one chat message (type, sender, receiver, time, body, attributes,
// direction, send status, unread flag).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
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

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked;
	public boolean isDelivered;
	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private String msgId = UUID.randomUUID().toString();
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();
	private boolean unread;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.SEND);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.to = EMChatManager.getInstance().getCurrentUser();
		m.unread = true;
		return m;
	}

	/** The copy the receiving user gets. */
	EMMessage copyForReceiver() {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.chatType = chatType;
		m.body = body;
		m.msgId = msgId;
		m.from = from;
		m.to = to;
		m.msgTime = msgTime;
		m.unread = true;
		m.status = Status.SUCCESS;
		m.attributes.putAll(attributes);
		return m;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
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

	public void setMsgId(String msgId) {
		this.msgId = msgId;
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

	/** The other party of the conversation this message belongs to. */
	public String getUserName() {
		return direct == Direct.SEND ? to : from;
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

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object v = attributes.get(key);
		if (!(v instanceof String))
			throw new EaseMobException("attribute " + key + " not found");
		return (String) v;
	}

	public String getStringAttribute(String key, String def) {
		Object v = attributes.get(key);
		return v instanceof String ? (String) v : def;
	}

	public boolean getBooleanAttribute(String key, boolean def) {
		Object v = attributes.get(key);
		return v instanceof Boolean ? (Boolean) v : def;
	}
}
