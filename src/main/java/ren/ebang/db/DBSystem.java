/*
 * Caches three sets of system data in a local SQLite file: config entries, kinds and codes, each
 * in its own table of text columns plus an autoincrement _id. onCreate builds all three and
 * onUpgrade drops and rebuilds them, losing cached rows. Each table has select-all, insert, delete
 * and update methods. The update methods act as upserts: on an empty table they bulk-insert,
 * otherwise they query each item by its key and insert or update. Keys are code for config, id for
 * kinds, and code plus type together for codes.
 */
package ren.ebang.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import ren.ebang.model.system.SystemCodeVo;
import ren.ebang.model.system.SystemConfigVo;
import ren.ebang.model.system.SystemKindsVo;

	/*
	 * 定义数据库的列
	 */
	public class DBSystem extends SQLiteOpenHelper {
		public static final String DATABASE_NAME = "System.db";
		public static final int DATABASE_VERSION = 1;  //数据库版本
		public static final String TABLE_CONFIG = "config_table"; //表名
		public static final String TABLE_KINDS = "kinds_table";
		public static final String TABLE_CODE = "code_table";
		public static final String ID = "_id"; //ID主键
		public static final String CONFIG_CODE = "code";
		public static final String CONFIG_VALUE = "value";
		public static final String CONFIG_VALID = "valid";
		/**
		 * The kind's own id, separate from the _id row key; updateKinds and deleteKinds match on
		 * it.
		 */
		public static final String KINDS_ID = "id"; //类型ID
		public static final String KINDS_NAME = "name";
		public static final String KINDS_PARENTID = "parentId";
		public static final String KINDS_ICON = "icon";
		public static final String KINDS_VALID = "valid";
		public static final String KINDS_DISPLAY_NO = "displayNo";
		public static final String CODE_TYPE = "type";
		public static final String CODE_CODE = "code";
		public static final String CODE_NAME = "name";
		public static final String CODE_VALID = "valid";
		
		public DBSystem(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates all three tables without an existence check; SQLiteOpenHelper calls this once
		 * for a new database, and onUpgrade calls it after the drops.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String config = "CREATE TABLE " + TABLE_CONFIG + " (" + ID
					+ " INTEGER primary key autoincrement, " + CONFIG_CODE + " text, "
					+ CONFIG_VALUE + " text,"+ CONFIG_VALID + " text);";
			String kinds = "CREATE TABLE " + TABLE_KINDS + " (" + ID
					+ " INTEGER primary key autoincrement, " + KINDS_ID + " text, "
					+ KINDS_NAME + " text,"+ KINDS_PARENTID + " text, "+ KINDS_ICON + " text, "+ KINDS_VALID + " text, "+ KINDS_DISPLAY_NO + " text);";
			String code = "CREATE TABLE " + TABLE_CODE + " (" + ID
					+ " INTEGER primary key autoincrement, " + CODE_TYPE + " text, "
					+ CODE_CODE + " text,"+ CODE_NAME + " text, "+ CODE_VALID + " text);";
			db.execSQL(config);
			db.execSQL(kinds);
			db.execSQL(code);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change empties all three caches; rows are not migrated.
			String config = "DROP TABLE IF EXISTS " + TABLE_CONFIG;
			String kinds = "DROP TABLE IF EXISTS " + TABLE_KINDS;
			String code = "DROP TABLE IF EXISTS " + TABLE_CODE;
			db.execSQL(config);
			db.execSQL(kinds);
			db.execSQL(code);
			onCreate(db);
		}
		
		 /**
		  * Returns an open cursor over every config row; the caller owns it and must close it, as
		  * with the other two select methods.
		  */
		 public Cursor selectConfigAll(){
			return this.getReadableDatabase().rawQuery("select * from config_table",null);
		 }
		 
		 public Cursor selectCodeAll(){
				return this.getReadableDatabase().rawQuery("select * from code_table",null);
			 }
			 
		 /**
		  * displayNo is a text column, so the ordering is by string: "10" sorts before "9".
		  */
		 public Cursor selectKindsAll(){
					return this.getReadableDatabase().rawQuery("select * from kinds_table ORDER BY displayNo",null);
				 }
			 
		 /**
		  * Appends one row per kind without checking for an existing id, so repeated calls
		  * duplicate kinds.
		  */
		 public void insertKinds(List<SystemKindsVo> kindsList){
			SQLiteDatabase db=this.getWritableDatabase();
			for(int i=0;i<kindsList.size();i++){
				ContentValues cv=new ContentValues();	
				cv.put(KINDS_ID,kindsList.get(i).getKindId());
				cv.put(KINDS_NAME,kindsList.get(i).getName());
				cv.put(KINDS_PARENTID,String.valueOf(kindsList.get(i).getParentId()));
				cv.put(KINDS_ICON,kindsList.get(i).getIconUrl());
				cv.put(KINDS_VALID,kindsList.get(i).getValid());
				cv.put(KINDS_DISPLAY_NO,kindsList.get(i).getDisplayNo());
				db.insert(TABLE_KINDS,null,cv);
			}
		}
		
		/**
		 * Deletes by the id column that updateKinds keys on.
		 */
		public void deleteKinds(List<SystemKindsVo> kindsList){
			SQLiteDatabase db=this.getWritableDatabase();
			for(int i=0;i<kindsList.size();i++){							
					String where = KINDS_ID + " = ?";
					String[] whereValue ={String.valueOf(kindsList.get(i).getKindId())};
							db.delete(TABLE_KINDS, where, whereValue);
			}
		}
		
		/**
		 * Upserts by kind id. The all-rows cursor serves only to test for an empty table, which
		 * takes the plain insertKinds path. Otherwise each kind is queried by id: none found
		 * inserts, any found updates every matching row. Example: table holds id 3, list [3, 5]
		 * updates 3 and inserts 5.
		 */
		public void updateKinds(List<SystemKindsVo> kindsList){
			SQLiteDatabase db=this.getWritableDatabase();
			Cursor cursor=selectKindsAll();
			if(cursor.getCount()==0){
				insertKinds(kindsList);
				cursor.moveToFirst();
				cursor.close();
			}else{
				cursor.moveToFirst();
				for(int i=0;i<kindsList.size();i++){							
						String where = KINDS_ID + " = ?";
						String[] whereValue ={String.valueOf(kindsList.get(i).getKindId())};
							ContentValues cv=new ContentValues();
							cv.put(KINDS_ID, String.valueOf(kindsList.get(i).getKindId()));
							cv.put(KINDS_NAME, kindsList.get(i).getName());
							cv.put(KINDS_PARENTID, String.valueOf(kindsList.get(i).getParentId()));
							cv.put(KINDS_ICON, kindsList.get(i).getIconUrl());
							cv.put(KINDS_VALID, kindsList.get(i).getValid());
							cv.put(KINDS_DISPLAY_NO, kindsList.get(i).getDisplayNo());
							Cursor cursorKinds=db.query(TABLE_KINDS, null, where, whereValue, null, null, null);
							if(cursorKinds.getCount()==0){
								db.insert(TABLE_KINDS, null, cv);
							}else{
								db.update(TABLE_KINDS, cv, where, whereValue);
							}
							cursorKinds.moveToFirst();
							cursorKinds.close();
				}
				cursor.close();
			}
    	}
		
		/**
		 * Appends rows with no duplicate check.
		 */
		public void insertCode(List<SystemCodeVo> codeList){
			SQLiteDatabase db=this.getWritableDatabase();
			for(int i=0;i<codeList.size();i++){
				ContentValues cv=new ContentValues();	
				cv.put(CODE_TYPE,codeList.get(i).getType());
				cv.put(CODE_CODE,codeList.get(i).getCode());
				cv.put(CODE_NAME,codeList.get(i).getName());
				cv.put(CODE_VALID,codeList.get(i).getValid());
				db.insert(TABLE_CODE,null,cv);
			}
		}
		/**
		 * A row matches only when both code and type equal the item's, so a code shared by two
		 * types is deleted only under the given type.
		 */
		public void deleteCode(List<SystemCodeVo> codeList){
			SQLiteDatabase db=this.getWritableDatabase();
			for(int i=0;i<codeList.size();i++){							
					String where = CODE_CODE + " = ?" +" AND "+CODE_TYPE+" = ?";
					String[]  whereValue ={codeList.get(i).getCode(),codeList.get(i).getType()};
							db.delete(TABLE_CODE, where, whereValue);
			}
		}
		
		/**
		 * Upserts on the same code-and-type key as deleteCode; here the key values go through
		 * String.valueOf, so a null code or type is matched as the text "null". The outer cursor
		 * only detects an empty table, which insertCode then fills.
		 */
		public void updateCode(List<SystemCodeVo> codeList){
			SQLiteDatabase db=this.getWritableDatabase();
			Cursor cursor=selectCodeAll();
			if(cursor.getCount()==0){
				insertCode(codeList);
				cursor.close();
			}else{
				cursor.moveToFirst();
				for(int i=0;i<codeList.size();i++){							
						String where = CODE_CODE + " = ?" +" AND "+CODE_TYPE+" = ?";
						String[] whereValue ={String.valueOf(codeList.get(i).getCode()),String.valueOf(codeList.get(i).getType())};
							ContentValues cv=new ContentValues();
							cv.put(CODE_TYPE, codeList.get(i).getType());
							cv.put(CODE_CODE, codeList.get(i).getCode());
							cv.put(CODE_NAME, codeList.get(i).getName());
							cv.put(CODE_VALID, codeList.get(i).getValid());
							Cursor cursorCode=db.query(TABLE_CODE, null, where, whereValue, null, null, null);
							if(cursorCode.getCount()==0){
								db.insert(TABLE_CODE, null, cv);
							}else{
								db.update(TABLE_CODE, cv, where, whereValue);
							}
							cursorCode.close();
				}
				cursor.close();
			}
    	}
		
		/**
		 * Appends one row per entry without checking for an existing code.
		 */
		public void insertConfig(List<SystemConfigVo> configList){
			SQLiteDatabase db=this.getWritableDatabase();
			for(int i=0;i<configList.size();i++){
				ContentValues cv=new ContentValues();	
				cv.put(CONFIG_CODE,configList.get(i).getCode());
				cv.put(CONFIG_VALUE,configList.get(i).getValue());
				cv.put(CONFIG_VALID,configList.get(i).getValid());
				db.insert(TABLE_CONFIG,null,cv);
			}
		}
		/**
		 * Deletes every row whose code equals the entry's code, duplicates included.
		 */
		public void deleteConfig(List<SystemConfigVo> configList){
			SQLiteDatabase db=this.getWritableDatabase();
			for(int i=0;i<configList.size();i++){
					String where = CONFIG_CODE + " = ?";
					String[] whereValue ={configList.get(i).getCode()};
							db.delete(TABLE_CONFIG, where, whereValue);
			}
		}
		/**
		 * Upserts by code like updateKinds: an empty table takes insertConfig, otherwise each
		 * entry is inserted when its code is absent and overwrites every row with that code when
		 * present.
		 */
		public void updateConfig(List<SystemConfigVo> configList){
			SQLiteDatabase db=this.getWritableDatabase();
			Cursor cursor=selectConfigAll();
			if(cursor.getCount()==0){
				insertConfig(configList);
				cursor.moveToFirst();
			}else{
				cursor.moveToFirst();
				for(int i=0;i<configList.size();i++){							
						String where = CONFIG_CODE + " = ?";
						String[] whereValue ={String.valueOf(configList.get(i).getCode())};
							ContentValues cv=new ContentValues();
							cv.put(CONFIG_CODE, configList.get(i).getCode());
							cv.put(CONFIG_VALUE, configList.get(i).getValue());
							cv.put(CONFIG_VALID, configList.get(i).getValid());
							Cursor cursorConfig=db.query(TABLE_CONFIG, null, where, whereValue, null, null, null);
							// Writes the match count and code of each entry to standard output
							// before the write.
							System.out.println("con="+cursorConfig.getCount()+":"+configList.get(i).getCode());
							if(cursorConfig.getCount()==0){
								db.insert(TABLE_CONFIG, null, cv);
							}else{
								db.update(TABLE_CONFIG, cv, where, whereValue);
							}
							cursorConfig.close();
				}
			}
			// Closed here in both branches, after the per-entry cursors.
			cursor.close();
    	}
	}
