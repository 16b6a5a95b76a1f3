/*
 * Stores user profile records in my_table of my.db, where every field, numbers included, is a text
 * column beside an autoincrement _id. selectMy reads all rows back into UserVo objects and parses
 * the numeric columns. insertMy and updateMy both call selectMy first: insertMy uses it to skip
 * userids already present, and updateMy uses it to choose between a bulk insert on an empty table
 * and a per-user insert-or-update. deleteMy removes rows by userid. onUpgrade drops and recreates
 * the table, so a version change clears it.
 */
package ren.ebang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.model.user.UserVo;

public class MyDB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "my.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_MY = "my_table";
    public static final String MY_USER_ID = "userid";
    public static final String MY_USER_NAME = "username";
    public static final String MY_USER_URL = "userurl";
    public static final String MY_USER_STAR = "star";
    public static final String MY_USER_PHONE = "phone";
    public static final String MY_USER_ENDTASKCOUNT = "endTaskCount";
    public static final String MY_USER_AUTHSTATUS = "authStatus";
    public static final String MY_USER_SEX = "sex";
    public static final String MY_USER_AGE = "age";

    /**
     * _id is the autoincrement key. userid has no unique constraint, so keeping it unique depends
     * on insertMy and updateMy checking before they insert.
     */
    public static final String ID = "_id";


    public MyDB(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Numeric values put into these TEXT columns are stored as text under SQLite type
        // affinity, so an age of 25 becomes "25", which selectMy parses back with Integer.valueOf.
        String createSql =
                "CREATE TABLE " + TABLE_MY + " (" +
                        ID + " INTEGER primary key autoincrement, " +
                        MY_USER_ID + " text, " +
                        MY_USER_NAME + " text," +
                        MY_USER_URL + " text," +
                        MY_USER_SEX + " text," +
                        MY_USER_AGE + " text," +
                        MY_USER_STAR + " text," +
                        MY_USER_PHONE + " text," +
                        MY_USER_ENDTASKCOUNT + " text," +
                        MY_USER_AUTHSTATUS + " text);";

        // The guard lets onUpgrade reuse onCreate; after the drop the check fails and the table is
        // created again.
        if (!tabIsExist(db,TABLE_MY))
            db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropSql =
                "DROP TABLE IF EXISTS my_table";
        // The drop runs first so the existence check in onCreate fails and the table is rebuilt
        // empty with the current columns.
        db.execSQL(dropSql);
        onCreate(db);
    }

    //取出列表数据
    public List<UserVo> selectMy(){
        // Returns all rows, or an empty list. Empty numeric fields become 0. A non-numeric value
        // makes Integer.valueOf or Long.valueOf throw NumberFormatException.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_MY, null);
        List<UserVo> userDatas = new ArrayList<UserVo>();
        int columnCount = cursor.getColumnCount();
        String[] columnNames = cursor.getColumnNames();
        Map<String,String> userMap = new HashMap<String, String>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    userMap = new HashMap<String, String>();
                    UserVo userData = new UserVo();
                    for (int i=0;i<columnCount;i++){
                        // Values are gathered by column name and always read as strings, so the
                        // parsing below does not depend on column order.
                        userMap.put(columnNames[i],cursor.getString(i));
                    }

                    userData.setAge(TextUtils.isEmpty(userMap.get(MY_USER_AGE)) ?0:Integer.valueOf(userMap.get(MY_USER_AGE)));
                    userData.setNickname(userMap.get(MY_USER_NAME));
                    userData.setPhoneNo(userMap.get(MY_USER_PHONE));
                    userData.setSex(userMap.get(MY_USER_SEX));
                    userData.setStar(TextUtils.isEmpty(userMap.get(MY_USER_STAR)) ? 0 : Integer.valueOf(userMap.get(MY_USER_STAR)));
                    userData.setUserId(TextUtils.isEmpty(userMap.get(MY_USER_ID)) ? 0L : Long.valueOf(userMap.get(MY_USER_ID)));
                    userData.setHeadUrl(userMap.get(MY_USER_URL));
                    userData.setEndTaskCount(TextUtils.isEmpty(userMap.get(MY_USER_ENDTASKCOUNT)) ? 0L : Long.valueOf(userMap.get(MY_USER_ENDTASKCOUNT)));
                    userData.setAuthStatus(userMap.get(MY_USER_AUTHSTATUS));
                    userDatas.add(userData);
                }
            }
            cursor.close();
        }
        return userDatas;
    }

    /**
     * 批量插入，已存在的用户不重复插入
     */
    public void insertMy(List<UserVo> users){
        // Skips users whose userId already exists in the table. It only compares against rows read
        // before the loop, so duplicates inside users are all inserted.
        SQLiteDatabase db = this.getWritableDatabase();
        List<UserVo> storedUsers = selectMy();
        int matches = 0;
        for (int i=0;i<users.size();i++){
            for (int j=0;j<storedUsers.size();j++){
                // Counts stored rows with this userid. Example: with stored ids [7] and users [7,
                // 9], user 7 gives matches 1 and is skipped, while user 9 gives 0 and is inserted.
                if (storedUsers.get(j).getUserId().equals(users.get(i).getUserId())) matches++;
            }
            if (matches < 1) {
                ContentValues cv = new ContentValues();
                cv.put(MY_USER_ID, users.get(i).getUserId());
                cv.put(MY_USER_NAME, users.get(i).getNickname());
                cv.put(MY_USER_URL, String.valueOf(users.get(i).getHeadUrl()));
                cv.put(MY_USER_SEX, String.valueOf(users.get(i).getSex()));
                cv.put(MY_USER_AGE, users.get(i).getAge());
                cv.put(MY_USER_STAR, users.get(i).getStar());
                cv.put(MY_USER_PHONE, String.valueOf(users.get(i).getPhoneNo()));
                cv.put(MY_USER_ENDTASKCOUNT, users.get(i).getEndTaskCount());
                cv.put(MY_USER_AUTHSTATUS, String.valueOf(users.get(i).getAuthStatus()));
                db.insert(TABLE_MY, null, cv);
            }
            // The count is reset for each user so that one match does not block the users after
            // it.
            matches = 0;
        }
    }



    /**
     * 批量删除
     */
    public void deleteMy(List<UserVo> users){
        SQLiteDatabase db = this.getWritableDatabase();
        for (int k = 0 ; k < users.size();k++) {
            // Null entries are skipped; each remaining user deletes every row with its userid.
            if (users.get(k)!=null) {
                String where = MY_USER_ID + " = ?";
                String[] whereValue = {String.valueOf(users.get(k).getUserId())};
                db.delete(TABLE_MY, where, whereValue);
            }
        }
    }

    /**
     * 更新
     */
    public void updateMy(List<UserVo> users){
        // Upsert by userid. An empty table falls back to insertMy. Otherwise each user
        // is inserted or updated. Unset numbers are stored as NULL, which selectMy reads as 0.
        SQLiteDatabase db = this.getWritableDatabase();
        // storedUsers only chooses the branch; the existence check for each user below is a fresh
        // query against the table.
        List<UserVo> storedUsers = selectMy();
        if (storedUsers.size() == 0) {
            insertMy(users);
        } else {
            for (int i = 0; i < users.size(); i++) {
                String where = MY_USER_ID + " = ?";
                String[] whereValue = {String.valueOf(users.get(i).getUserId())};
                ContentValues cv = new ContentValues();
                cv.put(MY_USER_ID, users.get(i).getUserId());
                cv.put(MY_USER_NAME, users.get(i).getNickname());
                cv.put(MY_USER_URL, String.valueOf(users.get(i).getHeadUrl()));
                cv.put(MY_USER_SEX, String.valueOf(users.get(i).getSex()));
                cv.put(MY_USER_AGE, users.get(i).getAge());
                cv.put(MY_USER_STAR, users.get(i).getStar());
                cv.put(MY_USER_PHONE, String.valueOf(users.get(i).getPhoneNo()));
                cv.put(MY_USER_ENDTASKCOUNT, users.get(i).getEndTaskCount());
                cv.put(MY_USER_AUTHSTATUS, String.valueOf(users.get(i).getAuthStatus()));
                Cursor cursorUser = db.query(TABLE_MY, null, where, whereValue, null, null, null);
                // A zero count means the userid is new and gets a fresh row; otherwise update
                // rewrites every row with that userid, and rows for users not in the list stay as
                // they are.
                if (cursorUser.getCount() == 0) {
                    db.insert(TABLE_MY, null, cv);
                } else {
                    db.update(TABLE_MY,cv, where, whereValue);
                }
                cursorUser.moveToFirst();
                cursorUser.close();
            }
        }
    }

    /**
     * 检验表是否存在
     */
    public boolean tabIsExist(SQLiteDatabase db, String tabName){
        boolean result = false;
        if(tabName == null){
            return false;
        }
        // A null name returns false without querying; otherwise the trimmed name is matched
        // against table entries in sqlite_master, and any exception leaves the result false.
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
