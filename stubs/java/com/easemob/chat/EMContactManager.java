// Stand-in for the EaseMob SDK's EMContactManager: per-user contact lists and blacklists kept in memory;
// invitations, answers and deletions go to the other user through EMRelay and reach their EMContactListener
// on the main thread.
package com.easemob.chat;

import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();

	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
	private volatile EMContactListener listener;

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	public void removeContactListener() {
		listener = null;
	}

	private static String me() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null)
			throw new EaseMobException(EMError.NOT_LOGIN, "not logged in");
		return me;
	}

	private static void checkPeer(String me, String user) throws EaseMobException {
		if (user == null || user.length() == 0 || user.equals(me))
			throw new EaseMobException(EMError.GENERAL_ERROR, "invalid user: " + user);
	}

	private synchronized Set<String> set(Map<String, Set<String>> map, String owner) {
		Set<String> s = map.get(owner);
		if (s == null)
			map.put(owner, s = new LinkedHashSet<String>());
		return s;
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(set(contacts, me()));
	}

	/** Blocking; sends a friend invitation. */
	public void addContact(String username, String reason) throws EaseMobException {
		String me = me();
		checkPeer(me, username);
		EMRelay.post(new EMRelay.Event(EMRelay.INVITE, me, username, reason, null));
	}

	public void deleteContact(String username) throws EaseMobException {
		String me = me();
		checkPeer(me, username);
		synchronized (this) {
			set(contacts, me).remove(username);
		}
		EMRelay.post(new EMRelay.Event(EMRelay.DELETED, me, username, null, null));
	}

	void accept(String username) throws EaseMobException {
		String me = me();
		checkPeer(me, username);
		synchronized (this) {
			set(contacts, me).add(username);
		}
		EMRelay.post(new EMRelay.Event(EMRelay.AGREED, me, username, null, null));
	}

	void refuse(String username) throws EaseMobException {
		String me = me();
		checkPeer(me, username);
		EMRelay.post(new EMRelay.Event(EMRelay.REFUSED, me, username, null, null));
	}

	/** Never null. */
	public synchronized List<String> getBlackListUsernames() {
		String me = EMChatManager.getInstance().getCurrentUser();
		return me == null ? new ArrayList<String>() : new ArrayList<String>(set(blacklists, me));
	}

	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		String me = me();
		checkPeer(me, username);
		synchronized (this) {
			set(blacklists, me).add(username);
		}
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		String me = me();
		synchronized (this) {
			set(blacklists, me).remove(username);
		}
	}

	/** Runs on the main thread for a contact event addressed to the logged-in user. */
	void handle(EMRelay.Event e) {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null)
			return;
		EMContactListener l = listener;
		List<String> who = Collections.singletonList(e.from);
		if (EMRelay.INVITE.equals(e.kind)) {
			if (EMChatManager.getInstance().getChatOptions().getAcceptInvitationAlways()) {
				try {
					accept(e.from);
				} catch (EaseMobException ex) {
					return;
				}
				if (l != null)
					l.onContactAdded(who);
			} else if (l != null)
				l.onContactInvited(e.from, e.reason);
		} else if (EMRelay.AGREED.equals(e.kind)) {
			synchronized (this) {
				set(contacts, me).add(e.from);
			}
			if (l != null) {
				l.onContactAgreed(e.from);
				l.onContactAdded(who);
			}
		} else if (EMRelay.REFUSED.equals(e.kind)) {
			if (l != null)
				l.onContactRefused(e.from);
		} else if (EMRelay.DELETED.equals(e.kind)) {
			synchronized (this) {
				set(contacts, me).remove(e.from);
			}
			if (l != null)
				l.onContactDeleted(who);
		}
	}
}
