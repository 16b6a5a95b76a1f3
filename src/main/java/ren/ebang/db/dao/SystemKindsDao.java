/*
 * Gives ORM access to the local_kinds table of SystemKindsVo rows. It also exposes the
 * AbSqliteStorage that getInstance returns for this Context, so callers can use it alongside the
 * DAO methods.
 */
package ren.ebang.db.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.ab.db.storage.AbSqliteStorage;

import ren.ebang.db.DBInsideHelper;
import ren.ebang.model.system.SystemKindsVo;

public class SystemKindsDao extends AbDBDaoImpl<SystemKindsVo> {
	/** 异步读写本表所用的存储 */
	public AbSqliteStorage mAbSqliteStorage;

	public SystemKindsDao(Context context) {
		super(new DBInsideHelper(context), SystemKindsVo.class);
		mAbSqliteStorage = AbSqliteStorage.getInstance(context);
	}
}
