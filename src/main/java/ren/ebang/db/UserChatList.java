/*
 * Keeps chat-list entries in a separate SQLite database, ChatList.db, whose one table stores user
 * id, user name and friends as text beside an autoincrement _id. insertChats appends rows without
 * checking what is already stored, deleteChats removes rows by user id, and updateChats either
 * bulk-inserts into an empty table or upserts each item by user id. onUpgrade drops the table and
 * recreates it, losing every entry.
 */
package ren.ebang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import ren.ebang.model.user.UserChatListVo;

public class UserChatList extends SQLiteOpenHelper {

    public static final String TABLE_CHAT = "chat_table";
    public static final String ID = "_id";
    public static final String CHAT_USERID = "userid";
    public static final String CHAT_USERNAME = "username";
    public static final String CHAT_FRIENDS = "userfriends";

    // ChatList.db的抬头
    public final static String DATABASE_NAME = "ChatList.db";


    // 通过 getWritableDatabase()或getReadableDatabase()创建或打开与名为name数据库连接（创建或新建实例对象）
    public UserChatList(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Raising this number makes onUpgrade run, which empties chat_table.
     */
    public final static int DATABASE_VERSION = 1;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 建立chat_table表的sql语句
        String createSql = "CREATE TABLE "
                + TABLE_CHAT + " (_id INTEGER primary key autoincrement, "+
                CHAT_USERID+" text, " +
                CHAT_USERNAME+" text," +
                CHAT_FRIENDS+" text);" ;

        // Unlike TaskBufferDB, the table is created without an existence check. That works because
        // onCreate is reached only for a new database and after onUpgrade's drop.
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 在数据库升级时删除已有的chat_table表
        String dropSql = "DROP TABLE IF EXISTS " + TABLE_CHAT;
        db.execSQL(dropSql);
        onCreate(db);
    }

    /**
     * Returns an open cursor over all rows; the caller must close it, as updateChats does.
     */
    public Cursor selectChatsAll() {
        // 创建SQLiteDatabase数据库对像
        SQLiteDatabase db = this.getReadableDatabase();

        // 查看指定Table的全部数据，参数目前写的比较简单。
        return db.rawQuery(" select * from " + TABLE_CHAT, null);
    }

	/**
	 * 往table表中插入数据
	 */
    public void insertChats(List<UserChatListVo> chats){
        // 创建SQLiteDatabase数据库对像
        SQLiteDatabase db = this.getWritableDatabase();


        // Every item becomes a new row, so calling this twice with the same list leaves two rows
        // per user.
        for(int i = 0; i < chats.size(); i++){
            ContentValues cv = new ContentValues();
            // User ids are stored as their String.valueOf text, which is also what deleteChats and
            // updateChats compare against; for example, user 7 is stored and matched as "7".
            cv.put(CHAT_USERID,String.valueOf(chats.get(i).getUserId()));
            cv.put(CHAT_USERNAME,chats.get(i).getUserName());
            cv.put(CHAT_FRIENDS,String.valueOf(chats.get(i).getUserFriends()));
            db.insert(TABLE_CHAT, null, cv);

        }

    }


    /**
     * 按userid删除指定的数据
     */
    public void deleteChats(List<UserChatListVo> chats){
        // 创建SQLiteDatabase数据库对像
        SQLiteDatabase db = this.getWritableDatabase();

        for(int i = 0; i < chats.size(); i++ ){
            String where = CHAT_USERID+" = ?";
            String[] whereValue ={ String.valueOf(chats.get(i).getUserId())};

            db.delete(TABLE_CHAT, where, whereValue);
        }
    }

    /**
     * 修改table表中的数据，不存在的则插入
     */
    public void updateChats(List<UserChatListVo> chats){
        // 创建SQLiteDatabase数据库对像
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = selectChatsAll();
        // An empty table sends the whole list to insertChats. Otherwise each item is updated in
        // place or inserted.
        if(cursor.getCount() == 0){
            insertChats(chats);
            cursor.moveToFirst();
        }else{
            cursor.moveToFirst();
            for(int i = 0; i < chats.size() ; i++){
                String where = CHAT_USERID+"= ?";
                String[] whereValue = { String.valueOf(chats.get(i).getUserId())};
                ContentValues cv = new ContentValues();
                cv.put(CHAT_USERID,String.valueOf(chats.get(i).getUserId()));
                cv.put(CHAT_USERNAME,chats.get(i).getUserName());
                cv.put(CHAT_FRIENDS,String.valueOf(chats.get(i).getUserFriends()));
                Cursor cursorUser = db.query(TABLE_CHAT,null, where, whereValue, null, null, null);
                if(cursorUser.getCount()==0){
                    db.insert(TABLE_CHAT, null, cv);
                }
                else{
                    // The where clause matches on userid text, so every row holding that id is
                    // rewritten.
                    db.update(TABLE_CHAT, cv,where,whereValue);
                }
                cursorUser.moveToFirst();
                cursorUser.close();
            }
        }
        cursor.close();
    }
}
