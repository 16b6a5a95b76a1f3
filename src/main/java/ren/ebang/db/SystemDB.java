/*
 * Seeds three local SQLite tables for kinds, codes and config from a SystemDataVo, and wraps the
 * storage calls used on them. The constructor builds one DAO per table, takes the shared
 * AbSqliteStorage instance and runs fillMissingTables at once. That method checks each table and,
 * only when MyUtil.DBTableExists reports it missing, copies the matching list from systemData into
 * new value objects and inserts them. The other methods pass a DAO and a query straight to the
 * storage object, and closeDB releases it.
 */
package ren.ebang.db;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.ab.db.storage.AbSqliteStorage;
import com.ab.db.storage.AbSqliteStorageListener;
import com.ab.db.storage.AbStorageQuery;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.db.dao.SystemCodeDao;
import ren.ebang.db.dao.SystemConfigDao;
import ren.ebang.db.dao.SystemKindsDao;
import ren.ebang.model.system.SystemCodeVo;
import ren.ebang.model.system.SystemConfigVo;
import ren.ebang.model.system.SystemDataVo;
import ren.ebang.model.system.SystemKindsVo;
import ren.ebang.util.MyUtil;

public class SystemDB {
	private SystemCodeDao sysCode = null;
	private SystemKindsDao sysKind = null;
	private SystemConfigDao sysConfig = null;
	private SystemDataVo systemData = null;
	private List<SystemKindsVo> kindsList = new ArrayList<SystemKindsVo>();
	private List<SystemCodeVo> codeList = new ArrayList<SystemCodeVo>();
	private List<SystemConfigVo> configList = new ArrayList<SystemConfigVo>();
	private AbSqliteStorage mAbSqliteStorage = null;


	public SystemDB(Context context , SystemDataVo systemData) {
		this.sysCode = new SystemCodeDao (context);
		this.sysKind = new SystemKindsDao (context);
		this.sysConfig = new SystemConfigDao (context);
		this.systemData = systemData;	
		mAbSqliteStorage = AbSqliteStorage.getInstance(context);
		// Runs during construction, so systemData and its lists must be non-null whenever a table
		// is missing, or the copy loops fail.
		fillMissingTables();
	}

	public void tableExistsKind()
	{
		//if table is not exists then create it			
		if(!MyUtil.DBTableExists(sysKind,"local_kinds"))
		{
			// Only icon URL, name, parent id and valid flag are set on each new item before the
			// insert.
			for (int i = 0; i < this.systemData.getKinds().size(); i++) {
				SystemKindsVo itemKinds = new SystemKindsVo();
				itemKinds.setIconUrl(this.systemData.getKinds().get(i).getIconUrl());
				itemKinds.setName(this.systemData.getKinds().get(i).getName());
				itemKinds.setParentId(this.systemData.getKinds().get(i).getParentId());
				itemKinds.setValid(this.systemData.getKinds().get(i).getValid());
				// kindsList is an instance field, so items added here stay in it after saveData is
				// called.
				kindsList.add(itemKinds);		 		
			}
			// saveData's listener is empty, so a failed seed goes unreported here.
			saveData(kindsList,this.sysKind);
		}
	}
	public void tableExistsCode()
	{
		// Same check-then-copy as tableExistsKind, setting code, name, type and valid for each
		// entry.
		if(!MyUtil.DBTableExists(sysCode,"local_code"))
		{
			for (int i = 0; i < this.systemData.getCodes().size(); i++) {
				SystemCodeVo itemCode = new SystemCodeVo();
				itemCode.setCode(this.systemData.getCodes().get(i).getCode());
				itemCode.setName(this.systemData.getCodes().get(i).getName());
				itemCode.setType(this.systemData.getCodes().get(i).getType());
				itemCode.setValid(this.systemData.getCodes().get(i).getValid());
				codeList.add(itemCode);		 		
			}
			saveData(codeList,this.sysCode);
		}
	}
	public void tableExistsConfig()
	{
		// Same pattern again, copying code, valid flag and value for each config entry.
		if(!MyUtil.DBTableExists(sysConfig,"local_config"))
		{
			for (int i = 0; i < this.systemData.getConfigs().size(); i++) {
				SystemConfigVo itemConfig = new SystemConfigVo();
				itemConfig.setCode(this.systemData.getConfigs().get(i).getCode());
				itemConfig.setValid(this.systemData.getConfigs().get(i).getValid());
				itemConfig.setValue(this.systemData.getConfigs().get(i).getValue());
				configList.add(itemConfig);		 		
			}
			saveData(configList,this.sysConfig);
		}
	}

	public void fillMissingTables()
	{		
		// Kinds, then codes, then config; each check is independent, so an existing table does not
		// stop the others from being seeded.
		tableExistsKind();
		tableExistsCode();
		tableExistsConfig();
		
	}

	/**
	 * 根据查询条件，做范围查询
	 * @param dao
	 * @param query
	 * @param listener 在主线程收到查询到的记录
	 */
	public  <T> void  queryData(AbDBDaoImpl<?> dao,AbStorageQuery query,final AbSqliteStorageListener.AbDataSelectListener listener){
		mAbSqliteStorage.findData(query, dao, new AbSqliteStorageListener.AbDataSelectListener() {
			@Override
			public void onSuccess(List<?> list) {
				// A null result list calls neither onSuccess nor onFailure on the caller's
				// listener.
				if (list != null) {
					listener.onSuccess(list);
				}

			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				listener.onFailure(errorCode, errorMessage);
			}
		});
	}

	/**
	 * 保存List<T>数据
	 * @param list
	 * @param dao
	 */
	public <T> void saveData(final List<T> list,AbDBDaoImpl<?> dao) {
		// Both callbacks are empty, so the caller receives neither the inserted row ids nor an
		// error.
		mAbSqliteStorage.insertData(list,dao, new AbSqliteStorageListener.AbDataInsertListListener(){

			@Override
			public void onSuccess(long[] rowIds) {
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {

			}});


	}

	/**
	 * 根据条件删除所有符合条件的记录
	 * @param dao 要操作的DAO
	 * @param query
	 */
	public <T> void modifyData(AbDBDaoImpl<?> dao,AbStorageQuery query){

		// Deletes every record matching the query, as delData does; the row count and any error
		// are discarded.
		mAbSqliteStorage.deleteData(query,dao, new AbSqliteStorageListener.AbDataDeleteListener(){

			@Override
			public void onSuccess(int rows) {

			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {

			}

		});
	}	


	/**
	 * 根据条件删除所有符合条件的记录
	 * @param dao 要操作的DAO
	 * @param query
	 */
	public <T> void delData(AbDBDaoImpl<?> dao,AbStorageQuery query){
		mAbSqliteStorage.deleteData(query,dao, new AbSqliteStorageListener.AbDataDeleteListener(){
			@Override
			public void onSuccess(int rows) {

			}
			@Override
			public void onFailure(int errorCode, String errorMessage) {

			}

		});
	}


	/**
	 * 释放 AbSqliteStorage。
	 */
	public void closeDB(){
		// Releases the storage instance obtained from AbSqliteStorage.getInstance in the
		// constructor.
		mAbSqliteStorage.release();
	}
}
