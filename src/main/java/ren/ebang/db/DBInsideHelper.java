/*
 * Passes the database file name, version 1 and three system model classes to the AbDBHelper
 * constructor as its table classes; it adds no behavior of its own.
 */
package ren.ebang.db;

import android.content.Context;

import com.ab.db.orm.AbDBHelper;

import ren.ebang.model.system.SystemCodeVo;
import ren.ebang.model.system.SystemConfigVo;
import ren.ebang.model.system.SystemKindsVo;

/**
 * 数据库帮助类
 */
public class DBInsideHelper extends AbDBHelper {
		
		private static final String DBNAME = "testebang.db";

		private static final int DBVERSION = 1;
		
		private static final Class<?>[] TABLE_CLASSES = {SystemKindsVo.class,SystemConfigVo.class,SystemCodeVo.class};
		
		public DBInsideHelper(Context context) {
			super(context, DBNAME, null, DBVERSION, TABLE_CLASSES);
		}

}
