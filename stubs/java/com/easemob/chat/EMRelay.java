// Stand-in hook of the EaseMob stand-in: every message and contact event one user sends to another goes
// through here. The default transport keeps a per-user inbox in this process; a transport that talks to a
// server can be set instead (its post/fetch then do network work, so callers must not be on the main thread).
// EMChatManager.pull() fetches the logged-in user's inbox and dispatches it.
package com.easemob.chat;

import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMRelay {
	public static final String MESSAGE = "message";
	public static final String INVITE = "invite";
	public static final String AGREED = "agreed";
	public static final String REFUSED = "refused";
	public static final String DELETED = "deleted";

	public static class Event {
		public final String kind;
		public final String from;
		public final String to;
		/** Invitation reason; null for other kinds. */
		public final String reason;
		/** The receiver's copy of the message for MESSAGE events. */
		public final EMMessage message;

		public Event(String kind, String from, String to, String reason, EMMessage message) {
			this.kind = kind;
			this.from = from;
			this.to = to;
			this.reason = reason;
			this.message = message;
		}
	}

	public interface Transport {
		void post(Event event) throws Exception;

		/** Removes and returns the events waiting for the user, oldest first. */
		List<Event> fetch(String user) throws Exception;
	}

	private static class Local implements Transport {
		private final Map<String, List<Event>> inbox = new HashMap<String, List<Event>>();

		public synchronized void post(Event event) {
			List<Event> l = inbox.get(event.to);
			if (l == null)
				inbox.put(event.to, l = new ArrayList<Event>());
			l.add(event);
		}

		public synchronized List<Event> fetch(String user) {
			List<Event> l = inbox.remove(user);
			return l == null ? new ArrayList<Event>() : l;
		}
	}

	private static volatile Transport transport = new Local();

	public static void setTransport(Transport t) {
		transport = t != null ? t : new Local();
	}

	static void post(Event event) throws EaseMobException {
		try {
			transport.post(event);
		} catch (Exception e) {
			throw new EaseMobException(EMError.GENERAL_ERROR, String.valueOf(e.getMessage()));
		}
		EMChatManager.getInstance().pull();
	}

	static List<Event> fetch(String user) {
		try {
			return transport.fetch(user);
		} catch (Exception e) {
			return new ArrayList<Event>();
		}
	}
}
