// Stand-in for the EaseMob SDK's EMContactManager: invitations and answers go to the other user through EMRelay and
// reach their EMContactListener on the main thread. The logged-in user's blacklist is the relay's (the backend's),
// refreshed by every pull.
package com.easemob.chat;

import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMContactManager {
	private static final EMContactManager INSTANCE = new EMContactManager();

	private String owner;
	private List<String> blacklist = new ArrayList<String>();
	private volatile EMContactListener listener;

	public static EMContactManager getInstance() {
		return INSTANCE;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	private static String peer(String user) throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null)
			throw new EaseMobException(EMError.NOT_LOGIN, "not logged in");
		if (user == null || user.length() == 0 || user.equals(me))
			throw new EaseMobException(EMError.GENERAL_ERROR, "invalid user: " + user);
		return user;
	}

	/** Blocking; sends a friend invitation. */
	public void addContact(String username, String reason) throws EaseMobException {
		EMRelay.post(EMChatManager.getInstance().token(), EMRelay.INVITE, peer(username), reason, null);
	}

	/** Blocking; answers an invitation (EMRelay.AGREED or REFUSED). */
	void answer(String username, String kind) throws EaseMobException {
		EMRelay.post(EMChatManager.getInstance().token(), kind, peer(username), null, null);
	}

	/** Never null. */
	public synchronized List<String> getBlackListUsernames() {
		String me = EMChatManager.getInstance().getCurrentUser();
		return me != null && me.equals(owner) ? new ArrayList<String>(blacklist) : new ArrayList<String>();
	}

	synchronized void update(String user, List<String> blocked) {
		owner = user;
		blacklist = blocked;
	}

	/** Runs on the main thread for a contact event addressed to the logged-in user. */
	void handle(EMRelay.Event e) {
		EMContactListener l = listener;
		if (l == null)
			return;
		List<String> who = Collections.singletonList(e.from);
		if (EMRelay.INVITE.equals(e.kind))
			l.onContactInvited(e.from, e.reason);
		else if (EMRelay.AGREED.equals(e.kind)) {
			l.onContactAgreed(e.from);
			l.onContactAdded(who);
		} else if (EMRelay.REFUSED.equals(e.kind))
			l.onContactRefused(e.from);
		else if (EMRelay.DELETED.equals(e.kind))
			l.onContactDeleted(who);
	}
}
