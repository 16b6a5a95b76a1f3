/*
 * Keeps a local SQLite table of user records (userid, nickname, head URL, sex, age, star, creation
 * time), all stored as text, and maps rows to and from BlackListData objects. onCreate builds the
 * table only when tabIsExist says it is missing, and any version change drops and rebuilds it.
 * selectBlacklistAll turns rows into objects by column name. insertBatchBlacklist and
 * updateBlacklist call it first to decide which users are new. Lookups, deletes and updates all
 * match users by userid, not by the _id key.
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

import ren.ebang.model.BlackListData;

	/*
	 * 定义数据库的列
	 */
	public class BlacklistDB extends SQLiteOpenHelper {
		public static final String DATABASE_NAME = "blacklist.db";
		public static final int DATABASE_VERSION = 1;  //数据库版本
		public static final String TABLE_BLACKLIST = "blacklist_table"; //表名
		/**
		 * Row key assigned by SQLite; no method in this class matches on it, every lookup, delete
		 * and update goes by userid instead.
		 */
		public static final String ID = "_id"; //ID主键
		public static final String BLACKLIST_USER_ID = "userid"; //用户ID
		public static final String BLACKLIST_USER_NAME = "username"; //用户nickname
		public static final String BLACKLIST_USER_URL = "userurl"; //用户头像
		public static final String BLACKLIST_USER_SEX = "sex"; //sex
		public static final String BLACKLIST_USER_AGE = "age"; //年龄
		public static final String BLACKLIST_USER_STAR = "star"; //星座
		public static final String BLACKLIST_USER_CREATETIME = "createtime"; //创建时间
		
		public BlacklistDB(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column, age and createtime included, is text, so any SQL ordering or
			// comparison on them is by string, not by number or time.
			String createSql = "CREATE TABLE " + TABLE_BLACKLIST + " (" + ID
					+ " INTEGER primary key autoincrement, " + BLACKLIST_USER_ID + " text, "
					+ BLACKLIST_USER_NAME + " text,"+ BLACKLIST_USER_URL + " text," + BLACKLIST_USER_SEX + " text,"+
					 BLACKLIST_USER_AGE + " text," + BLACKLIST_USER_STAR + " text," + BLACKLIST_USER_CREATETIME + " text);";
			// The existence check lets onCreate run on a database that already holds the table
			// without failing on a duplicate CREATE TABLE.
			if(!tabIsExist(db,TABLE_BLACKLIST)){
				db.execSQL(createSql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all stored rows and recreates an empty table; nothing is
			// migrated.
			String dropSql = "DROP TABLE IF EXISTS " + TABLE_BLACKLIST;			
			db.execSQL(dropSql);
			onCreate(db);
		}
		
		/**
		 * Returns a cursor already on the first row whose userid equals userId, or null when none
		 * match, so callers must check for null and close it. A null userId throws
		 * NullPointerException at toString.
		 */
		public Cursor blacklist(String userId){
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor=db.rawQuery("select * from " + TABLE_BLACKLIST + " where userid"+ " = ? ", new String[]{userId.toString()});
			if (!cursor.moveToFirst()) {
				cursor = null;
			}
			return cursor;
		}
	
		 /**
		  * Copies each row into a column-name map and fills a BlackListData from it, so column
		  * order does not matter; _id is read but not used. An empty table gives an empty list,
		  * not null.
		  */
		 public List<BlackListData> selectBlacklistAll(){
				Cursor cursor=this.getReadableDatabase().rawQuery("select * from blacklist_table",null);
				 List<BlackListData> blackListDatas=new ArrayList<BlackListData>();
				 int columnCount=cursor.getColumnCount();
				 String[] columnNames=cursor.getColumnNames();
				 if(cursor!=null){
					 if(cursor.getCount()>0){
					       while(cursor.moveToNext()){
					    	  Map<String,String> blacklistMap=new HashMap<String,String>();
					    	  BlackListData blackListData=new BlackListData();
					    	  for(int i=0;i<columnCount;i++){
					    		  blacklistMap.put(columnNames[i],cursor.getString(i));
					    	  }
					    	  blackListData.setHeadUrl(blacklistMap.get("userurl"));
					    	  blackListData.setAge(blacklistMap.get("age"));
					    	  blackListData.setCreateTime(blacklistMap.get("createtime"));
					    	  blackListData.setNickname(blacklistMap.get("username"));
					    	  blackListData.setSex(blacklistMap.get("sex"));
					    	  blackListData.setStar(blacklistMap.get("star"));
					    	  blackListData.setUserId(blacklistMap.get("userid"));
					    	  blackListDatas.add(blackListData);
					       }
					 }
					 cursor.close();
				 }
				 return blackListDatas;
			 }
		 
		 /**
		  * Inserts one row per user with no duplicate check, so passing the same list twice stores
		  * each userid twice. A null nickname is stored as SQL NULL, while the other fields go
		  * through String.valueOf, which turns a null object into the text "null".
		  */
		 public void insertBlacklist(List<BlackListData> users){
				SQLiteDatabase db=this.getWritableDatabase();
				for(int i=0;i<users.size();i++){
					ContentValues cv=new ContentValues();	
					cv.put(BLACKLIST_USER_ID, String.valueOf(users.get(i).getUserId()));
					cv.put(BLACKLIST_USER_NAME, users.get(i).getNickname());
					cv.put(BLACKLIST_USER_URL, String.valueOf(users.get(i).getHeadUrl()));
					cv.put(BLACKLIST_USER_SEX, String.valueOf(users.get(i).getSex()));
					cv.put(BLACKLIST_USER_AGE, String.valueOf(users.get(i).getAge()));
					cv.put(BLACKLIST_USER_STAR, String.valueOf(users.get(i).getStar()));
					cv.put(BLACKLIST_USER_CREATETIME, String.valueOf(users.get(i).getCreateTime()));
					db.insert(TABLE_BLACKLIST,null,cv);
				}
			}
		 
		 /**
		  * Inserts only users whose userid is not already stored. The stored list is read once up
		  * front, so duplicates inside users are still all inserted.
		  */
		 public void insertBatchBlacklist(List<BlackListData> users){
				SQLiteDatabase db=this.getWritableDatabase();
				// Stored rows are loaded once before the loop. Example: users [A, B] with stored
				// [A] gives matches 1 for A, which is skipped, and 0 for B, which is inserted.
				List<BlackListData> storedUsers=selectBlacklistAll();
				int matches=0;
				for(int i=0;i<users.size();i++){			
					for(int j=0;j<storedUsers.size();j++){
						if(storedUsers.get(j).getUserId().equals(users.get(i).getUserId())){
							matches++;
						}						
					}					
					if(matches<1){
						ContentValues cv=new ContentValues();	
						cv.put(BLACKLIST_USER_ID, String.valueOf(users.get(i).getUserId()));
						cv.put(BLACKLIST_USER_NAME, users.get(i).getNickname());
						cv.put(BLACKLIST_USER_URL, String.valueOf(users.get(i).getHeadUrl()));
						cv.put(BLACKLIST_USER_SEX, String.valueOf(users.get(i).getSex()));
						cv.put(BLACKLIST_USER_AGE, String.valueOf(users.get(i).getAge()));
						cv.put(BLACKLIST_USER_STAR, String.valueOf(users.get(i).getStar()));
						cv.put(BLACKLIST_USER_CREATETIME, String.valueOf(users.get(i).getCreateTime()));
						db.insert(TABLE_BLACKLIST,null,cv);
					}
					// Reset per user; without it, one match would make every later user in the
					// list be skipped too.
					matches=0;
				}
			}
		/**
		 * Removes every row whose userid equals the user's id, so duplicate rows of one user go
		 * together; an id not stored deletes nothing.
		 */
		public void deleteBlacklist(List<BlackListData> users){
			SQLiteDatabase db=this.getWritableDatabase();
			for(int i=0;i<users.size();i++){							
					String where = BLACKLIST_USER_ID + " = ?";
					String[] whereValue ={String.valueOf(users.get(i).getUserId())};
							db.delete(TABLE_BLACKLIST, where, whereValue);
			}
		}
		/**
		 * Upserts by userid. An empty table takes the plain insertBlacklist path; otherwise each
		 * user is looked up and either inserted or written over every row with its userid.
		 * Example: stored A, users [A, C] updates A and inserts C.
		 */
		public void updateBlacklist(List<BlackListData> users){
			SQLiteDatabase db=this.getWritableDatabase();
			List<BlackListData> storedUsers=selectBlacklistAll();
			if(storedUsers.size()==0){
				insertBlacklist(users);
			}else{
				for(int i=0;i<users.size();i++){							
						String where = BLACKLIST_USER_ID + " = ?";
						String[] whereValue ={String.valueOf(users.get(i).getUserId())};
						ContentValues cv=new ContentValues();
						cv.put(BLACKLIST_USER_ID, String.valueOf(users.get(i).getUserId()));
						cv.put(BLACKLIST_USER_NAME, users.get(i).getNickname());
						cv.put(BLACKLIST_USER_URL, String.valueOf(users.get(i).getHeadUrl()));
						cv.put(BLACKLIST_USER_SEX, String.valueOf(users.get(i).getSex()));
						cv.put(BLACKLIST_USER_AGE, String.valueOf(users.get(i).getAge()));
						cv.put(BLACKLIST_USER_STAR, String.valueOf(users.get(i).getStar()));
						cv.put(BLACKLIST_USER_CREATETIME, String.valueOf(users.get(i).getCreateTime()));
						Cursor cursorUser=db.query(TABLE_BLACKLIST, null, where, whereValue, null, null, null);
						if(cursorUser.getCount()==0){
							db.insert(TABLE_BLACKLIST, null, cv);
						}else{
							db.update(TABLE_BLACKLIST, cv, where, whereValue);
						}
						cursorUser.moveToFirst();
						cursorUser.close();
				}
			}
    	}
	
		/**
		 * Counts sqlite_master entries of type table with the trimmed name, so " blacklist_table "
		 * also matches. Returns false for a null name, a count of 0, or a query that throws, since
		 * the exception is swallowed.
		 */
		public boolean tabIsExist(SQLiteDatabase db, String tabName){
			boolean result = false;
			if(tabName == null){
				return false;
			}
			Cursor cursor = null;
			try {
				String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
				cursor = db.rawQuery(sql, new String[]{tabName.trim()});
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
