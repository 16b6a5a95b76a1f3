/*
 * Gives ORM access to the local_config table of SystemConfigVo rows, keyed by code, through a
 * helper built from the Context.
 */
package ren.ebang.db.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;

import ren.ebang.db.DBInsideHelper;
import ren.ebang.model.system.SystemConfigVo;

public class SystemConfigDao extends AbDBDaoImpl<SystemConfigVo> {

	public SystemConfigDao(Context context) {
		super(new DBInsideHelper(context), SystemConfigVo.class);
	}
}
