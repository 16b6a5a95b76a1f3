/*
 * Gives ORM access to the local_code table of SystemCodeVo rows through a database helper built
 * from the given Context.
 */
package ren.ebang.db.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;

import ren.ebang.db.DBInsideHelper;
import ren.ebang.model.system.SystemCodeVo;

public class SystemCodeDao extends AbDBDaoImpl<SystemCodeVo> {

	public SystemCodeDao(Context context) {
		super(new DBInsideHelper(context), SystemCodeVo.class);
	}
}
