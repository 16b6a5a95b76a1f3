/*
 * Caches two lists of tasks in a local SQLite database, alltask.db. One table holds home-page
 * AssignmentDataVo rows and the other holds HistoryTaskVo rows, each keyed in practice by a text
 * taskId column beside an autoincrement _id. Every column is declared text, so values put in
 * through ContentValues come back as strings, which selectHomePageAll parses again. The insert
 * methods first read all stored taskIds and skip items that are already present, while the update
 * methods insert or overwrite each item by its taskId. onCreate builds each table only when
 * tabIsExist reports it missing, and onUpgrade drops both tables and rebuilds them, discarding
 * every cached row.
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

import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.model.task.HistoryTaskVo;

public class TaskBufferDB extends SQLiteOpenHelper  {

	/**
	 * Same name as the autoincrement key that is spelled out literally in both CREATE TABLE
	 * strings; the SQL does not refer to this constant.
	 */
	public static final String ID = "_id";
	public static final String TABLE_HOMEPAGE = "homepage_table";
	public static final String TABLE_HISTORY = "history_table";

	// alltask.db的抬头
	public final static String DATABASE_NAME = "alltask.db";

	//homePage的sql语句
	public final static String TASK_ID="taskId";
	/**
	 * Column names of homepage_table. selectHomePageAll looks these columns up by the same strings
	 * written as literals, so renaming a constant here also means changing the matching literal
	 * there.
	 */
	public final static String TASK_KIND_ID="kindId";
	public final static String TASK_USER_NAME="nickname";
	public final static String TASK_USER_HEAD="headImgUrl";
	public final static String TASK_AREA="area";
	public final static String TASK_USER_SEX="sex";
	public final static String TASK_DESC_TEXT="descText";
	public final static String TASK_DESC_VOICE_URL="descVoiceUrl";
	public final static String TASK_X="x";
	public final static String TASK_Y="y";
	//任务剩余时间
	public final static String TASK_REMAINING_TIME="remainingTime";
	//发布时间
	public final static String TASK_CREATE_TIME="createTime";
	public final static String TASK_FEE="fee";
	public final static String TASK_NEED_MEMBERS="needMembers";
	public final static String TASK_MEMBER_COUNT="memberCount";
	public final static String TASK_AUTH_STATUS="authStatus";
	public final static String TASK_JOIN_STATUS="joinStatus";
	public final static String TASK_TASK_STATUS="taskStatus";

	//history的sql语句
	public final static String HISTORY_TASK_ID="taskId";
	/**
	 * Column names of history_table. Several repeat home-page names, but they belong to a separate
	 * table; the user name is stored here under nikename, while the home page uses nickname.
	 */
	public final static String HISTORY_KIND_ID="kindId";
	public final static String HISTORY_HEADIMG_URL="headImgUrl";
	public final static String HISTORY_USER_ID="userId";
	public final static String HISTORY_USER_SEX="sex";
	public final static String HISTORY_USER_AGE="age";
	public final static String HISTORY_USER_NAME="nikename";
	public final static String HISTORY_DESC_TEXT="descText";
	public final static String HISTORY_HAS_VOICE="hasVoice";
	public final static String HISTORY_CREATE_TIME="createTime";
	public final static String HISTORY_REMAINING_TIME="remainingTime";
	public final static String HISTORY_FEE="fee";
	public final static String HISTORY_AUTH_STATUS="authStatus";
	public final static String HISTORY_TASK_STATUS="taskStatus";
	public final static String HISTORY_END_TIME="endTime";
	public final static String HISTORY_NEED_MEMBERS="needMembers";
	public final static String HISTORY_MEMBER_COUNT="memberCount";
	public final static String HISTORY_CAN_EVALUATE="canEvaluate";

	// 通过 getWritableDatabase()或getReadableDatabase()创建或打开与名为name数据库连接（创建或新建实例对象）
	public TaskBufferDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * drops both tables along with their cached tasks.
	 */
	public final static int DATABASE_VERSION = 1;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text, numeric ones included, so SQLite's text affinity stores Long and
		// Double values in their string form; for example, a fee of 12.5 is read back as "12.5".
		String createSql_homepage = "CREATE TABLE "
				+ TABLE_HOMEPAGE + " (_id INTEGER primary key autoincrement, "+
				TASK_ID +" text," +
				TASK_KIND_ID +" text, " +
				TASK_USER_NAME +" text, " +
				TASK_USER_HEAD +" text, " +
				TASK_AREA +" text, " +
				TASK_USER_SEX +" text, " +
				TASK_DESC_TEXT +" text, " +
				TASK_DESC_VOICE_URL +" text, " +
				TASK_X +" text, " +
				TASK_Y  +" text, " +
				TASK_REMAINING_TIME +" text, " +
				TASK_CREATE_TIME  +" text, " +
				TASK_FEE +" text, " +
				TASK_NEED_MEMBERS +" text, " +
				TASK_MEMBER_COUNT  +" text, " +
				TASK_AUTH_STATUS +" text, " +
				TASK_JOIN_STATUS +" text, " +
				TASK_TASK_STATUS +" text);";

		String createSql_history = "CREATE TABLE "
				+ TABLE_HISTORY + " (_id INTEGER primary key autoincrement, "
				+HISTORY_TASK_ID +" text,"
				+HISTORY_KIND_ID +" text, "
				+ HISTORY_HEADIMG_URL +" text, "
				+ HISTORY_USER_ID +" text, "
				+ HISTORY_USER_SEX +" text, "
				+ HISTORY_USER_AGE +" text, "
				+ HISTORY_USER_NAME +" text, "
				+ HISTORY_DESC_TEXT +" text, "
				+ HISTORY_HAS_VOICE +" text, "
				+ HISTORY_CREATE_TIME +" text, "
				+ HISTORY_REMAINING_TIME +" text, "
				+ HISTORY_FEE +" text, "
				+ HISTORY_AUTH_STATUS +" text, "
				+ HISTORY_TASK_STATUS +" text, "
				+ HISTORY_END_TIME +" text, "
				+ HISTORY_NEED_MEMBERS +" text, "
				+ HISTORY_MEMBER_COUNT +" text, "
				+ HISTORY_CAN_EVALUATE +" text);";


		// Each table is checked and created on its own, so onCreate can run against a database
		// that already holds one of the tables without failing on a duplicate CREATE TABLE.
		if (!tabIsExist(db, TABLE_HOMEPAGE)) {

			db.execSQL(createSql_homepage);
		}
		if (!tabIsExist(db, TABLE_HISTORY)) {
			db.execSQL(createSql_history);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String dropSql_homepage = "DROP TABLE IF EXISTS " + TABLE_HOMEPAGE;
		String dropSql_history = "DROP TABLE IF EXISTS " + TABLE_HISTORY;

		// Both tables are dropped before onCreate runs, so tabIsExist finds them missing and
		// recreates them with the current schema; all cached rows are lost.
		db.execSQL(dropSql_homepage);
		db.execSQL(dropSql_history);
		onCreate(db);
	}

	//按taskId查询首页任务数据
	public Cursor homePage(String id){
		// Returns an open cursor over the rows whose taskId text equals id; the caller must close
		// it. A null id throws NullPointerException at id.toString().
		SQLiteDatabase db= this.getReadableDatabase();
		return db.rawQuery("select * from " + TABLE_HOMEPAGE+" where taskId = ? ", new String[] { id.toString() });
	}

	/**
	 * Each row is first copied into a map from column name to string, then turned into a new
	 * AssignmentDataVo, with "0" used for any numeric field that is null or empty. For example, a
	 * row with fee null and x "113.2" gives fee 0.0 and x 113.2. An empty table yields an empty
	 * list.
	 */
	public List<AssignmentDataVo> selectHomePageAll() {
		// 创建SQLiteDatabase数据库对像
		SQLiteDatabase db = this.getReadableDatabase();

		// 查看指定Table的全部数据，参数目前写的比较简单。
		Cursor homePageCursor = db.rawQuery(" select * from " + TABLE_HOMEPAGE, null);
		AssignmentDataVo assignmentDataVo;
		List<AssignmentDataVo> homePageList = new ArrayList<AssignmentDataVo>();
		int columnHomePage;    //表中字段的总个数
		String[] homePageStr;
		Map<String,String> homePageMap;

		// Column count and names are read once before the loop, because they are the same for
		// every row of a select *.
		columnHomePage = homePageCursor.getColumnCount();
		homePageStr = homePageCursor.getColumnNames();
		if(homePageCursor != null){
			if(homePageCursor.getCount() > 0){
				while(homePageCursor.moveToNext()){
					homePageMap = new HashMap<String,String>();
					assignmentDataVo = new AssignmentDataVo();
					for( int j = 0 ; j < columnHomePage ; j++){
						//将表中的值存到Map中
						homePageMap.put(homePageStr[j], homePageCursor.getString(j));
					}
					// TextUtils.isEmpty is true for both null and "", so a row with no taskId
					// yields 0 rather than a parse exception.
					assignmentDataVo.setTaskId(Long.valueOf(!TextUtils.isEmpty(homePageMap.get("taskId")) ? homePageMap.get("taskId") : "0"));
					assignmentDataVo.setArea(Double.valueOf(!TextUtils.isEmpty(homePageMap.get("area")) ? homePageMap.get("area") : "0"));
					// String fields are copied exactly as stored and may be null.
					assignmentDataVo.setAuthStatus(homePageMap.get("authStatus"));
					assignmentDataVo.setDescText(homePageMap.get("descText"));
					assignmentDataVo.setDescVoiceUrl(homePageMap.get("descVoiceUrl"));
					assignmentDataVo.setFee(Double.valueOf(!TextUtils.isEmpty(homePageMap.get("fee")) ? homePageMap.get("fee") : "0"));
					// The head image column is read back only into the plain head URL, whichever
					// source insertHomePage or updateHomePage used for it.
					assignmentDataVo.setHeadUrl(homePageMap.get("headImgUrl"));
					assignmentDataVo.setJoinStatus(homePageMap.get("joinStatus"));
                    assignmentDataVo.setKindId(Long.valueOf(!TextUtils.isEmpty(homePageMap.get("kindId")) ? homePageMap.get("kindId") : "0"));
					assignmentDataVo.setMemberCount(Long.valueOf(!TextUtils.isEmpty(homePageMap.get("memberCount")) ? homePageMap.get("memberCount") : "0"));
					assignmentDataVo.setNeedMembers(Integer.valueOf(!TextUtils.isEmpty(homePageMap.get("needMembers")) ? homePageMap.get("needMembers") : "0"));
					assignmentDataVo.setNickname(homePageMap.get("nickname"));
					assignmentDataVo.setRemainingTime(Long.valueOf(!TextUtils.isEmpty(homePageMap.get("remainingTime")) ? homePageMap.get("remainingTime") : "0"));
					assignmentDataVo.setSex(homePageMap.get("sex"));
					assignmentDataVo.setTaskStatus(homePageMap.get("taskStatus"));
					assignmentDataVo.setX(Double.valueOf(!TextUtils.isEmpty(homePageMap.get("x")) ? homePageMap.get("x") : "0"));
					assignmentDataVo.setY(Double.valueOf(!TextUtils.isEmpty(homePageMap.get("y")) ? homePageMap.get("y") : "0"));

					homePageList.add(assignmentDataVo);
				}
			}
			homePageCursor.close();
		}
		return homePageList;
	}


	/**
	 * 往table表中插入数据
	 */
	public void insertHomePage(List<AssignmentDataVo> homePageList){
		// 创建SQLiteDatabase数据库对像
		SQLiteDatabase db = this.getWritableDatabase();

		//判断是否重复
		Cursor cursor = db.rawQuery(" select * from " + TABLE_HOMEPAGE, null);
		int columnCount;
		Map<String,String> rowMap;
		String[] columnNames;
		List<String> taskIds;
		int matches = 0;

		columnCount = cursor.getColumnCount();
		columnNames = cursor.getColumnNames();

		// taskIds holds the stored taskId text of every row. Incoming ids are compared as
		// String.valueOf(getTaskId()), so task 42 matches a stored "42".
		taskIds = new ArrayList<String>();

		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					rowMap = new HashMap<String, String>();
					for( int j = 0 ; j < columnCount ; j++){
						//将表中的值存到Map中
						rowMap.put(columnNames[j], cursor.getString(j));
					}
					// A row with a null taskId adds null to the list; it matches no task below.
					taskIds.add(rowMap.get("taskId"));
				}
			}
			cursor.close();
		}
		// For each incoming task, matches counts the stored rows that share its taskId, and only a
		// task with zero matches is inserted. taskIds is not refreshed after an insert, so two
		// items in homePageList with the same id are both inserted.
		for(int i = 0; i < homePageList.size(); i++){
			for(int j = 0; j < taskIds.size(); j++){
				if(String.valueOf(homePageList.get(i).getTaskId()).equals(taskIds.get(j))){
					matches++;
				}
			}
			if(matches<1){
				ContentValues cv = new ContentValues();
				cv.put(TASK_ID, homePageList.get(i).getTaskId());
				cv.put(TASK_KIND_ID, homePageList.get(i).getKindId());
				cv.put(TASK_USER_NAME, homePageList.get(i).getNickname());
				// Takes the thumbnail URL from getHeadImgUrl() when that object is present, and
				// otherwise falls back to the plain getHeadUrl() string.
				cv.put(TASK_USER_HEAD, homePageList.get(i).getHeadImgUrl() == null ? homePageList.get(i).getHeadUrl() : homePageList.get(i).getHeadImgUrl().getFileThumbUrl());
				cv.put(TASK_AREA, homePageList.get(i).getArea());
				cv.put(TASK_USER_SEX, homePageList.get(i).getSex());
				cv.put(TASK_DESC_TEXT, homePageList.get(i).getDescText());
				cv.put(TASK_DESC_VOICE_URL, homePageList.get(i).getDescVoiceUrl());
				cv.put(TASK_X, homePageList.get(i).getX());
				cv.put(TASK_Y, homePageList.get(i).getY());
				cv.put(TASK_REMAINING_TIME, homePageList.get(i).getRemainingTime());
				cv.put(TASK_CREATE_TIME, homePageList.get(i).getRemainingTime());
				cv.put(TASK_FEE, homePageList.get(i).getFee());
				cv.put(TASK_NEED_MEMBERS, homePageList.get(i).getNeedMembers());
				cv.put(TASK_MEMBER_COUNT, homePageList.get(i).getMemberCount());
				cv.put(TASK_AUTH_STATUS, homePageList.get(i).getAuthStatus());
				cv.put(TASK_JOIN_STATUS, homePageList.get(i).getJoinStatus());
				cv.put(TASK_TASK_STATUS, homePageList.get(i).getTaskStatus());
				db.insert(TABLE_HOMEPAGE, null, cv);
			}
			// matches is counted for one list item only, so it is reset before the next item is
			// checked.
			matches = 0;
		}

	}


	/**
	 * 按taskId删除指定的数据
	 */
	public void deleteHomePage(List<AssignmentDataVo> homePageList){
		// 创建SQLiteDatabase数据库对像
		SQLiteDatabase db = this.getWritableDatabase();

		// Deletes every row whose taskId text equals the item's id. An item with no stored row
		// deletes nothing, and an empty list changes nothing.
		for(int i = 0; i < homePageList.size(); i++ ){
			String where = TASK_ID+" = ?";
			String[] whereValue ={ String.valueOf(homePageList.get(i).getTaskId())};

			db.delete(TABLE_HOMEPAGE, where, whereValue);
		}
	}

	/**
	 * 修改table表中的数据，不存在的则插入
	 */
	public void updateHomePage(List<AssignmentDataVo> homePageList){
		// 创建SQLiteDatabase数据库对像
		SQLiteDatabase db = this.getWritableDatabase();
		// The stored list only decides the branch. If the table is empty, the whole list goes
		// through insertHomePage's duplicate-checked insert; otherwise each item is looked up and
		// upserted on its own. Every stored row is still parsed just to get the size.
		List<AssignmentDataVo> storedTasks = selectHomePageAll();
		if(storedTasks.size() == 0){
			insertHomePage(homePageList);
		}else{
			for(int i = 0; i < homePageList.size() ; i++){
				String where = TASK_ID+"= ?";
				String[] whereValue = { String.valueOf(homePageList.get(i).getTaskId())};
				ContentValues cv = new ContentValues();
				cv.put(TASK_ID, homePageList.get(i).getTaskId());
				cv.put(TASK_KIND_ID, homePageList.get(i).getKindId());
				cv.put(TASK_USER_NAME, homePageList.get(i).getNickname());
				cv.put(TASK_USER_HEAD, homePageList.get(i).getHeadImgUrl() == null ? homePageList.get(i).getHeadUrl() : homePageList.get(i).getHeadImgUrl().getFileThumbUrl());
				cv.put(TASK_AREA, homePageList.get(i).getArea());
				cv.put(TASK_USER_SEX, homePageList.get(i).getSex());
				cv.put(TASK_DESC_TEXT, homePageList.get(i).getDescText());
				cv.put(TASK_DESC_VOICE_URL, homePageList.get(i).getDescVoiceUrl());
				cv.put(TASK_X, homePageList.get(i).getX());
				cv.put(TASK_Y, homePageList.get(i).getY());
				cv.put(TASK_REMAINING_TIME, homePageList.get(i).getRemainingTime());
				cv.put(TASK_CREATE_TIME, homePageList.get(i).getRemainingTime());
				cv.put(TASK_FEE, homePageList.get(i).getFee());
				cv.put(TASK_NEED_MEMBERS, homePageList.get(i).getNeedMembers());
				cv.put(TASK_MEMBER_COUNT, homePageList.get(i).getMemberCount());
				cv.put(TASK_AUTH_STATUS, homePageList.get(i).getAuthStatus());
				cv.put(TASK_JOIN_STATUS, homePageList.get(i).getJoinStatus());
				cv.put(TASK_TASK_STATUS, homePageList.get(i).getTaskStatus());
				Cursor cursorTask = db.query(TABLE_HOMEPAGE,null, where, whereValue, null, null, null);
				// With no row for this taskId the item is inserted. Otherwise update rewrites
				// every row that has this taskId, because the where clause matches on taskId
				// rather than _id.
				if(cursorTask.getCount()==0){
					db.insert(TABLE_HOMEPAGE, null, cv);
				}
				else{
					db.update(TABLE_HOMEPAGE, cv,where,whereValue);
				}
				cursorTask.moveToFirst();
				cursorTask.close();
			}
		}
	}


	//按taskId查询历史任务数据
	public Cursor history(String id){
		// Same lookup as homePage, but against history_table; the caller closes the returned
		// cursor.
		SQLiteDatabase db= this.getReadableDatabase();
		return db.rawQuery("select * from " + TABLE_HISTORY+" where taskId = ? ", new String[] {id.toString() });
	}


	/**
	 * The caller owns the returned cursor and must close it. insertHistory and updateHistory both
	 * do.
	 */
	public Cursor selectHistoryAll() {
		// 创建SQLiteDatabase数据库对像
		SQLiteDatabase db = this.getReadableDatabase();

		// 查看指定Table的全部数据，参数目前写的比较简单。
		return db.rawQuery(" select * from " + TABLE_HISTORY, null);
	}


	/**
	 * 往table表中插入数据
	 */
	public void insertHistory(List<HistoryTaskVo> historyList){
		// 创建SQLiteDatabase数据库对像
		SQLiteDatabase db = this.getWritableDatabase();

		//判断是否重复
		Cursor cursor = selectHistoryAll();
		int columnCount;
		Map<String,String> rowMap;
		String[] columnNames;
		List<String> taskIds;
		int matches = 0;

		columnCount = cursor.getColumnCount();
		columnNames = cursor.getColumnNames();

		taskIds = new ArrayList<String>();

		if(cursor != null){
			if(cursor.getCount() > 0){
				while(cursor.moveToNext()){
					rowMap = new HashMap<String, String>();
					for( int j = 0 ; j < columnCount ; j++){
						//将表中的值存到Map中
						rowMap.put(columnNames[j], cursor.getString(j));
					}
					taskIds.add(rowMap.get("taskId"));
				}
			}
			cursor.close();
		}
		// Uses the same duplicate check as insertHomePage: an item is inserted only when no stored
		// row has its taskId text, and matches is reset after each item.
		for(int i = 0; i < historyList.size(); i++){
			for(int j = 0; j < taskIds.size(); j++){
				if(String.valueOf(historyList.get(i).getTaskId()).equals(taskIds.get(j))){
					matches++;
				}
			}
			if(matches<1){
				ContentValues cv = new ContentValues();
				cv.put(HISTORY_TASK_ID,historyList.get(i).getTaskId());
				cv.put(HISTORY_KIND_ID,historyList.get(i).getKindId());
				// Unlike the home page, a missing head image object stores null here instead of
				// falling back to another URL.
				cv.put(HISTORY_HEADIMG_URL,historyList.get(i).getHeadImgUrl() == null ? null : historyList.get(i).getHeadImgUrl().getFileThumbUrl());
				cv.put(HISTORY_USER_ID,historyList.get(i).getUserId());
				cv.put(HISTORY_USER_SEX,historyList.get(i).getSex());
				cv.put(HISTORY_USER_AGE,historyList.get(i).getAge());
				cv.put(HISTORY_DESC_TEXT,historyList.get(i).getDescText());
				cv.put(HISTORY_USER_NAME,historyList.get(i).getNikename());
				cv.put(HISTORY_DESC_TEXT,historyList.get(i).getDescText());
				// hasVoice and canEvaluate are Booleans, which Android binds as 1 or 0, so the
				// text columns hold "1" or "0".
				cv.put(HISTORY_HAS_VOICE, historyList.get(i).isHasVoice());
				cv.put(HISTORY_CREATE_TIME,historyList.get(i).getCreateTime());
				cv.put(HISTORY_REMAINING_TIME,historyList.get(i).getRemainingTime());
				cv.put(HISTORY_FEE,historyList.get(i).getFee());
				cv.put(HISTORY_AUTH_STATUS,historyList.get(i).getAuthStatus());
				cv.put(HISTORY_TASK_STATUS,historyList.get(i).getTaskStatus());
				cv.put(HISTORY_END_TIME,historyList.get(i).getEndTime());
				cv.put(HISTORY_NEED_MEMBERS,historyList.get(i).getNeedMembers());
				cv.put(HISTORY_MEMBER_COUNT,historyList.get(i).getMemberCount());
				cv.put(HISTORY_CAN_EVALUATE, historyList.get(i).isCanEvaluate());
				db.insert(TABLE_HISTORY, null, cv);
			}
			matches = 0;
		}
	}


	/**
	 * 按taskId删除指定的数据
	 */
	public void deleteHistory(List<AssignmentDataVo> historyList){
		// 创建SQLiteDatabase数据库对像
		SQLiteDatabase db = this.getWritableDatabase();

		// Takes AssignmentDataVo items but reads only getTaskId from them, deleting the history
		// rows whose taskId text matches.
		for(int i = 0; i < historyList.size(); i++ ){
			String where = HISTORY_TASK_ID+" = ?";
			String[] whereValue ={ String.valueOf(historyList.get(i).getTaskId())};

			db.delete(TABLE_HISTORY, where, whereValue);
		}
	}

	/**
	 * 修改table表中的数据，不存在的则插入
	 */
	public void updateHistory(List<HistoryTaskVo> historyList){
		// 创建SQLiteDatabase数据库对像
		SQLiteDatabase db = this.getWritableDatabase();
		// The full-table cursor only chooses between a bulk insert into an empty table and a
		// per-item upsert; it is closed on both branches.
		Cursor cursor = selectHistoryAll();
		if(cursor.getCount() == 0){
			insertHistory(historyList);
			cursor.moveToFirst();
			cursor.close();
		}else{
			cursor.moveToFirst();
			for(int i = 0; i < historyList.size() ; i++){
				String where = HISTORY_TASK_ID+"= ?";
				String[] whereValue = { String.valueOf(historyList.get(i).getTaskId())};
				ContentValues cv = new ContentValues();
				cv.put(HISTORY_TASK_ID,historyList.get(i).getTaskId());
				cv.put(HISTORY_KIND_ID,historyList.get(i).getKindId());
				cv.put(HISTORY_HEADIMG_URL,historyList.get(i).getHeadImgUrl() == null ? null : historyList.get(i).getHeadImgUrl().getFileThumbUrl());
				cv.put(HISTORY_USER_ID,historyList.get(i).getUserId());
				cv.put(HISTORY_USER_SEX,historyList.get(i).getSex());
				cv.put(HISTORY_USER_AGE,historyList.get(i).getAge());
				cv.put(HISTORY_DESC_TEXT,historyList.get(i).getDescText());
				cv.put(HISTORY_USER_NAME,historyList.get(i).getNikename());
				cv.put(HISTORY_DESC_TEXT,historyList.get(i).getDescText());
				cv.put(HISTORY_HAS_VOICE, historyList.get(i).isHasVoice());
				cv.put(HISTORY_CREATE_TIME,historyList.get(i).getCreateTime());
				cv.put(HISTORY_REMAINING_TIME,historyList.get(i).getRemainingTime());
				cv.put(HISTORY_FEE,historyList.get(i).getFee());
				cv.put(HISTORY_AUTH_STATUS,historyList.get(i).getAuthStatus());
				cv.put(HISTORY_TASK_STATUS,historyList.get(i).getTaskStatus());
				cv.put(HISTORY_END_TIME,historyList.get(i).getEndTime());
				cv.put(HISTORY_NEED_MEMBERS,historyList.get(i).getNeedMembers());
				cv.put(HISTORY_MEMBER_COUNT,historyList.get(i).getMemberCount());
				cv.put(HISTORY_CAN_EVALUATE, historyList.get(i).isCanEvaluate());
				// For each item, a query by taskId chooses between an insert when no row matches
				// and an update of every matching row.
				Cursor cursorTask = db.query(TABLE_HISTORY,null, where, whereValue, null, null, null);
				if(cursorTask.getCount()==0){
					db.insert(TABLE_HISTORY, null, cv);
				}
				else{
					db.update(TABLE_HISTORY, cv,where,whereValue);
				}
				cursorTask.moveToFirst();
				cursorTask.close();
			}
			cursor.close();
		}
	}

	/**
	 * 判断某张表是否存在
	 *@param tabName  表名
	 *@return 表存在时为true，否则为false
	 */
	public boolean tabIsExist(SQLiteDatabase db, String tabName) {
		// Counts the sqlite_master entries of type table with the trimmed name, so " history_table
		// " still finds history_table. A null name, or any exception while querying, gives false.
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { tabName.trim() });

			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			return result;
		}
		return result;
	}
}
