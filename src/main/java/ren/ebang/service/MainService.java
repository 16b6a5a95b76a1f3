/*
 * Syncs system reference data with the server and publishes the media server address. onCreate
 * builds a request from the kind, code and config update times kept in the cached PMyInformation,
 * plus the app version, and sends it through httpRequest. Meanwhile it runs Search on the local
 * DBSystem, so an address already stored is published at once. When the response reports status
 * "0" and support, its kinds, codes and configs are inserted into new tables or merged into
 * existing ones, and Search runs again. The service stops on a broadcast with cmd 0, or after a
 * merge when a location is already known.
 */
package ren.ebang.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.api.HttpUtil;
import ren.ebang.db.DBSystem;
import ren.ebang.db.PMyInformation;
import ren.ebang.db.dao.SystemCodeDao;
import ren.ebang.db.dao.SystemKindsDao;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.system.SystemCodeVo;
import ren.ebang.model.system.SystemConfigVo;
import ren.ebang.model.system.SystemDataVo;
import ren.ebang.model.system.SystemKindsVo;
import ren.ebang.util.LocClientUtil;
import ren.ebang.util.MyUtil;

/***
 * EBang 服务初始化
 * 
 * ***/
public class MainService extends Service {

	/**
	 * Request parameters: kindUpdateTime, codeUpdateTime, configUpdateTime and version.
	 */
	private Map<String, Object> params;
	private String systemUrl = "https://api.service.example/api/system/getUpdate";
	private static SystemDataVo systemData;
	/**
	 * Static and reassigned in onCreate; update() and Search both work through the latest helper
	 * assigned here.
	 */
	private static DBSystem db;
	private SystemCodeDao sysCode = null;
	private SystemKindsDao sysKind = null;
	/**
	 * Filled by get() and read afterwards by update().
	 */
	static String returnStr;
	private PMyInformation information;
	private LocClientUtil location;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	CommandReceiver cmdReceiver;
	/**
	 * Stops the service on cmd 0; any other value, including the default -1 when the extra is
	 * absent, is ignored.
	 */
	private class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int cmd = intent.getIntExtra("cmd", -1);

