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
	private SystemDataVo categoryRes = null;
	private List<SystemKindsVo> kindsList = new ArrayList<SystemKindsVo>();
	private List<SystemCodeVo> codeList = new ArrayList<SystemCodeVo>();
	private List<SystemConfigVo> configList = new ArrayList<SystemConfigVo>();
	private AbSqliteStorage mAbSqliteStorage = null;


	public SystemDB(Context context , SystemDataVo categoryRes) {
		this.sysCode = new SystemCodeDao (context);
		this.sysKind = new SystemKindsDao (context);
		this.sysConfig = new SystemConfigDao (context);
		this.categoryRes = categoryRes;	
		mAbSqliteStorage = AbSqliteStorage.getInstance(context);
		TestingDB();
	}

	public void tableExistsKind()
	{
		//if table is not exists then create it			
		if(!MyUtil.DBTableExists(sysKind,"local_kinds"))
		{
			for (int i = 0; i < this.categoryRes.getKinds().size(); i++) {
				SystemKindsVo itemKinds = new SystemKindsVo();
				itemKinds.setIconUrl(this.categoryRes.getKinds().get(i).getIconUrl());
				itemKinds.setName(this.categoryRes.getKinds().get(i).getName());
				itemKinds.setParentId(this.categoryRes.getKinds().get(i).getParentId());
				itemKinds.setValid(this.categoryRes.getKinds().get(i).getValid());
				kindsList.add(itemKinds);		 		
			}
			saveData(kindsList,this.sysKind);
		}
	}
	public void tableExistsCode()
	{
		if(!MyUtil.DBTableExists(sysCode,"local_code"))
		{
			for (int j = 0; j < this.categoryRes.getCodes().size(); j++) {
				SystemCodeVo itemCode = new SystemCodeVo();
				itemCode.setCode(this.categoryRes.getCodes().get(j).getCode());
				itemCode.setName(this.categoryRes.getCodes().get(j).getName());
				itemCode.setType(this.categoryRes.getCodes().get(j).getType());
				itemCode.setValid(this.categoryRes.getCodes().get(j).getValid());
				codeList.add(itemCode);		 		
			}
			saveData(codeList,this.sysCode);
		}
	}
	public void tableExistsConfig()
	{
		if(!MyUtil.DBTableExists(sysConfig,"local_config"))
		{
			for (int z = 0; z < this.categoryRes.getConfigs().size(); z++) {
				SystemConfigVo itemConfig = new SystemConfigVo();
				itemConfig.setCode(this.categoryRes.getConfigs().get(z).getCode());
				itemConfig.setValid(this.categoryRes.getConfigs().get(z).getValid());
				itemConfig.setValue(this.categoryRes.getConfigs().get(z).getValue());
				configList.add(itemConfig);		 		
			}
			saveData(configList,this.sysConfig);
		}
	}

	public void TestingDB()
	{		
		tableExistsKind();
		tableExistsCode();
		tableExistsConfig();
		
	}

	/**
	 * 根据查询条件，做范围查询
	 * @param clazz
	 * @param mAbStorageQuery
	 * @param listener 在主线程收到查询到的记录
	 */
	public  <T> void  queryData(AbDBDaoImpl<?> clazz,AbStorageQuery mAbStorageQuery,final AbSqliteStorageListener.AbDataSelectListener listener){
		mAbSqliteStorage.findData(mAbStorageQuery, clazz, new AbSqliteStorageListener.AbDataSelectListener() {
			@Override
			public void onSuccess(List<?> paramList) {
				if (paramList != null) {
					listener.onSuccess(paramList);
				}

			}

			@Override
			public void onFailure(int paramInt, String paramString) {
				listener.onFailure(paramInt, paramString);
			}
		});
	}

	/**
	 * 保存List<T>数据
	 * @param list
	 * @param clazz
	 */
	public <T> void saveData(final List<T> list,AbDBDaoImpl<?> clazz) {
		mAbSqliteStorage.insertData(list,clazz, new AbSqliteStorageListener.AbDataInsertListListener(){

			@Override
			public void onSuccess(long[] paramLong) {
			}

			@Override
			public void onFailure(int paramInt, String paramString) {

			}});


	}

	/**
	 * 根据条件删除所有符合条件的记录
	 * @param clazz 要操作的DAO
	 * @param mAbStorageQuery
	 */
	public <T> void modifyData(AbDBDaoImpl<?> clazz,AbStorageQuery mAbStorageQuery){

		mAbSqliteStorage.deleteData(mAbStorageQuery,clazz, new AbSqliteStorageListener.AbDataDeleteListener(){

			@Override
			public void onSuccess(int paramInt) {

			}

			@Override
			public void onFailure(int paramInt, String paramString) {

			}

		});
	}	


	/**
	 * 根据条件删除所有符合条件的记录
	 * @param clazz 要操作的DAO
	 * @param mAbStorageQuery
	 */
	public <T> void delData(AbDBDaoImpl<?> clazz,AbStorageQuery mAbStorageQuery){
		mAbSqliteStorage.deleteData(mAbStorageQuery,clazz, new AbSqliteStorageListener.AbDataDeleteListener(){
			@Override
			public void onSuccess(int paramInt) {

			}
			@Override
			public void onFailure(int paramInt, String paramString) {

			}

		});
	}


	/**
	 * 释放 AbSqliteStorage。
	 */
	public void closeDB(){
		mAbSqliteStorage.release();
	}
}
