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
			// Every column is text, so ids, ages and times compare as strings; a null field from
			// the model is stored as the string "null" wherever String.valueOf wraps it.
			String blacklist = "CREATE TABLE " + TABLE_BLACKLIST + " (" + ID
					+ " INTEGER primary key autoincrement, " + BLACKLIST_USER_ID + " text, "
					+ BLACKLIST_USER_NAME + " text,"+ BLACKLIST_USER_URL + " text," + BLACKLIST_USER_SEX + " text,"+
					 BLACKLIST_USER_AGE + " text," + BLACKLIST_USER_STAR + " text," + BLACKLIST_USER_CREATETIME + " text);";
			// The existence check lets onCreate run against a database that already has the table
			// without failing on CREATE.
			if(!tabIsExist(db,TABLE_BLACKLIST)){
				db.execSQL(blacklist);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and all stored rows before recreating it, so
			// bumping DATABASE_VERSION clears the list.
			String blacklist = "DROP TABLE IF EXISTS " + TABLE_BLACKLIST;			
			db.execSQL(blacklist);
			onCreate(db);
		}
		
		/**
		 * Returns a cursor already positioned on the first matching row, or null when no row has
		 * this userid; callers must check for null and close the cursor.
		 */
		public Cursor blacklist(String blacklist){
			SQLiteDatabase db=getReadableDatabase();
			Cursor cursor=db.rawQuery("select * from " + TABLE_BLACKLIST + " where userid"+ " = ? ", new String[]{blacklist.toString()});
			if (!cursor.moveToFirst()) {
				cursor = null;
			}
			return cursor;
		}
	
		 /**
		  * Builds one BlackListData per row by copying each column into a map keyed by column
		  * name, so the setters below depend on the column names staying as declared.
		  */
		 public List<BlackListData> selectBlacklistAll(){
				Cursor cursorConfig=this.getReadableDatabase().rawQuery("select * from blacklist_table",null);
				 List<BlackListData> blackListDatas=new ArrayList<BlackListData>();
				 // Column count and names are read before the null check, so that check cannot
				 // guard against a null cursor.
				 int blacklistcon=cursorConfig.getColumnCount();
				 String[] blacklistKeys=cursorConfig.getColumnNames();
				 if(cursorConfig!=null){
					 if(cursorConfig.getCount()>0){
						 Map<String, String> blacklist=new HashMap<String, String>();
					       while(cursorConfig.moveToNext()){
					    	  Map<String,String> blacklistMap=new HashMap<String,String>();
					    	  BlackListData blackListData=new BlackListData();
					    	  for(int i=0;i<blacklistcon;i++){
					    		  blacklistMap.put(blacklistKeys[i],cursorConfig.getString(i));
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
					 cursorConfig.close();
				 }
				 return blackListDatas;
			 }
		 
		 /**
		  * Inserts every element with no duplicate check; the same userid given twice yields two
		  * rows.
		  */
		 public void insertBlacklist(List<BlackListData> applyList){
				SQLiteDatabase db=this.getWritableDatabase();
				for(int i=0;i<applyList.size();i++){
					ContentValues cv=new ContentValues();	
					cv.put(BLACKLIST_USER_ID, String.valueOf(applyList.get(i).getUserId()));
					cv.put(BLACKLIST_USER_NAME, applyList.get(i).getNickname());
					cv.put(BLACKLIST_USER_URL, String.valueOf(applyList.get(i).getHeadUrl()));
					cv.put(BLACKLIST_USER_SEX, String.valueOf(applyList.get(i).getSex()));
					cv.put(BLACKLIST_USER_AGE, String.valueOf(applyList.get(i).getAge()));
					cv.put(BLACKLIST_USER_STAR, String.valueOf(applyList.get(i).getStar()));
					cv.put(BLACKLIST_USER_CREATETIME, String.valueOf(applyList.get(i).getCreateTime()));
					db.insert(TABLE_BLACKLIST,null,cv);
				}
			}
		 
		 /**
		  * Inserts only users whose userid is not already stored. The stored list is read once up
		  * front, so duplicates inside applyList itself are still all inserted.
		  */
		 public void insertBatchBlacklist(List<BlackListData> applyList){
				SQLiteDatabase db=this.getWritableDatabase();
				List<BlackListData> listDatas=selectBlacklistAll();
				int con=0;
				for(int i=0;i<applyList.size();i++){			
					for(int j=0;j<listDatas.size();j++){
						// A stored row with a null userid throws here, since equals is called on
						// the stored value.
						if(listDatas.get(j).getUserId().equals(applyList.get(i).getUserId())){
							con++;
						}						
					}					
					if(con<1){
						ContentValues cv=new ContentValues();	
						cv.put(BLACKLIST_USER_ID, String.valueOf(applyList.get(i).getUserId()));
						cv.put(BLACKLIST_USER_NAME, applyList.get(i).getNickname());
						cv.put(BLACKLIST_USER_URL, String.valueOf(applyList.get(i).getHeadUrl()));
						cv.put(BLACKLIST_USER_SEX, String.valueOf(applyList.get(i).getSex()));
						cv.put(BLACKLIST_USER_AGE, String.valueOf(applyList.get(i).getAge()));
						cv.put(BLACKLIST_USER_STAR, String.valueOf(applyList.get(i).getStar()));
						cv.put(BLACKLIST_USER_CREATETIME, String.valueOf(applyList.get(i).getCreateTime()));
						db.insert(TABLE_BLACKLIST,null,cv);
					}
					// Reset per candidate so one match does not suppress the later entries.
					con=0;
				}
			}
		/**
		 * Deletes every row with each userid; an id that matches nothing is ignored.
		 */
		public void deleteBlacklist(List<BlackListData> applyList){
			SQLiteDatabase db=this.getWritableDatabase();
			for(int i=0;i<applyList.size();i++){							
					String where = BLACKLIST_USER_ID + " = ?";
					String[] whereValue ={String.valueOf(applyList.get(i).getUserId())};
							db.delete(TABLE_BLACKLIST, where, whereValue);
			}
		}
		/**
		 * Upsert by userid: with an empty table everything is inserted in bulk, otherwise each
		 * entry updates all rows sharing its userid or is inserted when none exists.
		 */
		public void updateBlacklist(List<BlackListData> applyList){
			SQLiteDatabase db=this.getWritableDatabase();
			List<BlackListData> listDatas=selectBlacklistAll();
			if(listDatas.size()==0){
				insertBlacklist(applyList);
			}else{
				for(int i=0;i<applyList.size();i++){							
						String where = BLACKLIST_USER_ID + " = ?";
						String[] whereValue ={String.valueOf(applyList.get(i).getUserId())};
						ContentValues cv=new ContentValues();
						cv.put(BLACKLIST_USER_ID, String.valueOf(applyList.get(i).getUserId()));
						cv.put(BLACKLIST_USER_NAME, applyList.get(i).getNickname());
						cv.put(BLACKLIST_USER_URL, String.valueOf(applyList.get(i).getHeadUrl()));
						cv.put(BLACKLIST_USER_SEX, String.valueOf(applyList.get(i).getSex()));
						cv.put(BLACKLIST_USER_AGE, String.valueOf(applyList.get(i).getAge()));
						cv.put(BLACKLIST_USER_STAR, String.valueOf(applyList.get(i).getStar()));
						cv.put(BLACKLIST_USER_CREATETIME, String.valueOf(applyList.get(i).getCreateTime()));
						Cursor cursorKinds=db.query(TABLE_BLACKLIST, null, where, whereValue, null, null, null);
						if(cursorKinds.getCount()==0){
							db.insert(TABLE_BLACKLIST, null, cv);
						}else{
							db.update(TABLE_BLACKLIST, cv, where, whereValue);
						}
						cursorKinds.moveToFirst();
						cursorKinds.close();
				}
			}
    	}
	
		/**
		 * Looks the name up in sqlite_master after trimming it; any query error is swallowed and
		 * reported as false.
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