			if (cmd == 0) {
				MainService.this.stopSelf();
			}

		}
	}

	@Override
	public void onCreate() {
		cmdReceiver = new CommandReceiver();
		location = new LocClientUtil(this);
		params = new HashMap<String, Object>();
		sysCode = new SystemCodeDao(this);
		sysKind = new SystemKindsDao(this);
		information = EBangApplication.getInstance().getCacheLand();
		// Each update-time field falls back to the same fixed default string when its cached value
		// is null, so a first launch sends that default in place of a stored time.
		if (information.getKindLastUpdate() != null) {
			db = new DBSystem(MainService.this);
			if (information.getKindLastUpdate() != null) {
				params.put("kindUpdateTime",
						information.getKindLastUpdate());
			}
		} else { // 第一次启动，传递默认值
			params.put("kindUpdateTime", "20140626135228");
		}

		if (information.getCodeLastUpdate() != null) {
			params.put("codeUpdateTime", information.getCodeLastUpdate());
		} else { // 第一次启动，传递默认值
			params.put("codeUpdateTime", "20140626135228");
		}

		if (information.getConfigLastUpdate() != null) {
			params.put("configUpdateTime",
					information.getConfigLastUpdate());
		} else { // 第一次启动，传递默认值
			params.put("configUpdateTime", "20140626135228");
		}
		// 当前应用的版本号
		params.put("version", MyUtil.getVersionName(MainService.this));
		/** local_kinds表存在时释放存储并关闭数据库 ***/
		if (MyUtil.DBTableExists(sysKind, "local_kinds")) {
			sysKind.mAbSqliteStorage.release();
			sysKind.closeDatabase();
		}
		System.out.println("kindUpdateTime = "
				+ params.get("kindUpdateTime"));
		// 请求系统信息
		httpRequest(params, systemUrl);
		// Created unconditionally here, replacing any helper made above, so both Search and the
		// later update() use this one.
		db = new DBSystem(MainService.this);
		Search(db);
		super.onCreate();
	}

	/***
	 * 压缩图片
	 * */
	public static Bitmap compressImage(Bitmap image) {
		// Re-encodes the bitmap as JPEG, first at quality 100 and then from 90 down in steps of 10
		// while the output exceeds 100 KB, for at most eleven encodes. Sizes are compared in whole
		// kilobytes by integer division: 103,424 bytes gives 101 and keeps shrinking, while
		// 102,400 bytes gives 100 and stops. After the try at quality 0 the loop ends, so the
		// result can still be larger than 100 KB. The final bytes are decoded into a new Bitmap.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
			// 重置baos即清空baos
			baos.reset();
			// 这里压缩options%，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// 每次都减少10
			options -= 10;
		}
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 把ByteArrayInputStream数据生成图片
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	@Override
	public void onDestroy() {
		// Assumes onStartCommand registered the receiver; unregistering one that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(cmdReceiver);
		super.onDestroy();
	}

	/*** 请求网络 ***/
	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {

		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			@Override
			public void get() {
				// Any exception from the request is caught here, and returnStr keeps its earlier
				// value.
				try {
					returnStr = HttpUtil.webRequest(parameterList, url, null);
					System.out.println(returnStr);
				} catch (Exception e) {
				}
			}

			@Override
			public void update() {
				System.out.println("returnStr = " + returnStr);
				// A null parse result ends the update; a non-null one whose status is not "0"
				// changes nothing.
				systemData = JSON.parseObject(returnStr, SystemDataVo.class);
				if (systemData == null) {
					return;
				} else {
					if (systemData.getStatus().equals("0")) {
						// The four update-system fields are copied for any status "0" response,
						// before the support flag is checked.
						EBangApplication.getInstance().getUpdateSystem()
								.setSupport(systemData.isSupport());
						EBangApplication.getInstance().getUpdateSystem()
								.setHasNewVersion(systemData.isHasNewVersion());
						EBangApplication
								.getInstance()
								.getUpdateSystem()
								.setUpdateAppUrl(systemData.getUpdateAppUrl());
						EBangApplication.getInstance().getUpdateSystem()
								.setVersion(systemData.getVersion());
						// Only a supported response touches the local tables. For each of kinds,
						// codes and configs, a missing table gets a plain insert and an existing
						// one an incremental merge.
						if (systemData.isSupport()) {
							List<SystemKindsVo> kindsList = systemData
									.getKinds();
							List<SystemCodeVo> codeList = systemData
									.getCodes();
							List<SystemConfigVo> configList = systemData
									.getConfigs();

							if (!tabIsExist(db, "kinds_table")) {
								db.insertKinds(kindsList);
							} else {
								// 表已存在则增量更新
								List<SystemKindsVo> modifyKindsList = new ArrayList<SystemKindsVo>();
								// Every incoming kind goes to updateKinds; unlike codes and
								// configs, kinds are not split by valid into deletes.
								if (systemData.getKinds() != null
										&& systemData.getKinds().size() > 0) {
									for (int i = 0; i < systemData.getKinds()
											.size(); i++) {
										modifyKindsList.add(systemData
												.getKinds().get(i));
									}
								}
								if (modifyKindsList.size() > 0) {
									db.updateKinds(modifyKindsList);
								}
								// Only this merge branch records the server's update time; the
								// insert branch leaves the cached time as it was.
								information.setKindLastUpdate(systemData
										.getKindUpdateTime());
							}

							if (!tabIsExist(db, "code_table")) {
								db.insertCode(codeList);
							} else {
								// 表已存在则增量更新
								List<SystemCodeVo> deleCodeList = new ArrayList<SystemCodeVo>();
								List<SystemCodeVo> modifyCodeList = new ArrayList<SystemCodeVo>();
								if (systemData.getCodes() != null
										&& systemData.getCodes().size() > 0) {
									// Example: codes with valid 0, 1 and 1 give one deleteCode
									// entry and two updateCode entries, and the deletes run first.
									for (int i = 0; i < systemData.getCodes()
											.size(); i++) {

										// 先判断如果valid==0，则调用删除，否则更新
										if (systemData.getCodes().get(i)
												.getValid() == 0) {
											deleCodeList.add(systemData
													.getCodes().get(i));
										} else {
											modifyCodeList.add(systemData
													.getCodes().get(i));
										}
									}
								}
								if (deleCodeList.size() > 0) {
									db.deleteCode(deleCodeList);
								}
								if (modifyCodeList.size() > 0) {
									db.updateCode(modifyCodeList);
								}
								information.setCodeLastUpdate(systemData
										.getCodeUpdateTime());
							}

							if (!tabIsExist(db, "config_table")) {
								db.insertConfig(configList);
							} else {
								// 表已存在则增量更新
								List<SystemConfigVo> deleConfigList = new ArrayList<SystemConfigVo>();
								List<SystemConfigVo> modifyConfigList = new ArrayList<SystemConfigVo>();
								if (systemData.getConfigs() != null
										&& systemData.getConfigs().size() > 0) {
									for (int i = 0; i < systemData
											.getConfigs().size(); i++) {
										// 先判断如果valid==0，则调用删除，否则更新
										if (systemData.getConfigs().get(i)
												.getValid() == 0) {
											deleConfigList.add(systemData
													.getConfigs().get(i));
										} else {
											modifyConfigList.add(systemData
													.getConfigs().get(i));
										}
									}
								}
								if (deleConfigList.size() > 0) {
									db.deleteConfig(deleConfigList);
								}
								if (modifyConfigList.size() > 0) {
									db.updateConfig(modifyConfigList);
								}

								information.setConfigLastUpdate(systemData
										.getConfigUpdateTime());
							}
							// Reloads the media server address from the merged tables.
							Search(db);
							// 已获取定位时停止服务
							if (EBangApplication.getLocation() != null) {
								// Without a location the service stays running after the merge.
								stopSelf();
							}
						}
					}
				}
			}
		});
		mAbTask.execute(item);
	}

	// 判断表是否存在且有数据
	public boolean DBTableExists(String tableName) {
		// True means the table has at least one row, so an empty table gives false, and a table
		// that does not exist makes rawQuery throw SQLiteException. The name is concatenated into
		// the SQL, which runs through the code DAO's helper.
		String sqlStr = "select * from " + tableName;
		SQLiteDatabase db = sysCode.getDbHelper().getReadableDatabase();
		Cursor myCursor = db.rawQuery(sqlStr, null);
		boolean isTableExist = false;
		if (myCursor.moveToFirst()) {
			isTableExist = true;
			myCursor.close();
		} else {
			isTableExist = false;
			myCursor.close();
		}
		return isTableExist;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("onStartCommand", "onStartCommand=");
		// Registers the receiver on each start command, with a filter matching only the "AAAAA"
		// action.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AAAAA");
		registerReceiver(cmdReceiver, intentFilter);
		return super.onStartCommand(intent, flags, startId);
	}

	/** 判断外部缓存目录是否存在 **/
	public boolean fileIsExists() {
		try {
			// A null or missing external cache directory, or any exception, gives false.
			File cacheDir = getExternalCacheDir();
			if (!cacheDir.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	// 判断表是否存在
	public static boolean tabIsExist(SQLiteOpenHelper dbs, String tabName) {
		// Looks up the trimmed name among sqlite_master rows of type table and returns true for a
		// count above zero; a null name or any exception gives false. Unlike DBTableExists, an
		// empty table counts as existing.
		boolean result = false;
		if (tabName == null) {
			return result;
		}
		try {
			SQLiteDatabase db = dbs.getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master "
					+ "where type ='table' and name = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 查询系统数据并设置资源地址
	 * */
	public static void Search(DBSystem db) {

		// All three tables are read row by row into maps keyed by column name, then copied into
		// value objects. Integer.valueOf throws NumberFormatException when a valid or id column is
		// null or not numeric.
		Cursor cursorCode = db.selectCodeAll();
		Cursor cursorConfig = db.selectConfigAll();
		Cursor cursorKinds = db.selectKindsAll();
		int columnCode = cursorCode.getColumnCount();
		int columnConfig = cursorConfig.getColumnCount();
		int columnKind = cursorKinds.getColumnCount();
		String[] columnCodes = cursorCode.getColumnNames();
		String[] columnConfigs = cursorConfig.getColumnNames();
		String[] columnKinds = cursorKinds.getColumnNames();
		List<SystemCodeVo> listCode = new ArrayList<SystemCodeVo>();
		List<SystemConfigVo> listConfig = new ArrayList<SystemConfigVo>();
		List<SystemKindsVo> listkinds = new ArrayList<SystemKindsVo>();
		while (cursorCode.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			SystemCodeVo code = new SystemCodeVo();
			for (int j = 0; j < columnCode; j++) {
				map.put(columnCodes[j], cursorCode.getString(j));
			}
			code.setCode(map.get("code"));
			code.setName(map.get("name"));
			code.setType(map.get("type"));
			code.setValid(Integer.valueOf(map.get("valid")));
			listCode.add(code);
		}
		while (cursorConfig.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			SystemConfigVo config = new SystemConfigVo();
			for (int j = 0; j < columnConfig; j++) {
				map.put(columnConfigs[j], cursorConfig.getString(j));
			}
			config.setCode(map.get("code"));
			config.setValid(Integer.valueOf(map.get("valid")));
			config.setValue(map.get("value"));
			listConfig.add(config);
		}
		while (cursorKinds.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			SystemKindsVo kind = new SystemKindsVo();
			for (int j = 0; j < columnKind; j++) {
				map.put(columnKinds[j], cursorKinds.getString(j));
			}
			kind.setIconUrl(map.get("icon"));
			kind.setKindId(Integer.valueOf(map.get("id")));
			kind.setName(map.get("name"));
			kind.setParentId(map.get("parentId"));
			kind.setValid(Integer.valueOf(map.get("valid")));
			listkinds.add(kind);
		}
		
		// 这里为赋值部分
		for(int i=0;i<listConfig.size();i++){
			// media 服务器地址
			if(listConfig.get(i).getCode().equals("mediaService")){
				EBangApplication.getInstance().setResourceAddress(listConfig.get(i).getValue());
			}
		}
		cursorCode.close();
		cursorConfig.close();
		cursorKinds.close();
		// Closes the helper passed in, which is the same one onCreate and update() share.
		db.close();
	}

}
