/*
 * Reads and writes friend request rows in the current account's invite table, with each method
 * synchronized on the DAO instance. Status is stored as the enum ordinal and turned back into the
 * enum through values() when read.
 */
package ren.ebang.ui.usermanage.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.ui.usermanage.im.activity.InviteMessage;
import ren.ebang.ui.usermanage.im.activity.InviteMessage.InviteMesageStatus;

/**
 * 好友申请消息表
 */
public class InviteMessgeDao {
	private Context context;

	public InviteMessgeDao(Context context) {
		this.context = context;
	}

	/** 保存申请（同一用户只保留最新一条），返回新记录id */
	public synchronized int saveMessage(InviteMessage message) {
		// Removing earlier rows from the same sender keeps one row per sender. The new insert gets
		// a larger id, so it sorts first in getMessagesList.
		deleteMessage(message.getFrom());
		ContentValues values = new ContentValues();
		values.put("username", message.getFrom());
		values.put("reason", message.getReason());
		values.put("status", message.getStatus().ordinal());
		values.put("time", message.getTime());
		// insert yields -1 if the row could not be written, and that value is also set on the
		// message.
		int id = (int) ChatDBHelper.open(context).insert(ChatDBHelper.TABLE_INVITE, null, values);
		message.setId(id);
		return id;
	}

	/** 全部申请，新的在前 */
	public synchronized List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		Cursor cursor = ChatDBHelper.open(context).query(ChatDBHelper.TABLE_INVITE,
				new String[] { "id", "username", "reason", "status", "time" },
				null, null, null, null, "id DESC");
		try {
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setId(cursor.getInt(0));
				msg.setFrom(cursor.getString(1));
				msg.setReason(cursor.getString(2));
				msg.setStatus(InviteMesageStatus.values()[cursor.getInt(3)]);
				msg.setTime(cursor.getLong(4));
				msgs.add(msg);
			}
		} finally {
			cursor.close();
		}
		return msgs;
	}

	public synchronized void deleteMessage(String from) {
		ChatDBHelper.open(context).delete(ChatDBHelper.TABLE_INVITE, "username = ?",
				new String[] { from });
	}

	/**
	 * values must use the table's column names; status, for example, holds an ordinal.
	 */
	public synchronized void updateMessage(int msgId, ContentValues values) {
		ChatDBHelper.open(context).update(ChatDBHelper.TABLE_INVITE, values, "id = ?",
				new String[] { String.valueOf(msgId) });
	}
}
