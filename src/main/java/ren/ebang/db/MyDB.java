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

/**
 * SQLite helper for my_table. Every field is stored as text, and numeric fields are parsed back
 * when read in selectMy.
 */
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

    public static final String ID = "_id";


    public MyDB(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String MY_TABLE_CREATE =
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

        if (!tabIsExist(db,TABLE_MY))
            db.execSQL(MY_TABLE_CREATE);
    }

    /**
     * Any version change drops my_table and recreates it empty. Its stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String MY_TABLE_CREATE =
                "DROP TABLE IF EXISTS my_table";
        db.execSQL(MY_TABLE_CREATE);
        onCreate(db);
    }

    //取出列表数据
    public List<UserVo> selectMy(){
        // Returns all rows, or an empty list. Empty numeric fields become 0. A non-numeric value
        // makes Integer.valueOf or Long.valueOf throw NumberFormatException.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursorConfig = db.rawQuery("select * from " + TABLE_MY, null);
        List<UserVo> userDatas = new ArrayList<UserVo>();
        int userCon = cursorConfig.getColumnCount();
        String[] userKeys = cursorConfig.getColumnNames();
        Map<String,String> userMap = new HashMap<String, String>();
        if (cursorConfig != null) {
            if (cursorConfig.getCount() > 0) {
                while (cursorConfig.moveToNext()) {
                    userMap = new HashMap<String, String>();
                    UserVo userData = new UserVo();
                    for (int i=0;i<userCon;i++){
                        userMap.put(userKeys[i],cursorConfig.getString(i));
                    }

                    // Age and star are parsed as int, while userid and endTaskCount are parsed as
                    // long. A stored value outside the range of its type throws instead of
                    // wrapping.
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
            cursorConfig.close();
        }
        return userDatas;
    }

    /**
     * 批量插入，已存在的用户不重复插入
     */
    public void insertBatchBlacklist(List<UserVo> applyList){
        // Skips users whose userId already exists in the table. It only compares against rows read
        // before the loop, so duplicates inside applyList itself are all inserted.
        SQLiteDatabase db = this.getWritableDatabase();
        List<UserVo> listDatas = selectMy();
        int con = 0;
        for (int i=0;i<applyList.size();i++){
            for (int j=0;j<listDatas.size();j++){
                // This uses equals on the result of getUserId, so that result must not be null for
                // stored rows. selectMy always fills it, with 0L when the field is empty.
                if (listDatas.get(j).getUserId().equals(applyList.get(i).getUserId())) con++;
            }
            if (con < 1) {
                ContentValues cv = new ContentValues();
                cv.put(MY_USER_ID, applyList.get(i).getUserId());
                cv.put(MY_USER_NAME, applyList.get(i).getNickname());
                cv.put(MY_USER_URL, String.valueOf(applyList.get(i).getHeadUrl()));
                cv.put(MY_USER_SEX, String.valueOf(applyList.get(i).getSex()));
                cv.put(MY_USER_AGE, applyList.get(i).getAge());
                cv.put(MY_USER_STAR, applyList.get(i).getStar());
                cv.put(MY_USER_PHONE, String.valueOf(applyList.get(i).getPhoneNo()));
                cv.put(MY_USER_ENDTASKCOUNT, applyList.get(i).getEndTaskCount());
                cv.put(MY_USER_AUTHSTATUS, String.valueOf(applyList.get(i).getAuthStatus()));
                db.insert(TABLE_MY, null, cv);
            }
            // The counter is reset for each input user. Without the reset, one match would block
            // every later insert.
            con = 0;
        }
    }



    /**
     * 批量删除
     */
    public void deleteDate(List<UserVo> applyList){
        // Null entries are skipped. A null list throws.
        SQLiteDatabase db = this.getWritableDatabase();
        for (int k = 0 ; k < applyList.size();k++) {
            if (applyList.get(k)!=null) {
                String where = MY_USER_ID + " = ?";
                String[] whereValue = {String.valueOf(applyList.get(k).getUserId())};
                db.delete(TABLE_MY, where, whereValue);
            }
        }
    }

    /**
     * 更新
     */
    public void updateMy(List<UserVo> applyList){
        // Upsert by userid. An empty table falls back to insertBatchBlacklist. Otherwise each user
        // is inserted or updated. Unset numbers are stored as NULL, which selectMy reads as 0.
        SQLiteDatabase db = this.getWritableDatabase();
        List<UserVo> listDatas = selectMy();
        if (listDatas.size() == 0) {
            insertBatchBlacklist(applyList);
        } else {
            for (int i = 0; i < applyList.size(); i++) {
                String where = MY_USER_ID + " = ?";
                String[] whereValue = {String.valueOf(applyList.get(i).getUserId())};
                ContentValues cv = new ContentValues();
                cv.put(MY_USER_ID, applyList.get(i).getUserId());
                cv.put(MY_USER_NAME, applyList.get(i).getNickname());
                cv.put(MY_USER_URL, String.valueOf(applyList.get(i).getHeadUrl()));
                cv.put(MY_USER_SEX, String.valueOf(applyList.get(i).getSex()));
                cv.put(MY_USER_AGE, applyList.get(i).getAge());
                cv.put(MY_USER_STAR, applyList.get(i).getStar());
                cv.put(MY_USER_PHONE, String.valueOf(applyList.get(i).getPhoneNo()));
                cv.put(MY_USER_ENDTASKCOUNT, applyList.get(i).getEndTaskCount());
                cv.put(MY_USER_AUTHSTATUS, String.valueOf(applyList.get(i).getAuthStatus()));
                Cursor cursorKinds = db.query(TABLE_MY, null, where, whereValue, null, null, null);
                if (cursorKinds.getCount() == 0) {
                    db.insert(TABLE_MY, null, cv);
                } else {
                    db.update(TABLE_MY,cv, where, whereValue);
                }
                cursorKinds.moveToFirst();
                cursorKinds.close();
            }
        }
    }

    /**
     * 检验表是否存在
     */
    public boolean tabIsExist(SQLiteDatabase db, String tabName){
        // Same check as in FriendsDB: a missing name or any exception gives false.
        boolean result = false;
        if(tabName == null){
            return false;
        }
        SQLiteDatabase master = null;
        try {
            master = db;
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            Cursor cursor = master.rawQuery(sql, new String[]{tabName.trim()});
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
