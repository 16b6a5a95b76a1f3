/*
 * Opens the chat database of the current chat account, keeping one shared helper and replacing it
 * when the account name changes. Both DAOs call open for each operation, so they always reach the
 * database of the account signed in at that moment.
 */
package ren.ebang.ui.usermanage.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;

/**
 * 聊天数据库（联系人、好友申请），每个环信账号一个库
 */
public class ChatDBHelper extends SQLiteOpenHelper {
	static final String TABLE_CONTACTS = "contacts";
	static final String TABLE_INVITE = "invite_msgs";
	private static ChatDBHelper instance;

	private ChatDBHelper(Context context, String name) {
		super(context.getApplicationContext(), name, null, 1);
	}

	static synchronized SQLiteDatabase open(Context context) {
		HXSDKHelper helper = HXSDKHelper.getInstance();
		String user = helper == null ? null : helper.getUserName();
		// A user u100 gives u100_chat.db; with no helper or an empty name the file is chat.db.
		String name = (TextUtils.isEmpty(user) ? "" : user + "_") + "chat.db";
		if (instance == null || !name.equals(instance.getDatabaseName())) {
			// The previous account's helper is closed before the new one takes its place.
			if (instance != null) {
				instance.close();
			}
			instance = new ChatDBHelper(context, name);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (username TEXT PRIMARY KEY, nick TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_INVITE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "username TEXT, reason TEXT, status INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
