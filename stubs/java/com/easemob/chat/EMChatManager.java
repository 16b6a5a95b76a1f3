// Stand-in for the EaseMob SDK's EMChatManager: login state (remembered by EMChat), per-user conversations
// kept in memory for the life of the process, message sending through EMRelay, and delivery of received
// messages (into the conversation, then an ordered broadcast with extras "msgid", "from", "type" on
// getNewMessageBroadcastAction()). Callbacks and listeners run on the main thread.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final List<Intent> pendingBroadcasts = new ArrayList<Intent>();
	private final EMChatOptions options = new EMChatOptions();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void login(final String username, String password, final EMCallBack callback) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			post(new Runnable() {
				public void run() {
					if (callback != null)
						callback.onError(EMError.INVALID_PASSWORD_USERNAME, "username or password is empty");
				}
			});
			return;
		}
		currentUser = username;
		EMChat.getInstance().saveSession(username);
		post(new Runnable() {
			public void run() {
				for (EMConnectionListener l : connectionListeners)
					l.onConnected();
				if (callback != null)
					callback.onSuccess();
			}
		});
		pull();
	}

	/** Process start (EMChat.init): nothing in memory yet; the remembered user, if any, is logged in again. */
	void reset(String username) {
		synchronized (this) {
			conversations.clear();
		}
		synchronized (pendingBroadcasts) {
			pendingBroadcasts.clear();
		}
		connectionListeners.clear();
		currentUser = username;
		pull();
	}

	public void logout() {
		currentUser = null;
		EMChat.getInstance().saveSession(null);
	}

	public void logout(final EMCallBack callback) {
		logout();
		post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onSuccess();
			}
		});
	}

	public boolean updateCurrentUserNick(String nick) {
		String me = currentUser;
		if (me == null)
			return false;
		synchronized (nicks) {
			nicks.put(me, nick);
		}
		return true;
	}

	public String getCurrentUserNick() {
		synchronized (nicks) {
			return nicks.get(currentUser);
		}
	}

	/** Conversations live in memory for the whole process, so they are always loaded. */
	public void loadAllConversations() {
	}

	private synchronized Map<String, EMConversation> mine() {
		String me = currentUser == null ? "" : currentUser;
		Map<String, EMConversation> m = conversations.get(me);
		if (m == null)
			conversations.put(me, m = new HashMap<String, EMConversation>());
		return m;
	}

	public synchronized EMConversation getConversation(String username) {
		Map<String, EMConversation> m = mine();
		EMConversation c = m.get(username);
		if (c == null)
			m.put(username, c = new EMConversation(username));
		return c;
	}

	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(mine());
	}

	public synchronized boolean deleteConversation(String username) {
		return mine().remove(username) != null;
	}

	public synchronized boolean clearConversation(String username) {
		EMConversation c = mine().get(username);
		if (c == null)
			return false;
		c.clear();
		return true;
	}

	public synchronized int getUnreadMsgsCount() {
		int n = 0;
		for (EMConversation c : mine().values())
			n += c.getUnreadMsgCount();
		return n;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation c : mine().values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null)
				return m;
		}
		return null;
	}

	/** Stores a locally made message in the current user's conversation with its peer; nothing is sent. */
	public void importMessage(EMMessage msg, boolean unused) {
		String me = currentUser;
		String peer = me != null && me.equals(msg.getFrom()) ? msg.getTo() : msg.getFrom();
		if (peer != null)
			getConversation(peer).addMessage(msg);
	}

	/** Blocking send: stores the message in the conversation with its receiver and hands it to the relay. */
	public void sendMessage(EMMessage msg) throws EaseMobException {
		String me = currentUser;
		if (me == null) {
			msg.status = EMMessage.Status.FAIL;
			throw new EaseMobException(EMError.NOT_LOGIN, "not logged in");
		}
		if (msg.getFrom() == null)
			msg.setFrom(me);
		msg.direct = EMMessage.Direct.SEND;
		getConversation(msg.getTo()).addMessage(msg);
		msg.status = EMMessage.Status.INPROGRESS;
		try {
			EMRelay.post(new EMRelay.Event(EMRelay.MESSAGE, me, msg.getTo(), null, msg.copyForReceiver()));
		} catch (EaseMobException e) {
			msg.status = EMMessage.Status.FAIL;
			throw e;
		}
		msg.status = EMMessage.Status.SUCCESS;
		msg.isDelivered = true;
	}

	public void sendMessage(final EMMessage msg, final EMCallBack callback) {
		EaseMobException error = null;
		try {
			sendMessage(msg);
		} catch (EaseMobException e) {
			error = e;
		}
		final EaseMobException failure = error;
		post(new Runnable() {
			public void run() {
				if (callback == null)
					return;
				if (failure == null)
					callback.onSuccess();
				else
					callback.onError(failure.getErrorCode(), failure.getMessage());
			}
		});
	}

	/** Blocking; makes the inviter a contact and tells them. */
	public void acceptInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().accept(username);
	}

	public void refuseInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().refuse(username);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener))
			connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public String getNewMessageBroadcastAction() {
		Context c = EMChat.getInstance().getContext();
		return "easemob.newmsg." + (c == null ? "" : c.getPackageName());
	}

	/** Fetches what the relay holds for the logged-in user and dispatches it on the main thread. */
	public void pull() {
		String me = currentUser;
		if (me == null)
			return;
		for (final EMRelay.Event e : EMRelay.fetch(me)) {
			post(new Runnable() {
				public void run() {
					dispatch(e);
				}
			});
		}
	}

	private void dispatch(EMRelay.Event e) {
		if (EMContactManager.getInstance().getBlackListUsernames().contains(e.from))
			return;
		if (!EMRelay.MESSAGE.equals(e.kind)) {
			EMContactManager.getInstance().handle(e);
			return;
		}
		getConversation(e.from).addMessage(e.message);
		Intent i = new Intent(getNewMessageBroadcastAction());
		i.putExtra("msgid", e.message.getMsgId());
		i.putExtra("from", e.from);
		i.putExtra("type", e.message.getType().ordinal());
		synchronized (pendingBroadcasts) {
			pendingBroadcasts.add(i);
		}
		flushBroadcasts();
	}

	void flushBroadcasts() {
		Context c = EMChat.getInstance().getContext();
		if (c == null || !EMChat.getInstance().isAppInited())
			return;
		List<Intent> out;
		synchronized (pendingBroadcasts) {
			out = new ArrayList<Intent>(pendingBroadcasts);
			pendingBroadcasts.clear();
		}
		for (Intent i : out)
			c.sendOrderedBroadcast(i, null);
	}

	void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
