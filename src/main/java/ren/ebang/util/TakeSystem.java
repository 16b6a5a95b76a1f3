/*
 * All the work happens in the constructor. It reads three bundled JSON arrays, writes them into
 * the local system tables, and then refreshes the settings derived from them. Categories are
 * written as read. Codes and configs are split by their valid flag: rows with 0 are deleted and
 * the rest are updated. A resource that cannot be read or parsed yields an empty list, which is
 * passed on unchanged.
 */
package ren.ebang.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ren.ebang.R;
import ren.ebang.db.DBSystem;
import ren.ebang.model.system.SystemCodeVo;
import ren.ebang.model.system.SystemConfigVo;
import ren.ebang.model.system.SystemKindsVo;
import ren.ebang.service.MainService;

/**
 * 首次运行时，用随安装包提供的系统数据（res/raw 下的 kinds、codes、configs，
 * 与 /api/system/getUpdate 返回的数组格式相同）填充本地系统表，之后由 MainService 增量同步
 */
public class TakeSystem {

	public TakeSystem(Context context) {
		DBSystem db = new DBSystem(context);
		db.updateKinds(read(context, R.raw.kinds, SystemKindsVo.class));

		List<SystemCodeVo> codes = new ArrayList<SystemCodeVo>();
		List<SystemCodeVo> deleteCodes = new ArrayList<SystemCodeVo>();
		// A valid value of 0 marks a row for deletion. Any other value goes to the update list.
		for (SystemCodeVo code : read(context, R.raw.codes, SystemCodeVo.class)) {
			(code.getValid() == 0 ? deleteCodes : codes).add(code);
		}
		// For both codes and configs, deletes are applied before updates.
		db.deleteCode(deleteCodes);
		db.updateCode(codes);

		List<SystemConfigVo> configs = new ArrayList<SystemConfigVo>();
		List<SystemConfigVo> deleteConfigs = new ArrayList<SystemConfigVo>();
		for (SystemConfigVo config : read(context, R.raw.configs, SystemConfigVo.class)) {
			(config.getValid() == 0 ? deleteConfigs : configs).add(config);
		}
		db.deleteConfig(deleteConfigs);
		db.updateConfig(configs);

		// 读出配置并设置媒体服务器地址（同 MainService）
		MainService.Search(db);
	}

	private static <T> List<T> read(Context context, int rawId, Class<T> clazz) {
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// The whole resource is read into memory before it is decoded as UTF-8 and parsed.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				List<T> list = JSON.parseArray(out.toString("UTF-8"), clazz);
				// A null parse result becomes an empty list, so the loops in the constructor never
				// see null.
				return list == null ? Collections.<T>emptyList() : list;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any read or parse error also gives an empty list.
			return Collections.emptyList();
		}
	}
}
