/*
 * Reads and writes the contacts table of the current account's chat database, keyed by user name,
 * with each method synchronized on the DAO instance.
 */
package ren.ebang.ui.usermanage.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人表
 */
public class UserDao {
	private Context context;

	public UserDao(Context context) {
		this.context = context;
	}

	/** 用新列表替换全部联系人 */
	public synchronized void saveContactList(List<User> contactList) {
		SQLiteDatabase db = ChatDBHelper.open(context);
		// The delete and the inserts share one transaction: if any step throws,
		// setTransactionSuccessful is skipped and the old list stays.
		db.beginTransaction();
		try {
			db.delete(ChatDBHelper.TABLE_CONTACTS, null, null);
			for (User user : contactList) {
				// replace overwrites on the username key, so a name that appears twice in the list
				// keeps its last entry.
				db.replace(ChatDBHelper.TABLE_CONTACTS, null, values(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void saveContact(User user) {
		ChatDBHelper.open(context).replace(ChatDBHelper.TABLE_CONTACTS, null, values(user));
	}

	public synchronized void deleteContact(String username) {
		ChatDBHelper.open(context).delete(ChatDBHelper.TABLE_CONTACTS, "username = ?",
				new String[] { username });
	}

	public synchronized Map<String, User> getContactList() {
		// LinkedHashMap keeps the query's ascending username order.
		Map<String, User> users = new LinkedHashMap<String, User>();
		Cursor cursor = ChatDBHelper.open(context).query(ChatDBHelper.TABLE_CONTACTS,
				new String[] { "username", "nick" }, null, null, null, null, "username");
		try {
			while (cursor.moveToNext()) {
				User user = new User(cursor.getString(0));
				user.setNick(cursor.getString(1));
				users.put(user.getUsername(), user);
			}
		} finally {
			cursor.close();
		}
		return users;
	}

	private ContentValues values(User user) {
		ContentValues values = new ContentValues();
		// Only the name and nick are written; the unread count is left out.
		values.put("username", user.getUsername());
		values.put("nick", user.getNick());
		return values;
	}
}
