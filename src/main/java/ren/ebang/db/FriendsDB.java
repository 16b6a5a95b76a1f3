/*
 * Keeps two SQLite tables in friends.db with the same layout, one for friends and one for apply
 * entries, where each row holds a user id, name and portrait URL as text beside an autoincrement
 * _id. Each table has its own set of methods: a lookup by userid that returns one FriendsDBVo or
 * null, a read of all rows into a list, a bulk insert, a bulk delete by userid, and an upsert. The
 * upsert inserts the whole list when the table is empty and otherwise inserts or updates each
 * entry by userid. Reads turn every row into a column-name-to-string map before filling the value
 * object. Nothing makes userids unique, so repeated inserts create duplicate rows, which lookups,
 * deletes and updates then meet together.
 */
package ren.ebang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.model.FriendsDBVo;

public class FriendsDB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "friends.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which drops both tables and loses
     * all their rows.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_FRIENDS = "friends_table";
    public static final String TABLE_APPLY = "apply_table";
    public static final String ID = "_id";
    public static final String FRIENDS_USER_ID = "userid";

    /**
     * Both tables use the same column names, so each APPLY_ constant equals its FRIENDS_ twin;
     * changing one renames that column only in its own table's SQL and mapping.
     */
    public static final String APPLY_USER_ID = "userid";
    public static final String FRIENDS_USER_NAME = "username";
    public static final String APPLY_USER_NAME = "username";
    public static final String FRIENDS_USER_URL = "userurl";
    public static final String APPLY_USER_URL = "userurl";

    public FriendsDB(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createFriendsSql =
                "CREATE TABLE " + TABLE_FRIENDS + " (" +
                        ID + " INTEGER primary key autoincrement, " +
                        FRIENDS_USER_ID + " text, " +
                        FRIENDS_USER_NAME + " text," +
                        FRIENDS_USER_URL + " text);";

        String createApplySql =
                "CREATE TABLE " + TABLE_APPLY+ " (" +
                        ID + " INTEGER primary key autoincrement, " +
                        APPLY_USER_ID + " text, " +
                        APPLY_USER_NAME + " text," +
                        APPLY_USER_URL + " text);";
        // The existence check lets onCreate be reused from onUpgrade; after the drops there, both
        // checks fail and both tables are created again.
        if (!tabIsExist(db,TABLE_FRIENDS))
            db.execSQL(createFriendsSql);

        if (!tabIsExist(db,TABLE_APPLY))
            db.execSQL(createApplySql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropFriendsSql =
                "DROP TABLE IF EXISTS friends_table";
        String dropApplySql =
                "DROP TABLE IF EXISTS apply_table";

        // Both drops run before onCreate so the tables come back empty with the current schema; an
        // upgrade discards every cached friend and apply row.
        db.execSQL(dropFriendsSql);
        db.execSQL(dropApplySql);
        onCreate(db);
    }


    public FriendsDBVo apply (String id){
        SQLiteDatabase db = this.getReadableDatabase();
        // Calling id.toString() means a null id throws NullPointerException before any query; the
        // value is bound as a parameter, not spliced into the SQL text.
        Cursor cursor = db.rawQuery("select * from " + TABLE_APPLY + " where " + APPLY_USER_ID + " = ? ", new String[]{id.toString()});
        int columnCount = cursor.getColumnCount();
        String[] columnNames = cursor.getColumnNames();
        Map<String,String> map;
        FriendsDBVo friend = null;
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                // Each row replaces friend, so when several rows share a userid the last one read
                // is returned; when there are no rows, friend stays null.
                while (cursor.moveToNext()) {
                    map = new HashMap<String, String>();
                    friend = new FriendsDBVo();
                    for (int j = 0; j < columnCount; j++) {
                        // Collecting values by column name means the setters below do not depend
                        // on column order; _id goes into the map too but is never used.
                        map.put(columnNames[j], cursor.getString(j));
                    }
                    friend.setUserid(map.get(APPLY_USER_ID));
                    friend.setPortrait(map.get(APPLY_USER_URL));
                    friend.setUsername(map.get(APPLY_USER_NAME));
                }
            }
            cursor.close();
        }
        return friend;
    }
    public List<FriendsDBVo> selectApplyAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<FriendsDBVo> newApplyAll = new ArrayList<FriendsDBVo>();
        // The returned list is never null; an empty table gives an empty list, in table order
        // otherwise.
        Cursor cursor = db.rawQuery("select * from " + TABLE_APPLY, null);
        int columnCount = cursor.getColumnCount();
        String[] columnNames = cursor.getColumnNames();
        Map<String,String> map;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    map = new HashMap<String, String>();
                    FriendsDBVo friend = new FriendsDBVo();
                    for (int j = 0; j < columnCount; j++) {
                        map.put(columnNames[j], cursor.getString(j));
                    }
                    friend.setUserid(map.get(APPLY_USER_ID));
                    friend.setPortrait(map.get(APPLY_USER_URL));
                    friend.setUsername(map.get(APPLY_USER_NAME));
                    newApplyAll.add(friend);
                }
            }
            cursor.close();
        }
        return newApplyAll;
    }
    public void insertApply (List<FriendsDBVo> applyList){
        SQLiteDatabase db = this.getWritableDatabase();
        // There is no duplicate check, so passing the same list twice stores every entry twice;
        // each insert runs on its own, not inside one transaction.
        for (int i=0;i<applyList.size();i++) {
            ContentValues cv = new ContentValues();
            cv.put(APPLY_USER_ID,String.valueOf(applyList.get(i).getUserid()));
            cv.put(APPLY_USER_NAME, applyList.get(i).getUsername());
            cv.put(APPLY_USER_URL, String.valueOf(applyList.get(i).getPortrait()));
            db.insert(TABLE_APPLY, null, cv);
        }
    }
    public void deleteApply(List<FriendsDBVo> applyList) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i=0;i<applyList.size();i++) {
            String where = APPLY_USER_ID + " = ?";
            String[] whereValue = {String.valueOf(applyList.get(i).getUserid())};
            // Removes every row with that userid, so duplicates left by insertApply all go at
            // once.
            db.delete(TABLE_APPLY, where, whereValue);
        }
    }
    public void updateApply(List<FriendsDBVo> applyList){
        SQLiteDatabase db = this.getWritableDatabase();
        List<FriendsDBVo> storedApplies = selectApplyAll();
        // On an empty table the list is bulk inserted without the per-entry existence query; a
        // null list does nothing on this path.
        if (storedApplies.size() == 0) {
            if (applyList != null) {
                insertApply(applyList);
            }
        } else {
            // Example: the table holds A and the list is [A with a new name, B]; A's query finds a
            // row and it is updated, B's finds none and it is inserted. Rows not in the list are
            // left as they are.
            for (int i = 0; i < applyList.size(); i++) {
                String where = APPLY_USER_ID + " = ?";
                String[] whereValue = {String.valueOf(applyList.get(i).getUserid())};
                ContentValues cv = new ContentValues();
                cv.put(APPLY_USER_ID,String.valueOf(applyList.get(i).getUserid()));
                cv.put(APPLY_USER_NAME, applyList.get(i).getUsername());
                cv.put(APPLY_USER_URL, String.valueOf(applyList.get(i).getPortrait()));
                Cursor cursorUser = db.query(TABLE_APPLY, null, where, whereValue, null, null, null);
                if (cursorUser.getCount() == 0) {
                    db.insert(TABLE_APPLY, null, cv);
                } else {
                    // update rewrites every row matching the userid, including any duplicates.
                    db.update(TABLE_APPLY,cv, where, whereValue);
                }
                cursorUser.moveToFirst();
                cursorUser.close();
            }
        }
    }



    public FriendsDBVo find (String id){
        SQLiteDatabase db = this.getReadableDatabase();
        // Same lookup as apply but on friends_table: a null id throws, no match returns null, and
        // several matches return the last one read.
        Cursor cursor = db.rawQuery("select * from " + TABLE_FRIENDS + " where " + FRIENDS_USER_ID + " = ? ", new String[]{id.toString()});
        int columnCount = cursor.getColumnCount();
        String[] columnNames = cursor.getColumnNames();
        FriendsDBVo friend = null;
        Map<String,String> map;
        if (cursor != null) {

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    map = new HashMap<String, String>();
                    friend = new FriendsDBVo();
                    for (int j = 0; j < columnCount; j++) {
                        map.put(columnNames[j], cursor.getString(j));
                    }
                    friend.setUserid(map.get(FRIENDS_USER_ID));
                    friend.setPortrait(map.get(FRIENDS_USER_URL));
                    friend.setUsername(map.get(FRIENDS_USER_NAME));
                }
            }
            cursor.close();
        }
        return friend;
    }
    public List<FriendsDBVo> selectFriendsAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<FriendsDBVo> friendsDBVos = new ArrayList<FriendsDBVo>();
        Cursor cursor = db.rawQuery("select * from " + TABLE_FRIENDS, null);
        int columnCount = cursor.getColumnCount();
        String[] columnNames = cursor.getColumnNames();
        Map<String,String> map;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    map = new HashMap<String, String>();
                    FriendsDBVo friend = new FriendsDBVo();
                    for (int j = 0; j < columnCount; j++) {
                        map.put(columnNames[j], cursor.getString(j));
                    }
                    friend.setUserid(map.get(FRIENDS_USER_ID));
                    friend.setPortrait(map.get(FRIENDS_USER_URL));
                    friend.setUsername(map.get(FRIENDS_USER_NAME));
                    friendsDBVos.add(friend);
                }
            }
            cursor.close();
        } else {
            // Callers get null instead of a list in this case, which is why updateFriends checks
            // storedFriends for null as well as for empty.
            friendsDBVos = null;
        }
        return friendsDBVos;
    }
    public void insertFriends (List<FriendsDBVo> friendsList){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null list is a no-op; every element is inserted with no duplicate check.
        if (friendsList!=null) {
            for (int i = 0; i < friendsList.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(FRIENDS_USER_ID, String.valueOf(friendsList.get(i).getUserid()));
                cv.put(FRIENDS_USER_NAME, friendsList.get(i).getUsername());
                cv.put(FRIENDS_USER_URL, String.valueOf(friendsList.get(i).getPortrait()));
                db.insert(TABLE_FRIENDS, null, cv);
            }
        }
    }
    public void deleteFriends(List<FriendsDBVo> friendsList) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Each element deletes every friends row carrying its userid.
        for (int i=0;i<friendsList.size();i++) {
            String where = FRIENDS_USER_ID + " = ?";
            String[] whereValue = {String.valueOf(friendsList.get(i).getUserid())};
            db.delete(TABLE_FRIENDS, where, whereValue);
        }
    }
    public void updateFriends(List<FriendsDBVo> friendsList){
        SQLiteDatabase db = this.getWritableDatabase();
        List<FriendsDBVo> storedFriends = selectFriendsAll();
        // A null or empty result sends the whole list through insertFriends; otherwise each entry
        // is inserted or updated by userid, as in updateApply.
        if (storedFriends == null|| storedFriends.size() == 0) {
            insertFriends(friendsList);
        } else {
            for (int i = 0; i < friendsList.size(); i++) {
                String where = FRIENDS_USER_ID + " = ?";
                String[] whereValue = {String.valueOf(friendsList.get(i).getUserid())};
                ContentValues cv = new ContentValues();
                cv.put(FRIENDS_USER_ID,String.valueOf(friendsList.get(i).getUserid()));
                cv.put(FRIENDS_USER_NAME, friendsList.get(i).getUsername());
                cv.put(FRIENDS_USER_URL, String.valueOf(friendsList.get(i).getPortrait()));
                Cursor cursorUser = db.query(TABLE_FRIENDS, null, where, whereValue, null, null, null);
                if (cursorUser.getCount() == 0) {
                    db.insert(TABLE_FRIENDS, null, cv);
                } else {
                    db.update(TABLE_FRIENDS,cv, where, whereValue);
                }
                cursorUser.moveToFirst();
                cursorUser.close();
            }
        }
    }
    /**
     * Counts sqlite_master entries of type table with the trimmed name. A null name returns false
     * without querying, and any exception in the query is swallowed, so the result stays false.
     */
    public boolean tabIsExist(SQLiteDatabase db, String tabName){
        boolean result = false;
        if(tabName == null){
            return false;
        }
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }

        } catch (Exception e) {
        }
        return result;
    }


}
