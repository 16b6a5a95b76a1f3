// Stand-in for the EaseMob SDK's EMChatManager: login (a session on the backend's chat relay, remembered by EMChat),
// a poller that pulls the logged-in user's inbox every 300 ms, per-user conversations kept in memory for the life
// of the process, sending through EMRelay (pictures uploaded first), delivery of received messages (into the
// conversation, then an ordered broadcast with extras "msgid", "from", "type" on getNewMessageBroadcastAction()),
// and CONNECTION_CONFLICT to the connection listeners when the same user logs in elsewhere. Callbacks and
// listeners run on the main thread.
package com.easemob.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	/**
	 * Memory only, emptied by reset; the real SDK keeps chat history in a local database across
	 * restarts.
	 */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final List<Intent> pendingBroadcasts = new ArrayList<Intent>();
	private boolean broadcasting;
	private final ScheduledExecutorService relay = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "em-relay");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile String currentUser;
	private volatile String token;

	private EMChatManager() {
		// Polls the relay where the real SDK keeps a connection to its server.
		relay.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				try {
					pull();
				} catch (RuntimeException e) {
					// a broken round must not end the polling
				}
			}
		}, 300, 300, TimeUnit.MILLISECONDS);
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** The session token, for calls on the relay. */
	String token() throws EaseMobException {
		String t = token;
		if (currentUser == null || t == null)
			throw new EaseMobException(EMError.NOT_LOGIN, "not logged in");
		return t;
	}

	/** Logs in on the relay off the main thread; the callback runs on the main thread. */
	public void login(final String username, final String password, final EMCallBack callback) {
		relay.execute(new Runnable() {
			public void run() {
				EaseMobException error = null;
				try {
					if (username == null || username.length() == 0 || password == null || password.length() == 0)
						throw new EaseMobException(EMError.INVALID_PASSWORD_USERNAME, "username or password is empty");
					String t = EMRelay.login(username, password);
					synchronized (EMChatManager.this) {
						currentUser = username;
						token = t;
					}
					EMChat.getInstance().saveSession(username, t);
				} catch (EaseMobException e) {
					error = e;
				}
				final EaseMobException failure = error;
				post(new Runnable() {
					public void run() {
						if (failure == null)
							for (EMConnectionListener l : connectionListeners)
								l.onConnected();
						if (callback == null)
							return;
						if (failure == null)
							callback.onSuccess();
						else
							callback.onError(failure.getErrorCode(), failure.getMessage());
					}
				});
			}
		});
	}

	/** Process start (EMChat.init): nothing in memory yet; the remembered session, if any, goes on. */
	void reset(String username, String sessionToken) {
		synchronized (this) {
			conversations.clear();
			currentUser = username;
			token = sessionToken;
		}
		synchronized (pendingBroadcasts) {
			pendingBroadcasts.clear();
			broadcasting = false;
		}
		connectionListeners.clear();
	}

	public void logout() {
		synchronized (this) {
			currentUser = null;
			token = null;
		}
		EMChat.getInstance().saveSession(null, null);
	}

	/**
	 * Sends nothing; the real SDK stores the nickname on its server.
	 */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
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

	/** Blocking send: stores the message in the conversation with its receiver, uploads its picture, relays it. */
	public void sendMessage(EMMessage msg) throws EaseMobException {
		msg.direct = EMMessage.Direct.SEND;
		msg.status = EMMessage.Status.INPROGRESS;
		try {
			String t = token();
			if (msg.getFrom() == null)
				msg.setFrom(currentUser);
			getConversation(msg.getTo()).addMessage(msg);
			File file = msg.pendingUpload();
			if (file != null) {
				String[] urls = EMRelay.upload(t, file);
				FileMessageBody body = (FileMessageBody) msg.getBody();
				body.remoteUrl = urls[0];
				if (body instanceof ImageMessageBody)
					((ImageMessageBody) body).thumbnailUrl = urls[1];
			}
			EMRelay.post(t, EMRelay.MESSAGE, msg.getTo(), null, msg);
		} catch (EaseMobException e) {
			msg.status = EMMessage.Status.FAIL;
			throw e;
		}
		msg.status = EMMessage.Status.SUCCESS;
	}

	/** Blocking; makes the inviter a contact and tells them. */
	public void acceptInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().answer(username, EMRelay.AGREED);
	}

	public void refuseInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().answer(username, EMRelay.REFUSED);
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

	/** Blocking: fetches what the relay holds for the logged-in user and dispatches it on the main thread. */
	public void pull() {
		final String me = currentUser;
		String t = token;
		if (me == null || t == null)
			return;
		EMRelay.Inbox in;
		try {
			in = EMRelay.fetch(t);
		} catch (EaseMobException e) {
			return; // offline or not logged in: tried again on the next round
		}
		if (in.conflict) {
			synchronized (this) {
				if (!t.equals(token))
					return;
				currentUser = null;
				token = null;
			}
			EMChat.getInstance().saveSession(null, null);
			post(new Runnable() {
				public void run() {
					for (EMConnectionListener l : connectionListeners)
						l.onDisconnected(EMError.CONNECTION_CONFLICT);
				}
			});
			return;
		}
		EMContactManager.getInstance().update(me, in.blacklist);
		for (final EMRelay.Event e : in.events) {
			post(new Runnable() {
				public void run() {
					if (me.equals(currentUser))
						dispatch(e);
				}
			});
		}
	}

	private void dispatch(EMRelay.Event e) {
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

	/** Sends the waiting new-message broadcasts one after another (the next once the last has gone round). */
	void flushBroadcasts() {
		Context c = EMChat.getInstance().getContext();
		Intent next;
		synchronized (pendingBroadcasts) {
			if (c == null || !EMChat.getInstance().isAppInited() || broadcasting || pendingBroadcasts.isEmpty())
				return;
			next = pendingBroadcasts.remove(0);
			broadcasting = true;
		}
		c.sendOrderedBroadcast(next, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				synchronized (pendingBroadcasts) {
					broadcasting = false;
				}
				flushBroadcasts();
			}
		}, null, 0, null, null);
	}

	void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
