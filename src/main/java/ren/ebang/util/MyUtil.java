/*
 * Static helpers shared across screens: checking server responses, throttling clicks, loading
 * images, formatting times and distances, reading the local category table, and logging out.
 * Logging out works in two layers. cancellationData wipes session state, cookies, preferences and
 * the user tables. signOut calls it, logs out of chat when needed, marks the exit as voluntary and
 * restarts at the welcome page. lastClickTime and uploadSeq are static state shared by every
 * caller.
 */
package ren.ebang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.ab.util.AbDialogUtil;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.db.BlacklistDB;
import ren.ebang.db.DBSystem;
import ren.ebang.db.FriendsDB;
import ren.ebang.db.MyDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.AllResMsgVo;
import ren.ebang.ui.main.WelcomeActivity;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;

/**
 * 公共工具方法
 */
public final class MyUtil {

	/**
	 * Time of the last isFastClick call from any screen. It starts at 0, so the first click is
	 * never treated as fast.
	 */
	private static long lastClickTime;
	/**
	 * Counter added to upload file names, so two compressions in the same millisecond get
	 * different names.
	 */
	private static int uploadSeq;

	private MyUtil() {
	}

	/** 接口返回 status "0" 为成功；否则提示服务器信息（无信息时提示 "网络错误"） */
	public static boolean getRequest(String json, Context context) {
		AllResMsgVo vo = null;
		try {
			// A body that fails to parse leaves vo null, which is reported as "网络错误".
			vo = JSON.parseObject(json, AllResMsgVo.class);
		} catch (Exception e) {
		}
		if (vo != null && "0".equals(vo.getStatus())) {
			return true;
		}
		String msg = (vo == null || TextUtils.isEmpty(vo.getMsg())) ? "网络错误" : vo.getMsg();
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/** 两次点击间隔小于 500 毫秒视为连点，返回 true */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		// Every call updates the stored time, including a rejected one. Rapid taps therefore keep
		// being rejected until 500 ms pass without a tap. E.g. clicks at 0, 300 and 700 ms give
		// false, true, true.
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	/** 异步下载图片（带磁盘缓存），失败显示错误图标 */
	public static void loadBitmap(String url, ImageView imageView, Context context) {
		// A URL ending in "null" is treated as missing, the same as an empty one.
		if (TextUtils.isEmpty(url) || url.endsWith("null")) {
			imageView.setImageResource(R.drawable.icon_error);
			return;
		}
		new AsyncImageLoader(imageView, context).execute(url);
	}

	/**
	 * Shared by every imgLoading call. It shows a loading icon, then an error icon for an empty
	 * address or an empty icon on failure. Images are cached in memory and on disk and decoded as
	 * RGB_565, which uses two bytes per pixel instead of four for ARGB_8888.
	 */
	private static final DisplayImageOptions IMG_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_loading)
			.showImageForEmptyUri(R.drawable.icon_error)
			.showImageOnFail(R.drawable.icon_empty)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/** 头像等网络图片；图片加载器由 EBangApplication 初始化 */
	public static void imgLoading(ImageView imageView, String url, Context context) {
		// Passing null makes the loader show the empty-address image.
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(url) || url.endsWith("null") ? null : url,
				imageView, IMG_OPTIONS);
	}

	/** 剩余时间（毫秒）转为文字 */
	public static String getTime(long millis) {
		if (millis <= 0) {
			return "已截止";
		}
		// Minutes are rounded down, and days and leftover hours are derived from them. E.g.
		// 90,061,000 ms is 1501 minutes: days 1501/1440 = 1, hours 1501/60 = 25, 25 % 24 = 1,
		// giving "剩余1天1小时".
		long minutes = millis / 60000;
		long days = minutes / 1440;
		long hours = minutes / 60 % 24;
		if (days > 0) {
			return "剩余" + days + "天" + hours + "小时";
		}
		if (hours > 0) {
			return "剩余" + hours + "小时" + minutes % 60 + "分钟";
		}
		// Under one full minute still shows 1 minute, e.g. 30,000 ms gives minutes 0 and then
		// max(1, 0) = 1. A positive remaining time never reads 0 minutes.
		return "剩余" + Math.max(1, minutes) + "分钟";
	}

	/** 剩余时间（秒）转为文字 */
	public static String getTime(int seconds) {
		// Widened to long before multiplying, so large second counts do not overflow int.
		return getTime(seconds * 1000L);
	}

	/** yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm */
	public static String getTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(
					new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			// Text that does not parse with the yyyyMMddHHmmss pattern is shown as received
			// instead of blank.
			return time;
		}
	}

	/** 距离（米）转为文字 */
	public static String getArea(double area) {
		if (area < 1000) {
			// Below 1000 the value is rounded up to whole metres, e.g. 12.3 gives "13m", and 999.5
			// gives "1000m". From 1000 on it shows kilometres with one decimal, e.g. 2340 gives
			// "2.3km".
			return (int) Math.ceil(area) + "m";
		}
		return String.format(Locale.CHINA, "%.1fkm", area / 1000);
	}

	/** 以下五个方法按 displayNo 顺序读出本地分类表的同一列，各列表下标一一对应 */
	public static void getSQLKind(Context context, List<String> out) {
		readKinds(context, DBSystem.KINDS_NAME, out);
	}

	public static void getSQLCode(Context context, List<String> out) {
		readKinds(context, DBSystem.KINDS_ID, out);
	}

	public static void getSQLIcon(Context context, List<String> out) {
		readKinds(context, DBSystem.KINDS_ICON, out);
	}

	public static void getSQLValid(Context context, List<String> out) {
		readKinds(context, DBSystem.KINDS_VALID, out);
	}

	public static void getSQLParentId(Context context, List<String> out) {
		readKinds(context, DBSystem.KINDS_PARENTID, out);
	}

	/**
	 * Rows are appended to out without clearing it first. A caller that wants only the table
	 * contents must pass an empty list. Each call opens and closes its own DBSystem.
	 */
	private static void readKinds(Context context, String column, List<String> out) {
		DBSystem db = new DBSystem(context);
		Cursor cursor = db.selectKindsAll();
		try {
			int index = cursor.getColumnIndex(column);
			while (cursor.moveToNext()) {
				out.add(cursor.getString(index));
			}
		} finally {
			cursor.close();
			db.close();
		}
	}

	/** 有效的任务分类（id/name/icon/parentId/valid），withAll 时最前面加 "全部分类"（id 为 -1） */
	public static void getAllKinds(Context context, List<Map<String, String>> out, boolean withAll) {
		// The "全部分类" entry has no parentId or valid key, unlike the rows added below.
		if (withAll) {
			Map<String, String> all = new HashMap<String, String>();
			all.put("id", "-1");
			all.put("name", "全部分类");
			all.put("icon", "");
			out.add(all);
		}
		DBSystem db = new DBSystem(context);
		Cursor cursor = db.selectKindsAll();
		try {
			while (cursor.moveToNext()) {
				String valid = cursor.getString(cursor.getColumnIndex(DBSystem.KINDS_VALID));
				// Only a valid value of exactly "0" is skipped. Any other value, including null,
				// is kept.
				if ("0".equals(valid)) {
					continue;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(cursor.getColumnIndex(DBSystem.KINDS_ID)));
				map.put("name", cursor.getString(cursor.getColumnIndex(DBSystem.KINDS_NAME)));
				map.put("icon", cursor.getString(cursor.getColumnIndex(DBSystem.KINDS_ICON)));
				map.put("parentId", cursor.getString(cursor.getColumnIndex(DBSystem.KINDS_PARENTID)));
				map.put("valid", valid);
				out.add(map);
			}
		} finally {
			cursor.close();
			db.close();
		}
	}

	/**
	 * Builds one pair as a new map with the fixed keys "key" and "value".
	 */
	public static Map<String, String> setMap(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("value", value);
		return map;
	}

	/** 未登录提示框，确定后进入登录页 */
	public static void dlgShow(final Activity activity) {
		// Reuses the input-hint layout: the edit box is hidden and the text line is shown in its
		// place.
		View view = LayoutInflater.from(activity).inflate(R.layout.dig_add_hint, null);
		((EditText) view.findViewById(R.id.dlg_edit)).setVisibility(View.GONE);
		TextView prompt = (TextView) view.findViewById(R.id.dlg_text);
		prompt.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.dlg_tiltie)).setText("您未登陆");
		prompt.setText("为了让您有一个更好的体验，请登陆或者注册");
		view.findViewById(R.id.dlg_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is removed before signOut clears the activity stack.
				AbDialogUtil.removeDialog(activity);
				signOut(activity);
			}
		});
		view.findViewById(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(activity);
			}
		});
		AbDialogUtil.showAlertDialog(view);
	}

	public static boolean testingNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 清除本地登录状态，退出聊天账号，关闭已打开的页面并回到欢迎页（登录 / 注册 / 随便看看） */
	public static void signOut(Activity activity) {
		// Local data is cleared first. The welcome page is started last with NEW_TASK and
		// CLEAR_TASK, so it becomes the only activity in a fresh task.
		cancellationData(activity);
		HXSDKHelper helper = HXSDKHelper.getInstance();
		if (helper != null && helper.isLogined()) {
			EBangApplication.getInstance().logout(true, null);
		}
		EBangApplication app = EBangApplication.getInstance();
		app.setPrevention(false);
		// 主动退出，欢迎页不再提示被挤下线
		app.cacheLand.setSigninConflict("1");
		app.exit();
		activity.startActivity(new Intent(activity, WelcomeActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	/** 登录失效后清理本地会话与用户缓存 */
	public static void cancellationData(Context context) {
		EBangApplication app = EBangApplication.getInstance();
		// 登录状态下失效：欢迎页提示一次"您未登录或已经在别的地方登录"
		if ("1".equals(app.cacheLand.getSignIn())) {
			app.cacheLand.setSigninConflict("0");
		}
		if (app.storageCookieStore != null) {
			app.storageCookieStore.clear();
		}
		app.cacheLand.save(null, null, null, null, null, null, null, "0");
		app.landTab = false;
		app.setApplyCon(0);
		app.setApplyUserId(null);
		// commit() writes synchronously, so these keys are already gone before the tables are
		// cleared.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.remove("userId").remove("headImg").remove("bigHeadImg").commit();
		clearTables(new MyDB(context), MyDB.TABLE_MY);
		clearTables(new FriendsDB(context), FriendsDB.TABLE_FRIENDS, FriendsDB.TABLE_APPLY);
		clearTables(new BlacklistDB(context), BlacklistDB.TABLE_BLACKLIST);
	}

	/**
	 * Each helper is closed even when a delete throws. Errors are dropped, so a failure in one
	 * database does not stop the others from being cleared.
	 */
	private static void clearTables(SQLiteOpenHelper helper, String... tables) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			for (String table : tables) {
				db.delete(table, null, null);
			}
		} catch (Exception e) {
		} finally {
			helper.close();
		}
	}

	/**
	 * When the version name cannot be read it is empty, and the string starts "EBang/ (Linux;
	 * Android ".
	 */
	public static String getUserAgent(Context context) {
		return "EBang/" + getVersionName(context) + " (Linux; Android "
				+ Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** 表存在且有数据（与 MainService.DBTableExists 同一判断） */
	public static boolean DBTableExists(AbDBDaoImpl<?> dao, String table) {
		// Works in two steps. sqlite_master says whether the table exists, then a one-row select
		// says whether it holds data. The second query runs only after the first finds the table.
		SQLiteDatabase db = dao.getDbHelper().getReadableDatabase();
		Cursor master = db.rawQuery(
				"select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { table });
		boolean exists = master.moveToFirst() && master.getInt(0) > 0;
		master.close();
		if (!exists) {
			return false;
		}
		Cursor cursor = db.rawQuery("select * from \"" + table + "\" limit 1", null);
		boolean hasRows = cursor.moveToFirst();
		cursor.close();
		return hasRows;
	}

	/** 两点间球面距离（米） */
	public static double DistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula: s is the central angle in radians, and multiplying it by 6378137.0
		// gives metres. E.g. two points 1 degree of latitude apart on one meridian are 0.017453
		// rad apart, about 111,319 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137.0;
	}

	public static float dip2px(float dp, Context context) {
		// The added 0.5 lets a caller that casts to int round to nearest instead of down. E.g. 10
		// dp at density 1.5 gives 15.5, which casts to 15.
		return dp * context.getResources().getDisplayMetrics().density + 0.5f;
	}

	/** 压缩选中的图片（长边不超过 1280，JPEG 80），返回供上传的文件；失败时返回原文件 */
	public static File getBitPath(String imagePath) {
		File source = new File(imagePath);
		// Decodes with a size limit of 1280. A null decode, from a missing file or a non-image
		// file, hands back the original file.
		Bitmap bitmap = BimpUtil.decodeSampled(imagePath, 1280);
		if (bitmap == null) {
			return source;
		}
		File out;
		// The counter is read and incremented under the class lock, so parallel calls never build
		// the same name.
		synchronized (MyUtil.class) {
			out = new File(EBangApplication.getInstance().getCacheDir(),
					"upload_" + System.currentTimeMillis() + "_" + (uploadSeq++) + ".jpg");
		}
		try {
			FileOutputStream fos = new FileOutputStream(out);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} finally {
				fos.close();
			}
			return out;
		} catch (Exception e) {
			return source;
		} finally {
			// The decoded bitmap is freed on both the success and the failure path.
			bitmap.recycle();
		}
	}
}
