// Stand-in for the EaseMob SDK's EMConversation: the messages exchanged with one peer, kept in memory, with an
// unread counter.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage m : messages)
			if (m.getMsgId().equals(msgId))
				return m;
		return null;
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : messages)
			if (m.direct == EMMessage.Direct.RECEIVE && m.isUnread())
				n++;
		return n;
	}

	public synchronized void resetUnreadMsgCount() {
		for (EMMessage m : messages)
			m.setUnread(false);
	}

	/** Adds a message in time order; a message whose id is already here is ignored. */
	public synchronized void addMessage(EMMessage msg) {
		if (getMessage(msg.getMsgId()) != null)
			return;
		int i = messages.size();
		while (i > 0 && messages.get(i - 1).getMsgTime() > msg.getMsgTime())
			i--;
		messages.add(i, msg);
	}
}
