/*
 * Holds process-wide state, created by Android before any Activity. onCreate publishes the
 * instance through a static field, then builds the persisted cookie store, the profile cache and
 * the task buffer, and initializes the chat helper, the map SDK and a default image loader. Other
 * code reaches these through getInstance, so none of it is usable before onCreate has run. The
 * class also tracks two lists of open Activities, which exit finishes together, and holds plain
 * flags, counters and the resource address that screens set and read.
 */
package ren.ebang.global;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.impl.client.DefaultHttpClient;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.db.PCookieStore;
import ren.ebang.db.PMyInformation;
import ren.ebang.db.TaskBufferDB;
import ren.ebang.model.system.SystemDataVo;
import ren.ebang.ui.chat.HXChat;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;

/**
 * 全局应用：登录状态、缓存、Activity 栈与环信初始化
 */
public class EBangApplication extends Application {

	/**
	 * Set in onCreate and null until then.
	 */
	private static EBangApplication instance;
	/** 最近一次百度定位结果，未定位时为 null */
	private static BDLocation location;

	public PMyInformation cacheLand;
	public PCookieStore storageCookieStore;
	public TaskBufferDB taskBufferDB;
	/** true 表示用户已登录 */
	public boolean landTab;
	/** 最近一次任务查询使用的是 IP 定位 */
	public boolean ipLocation;
	public String szImei;

	private DemoHXSDKHelper hxSDKHelper;
	/**
	 * Activities registered through addActivity; an entry that is already finishing is pruned only
	 * when another Activity is added, or when exit runs.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	private final List<Activity> chatActivities = new ArrayList<Activity>();
	/**
	 * Created once and handed out by getUpdateSystem, so callers change this one shared object
	 * rather than replacing it.
	 */
	private final SystemDataVo updateSystem = new SystemDataVo();
	private boolean prevention;
	private boolean squeezeDropped;
	private boolean success;
	private boolean finish;
	private boolean chatCon;
	private int countdown;
	private int backPassword;
	private int applyCon;
	private List<String> applyUserId;
	/**
	 * Starts empty, so a URL built before setResourceAddress is called is just the relative path.
	 */
	private String resourceAddress = "";

	public static EBangApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so code run by the initializers below can already reach getInstance.
		instance = this;
		cacheLand = new PMyInformation(this);
		storageCookieStore = new PCookieStore(this);
		taskBufferDB = new TaskBufferDB(this);
		hxSDKHelper = new DemoHXSDKHelper();
		hxSDKHelper.onInit(this);
		SDKInitializer.initialize(this);
		// Guards against initializing the shared image loader a second time.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public PMyInformation getCacheLand() {
		return cacheLand;
	}

	public PCookieStore getStorageCookieStore() {
		return storageCookieStore;
	}

	public static BDLocation getLocation() {
		return location;
	}

	/**
	 * An instance method writing a static field: the last value written by any caller wins.
	 */
	public void setLocation(BDLocation location) {
		EBangApplication.location = location;
	}

	public SystemDataVo getUpdateSystem() {
		return updateSystem;
	}

	/** 登记页面，exit() 时统一关闭 */
	public void addActivity(Activity activity) {
		add(activities, activity);
	}

	/** 登记聊天/好友页面 */
	public void addChatActivity(Activity activity) {
		add(chatActivities, activity);
	}

	private static void add(List<Activity> list, Activity activity) {
		// Walks backwards so that removing index i does not shift entries still to be checked. It
		// drops finishing Activities and any earlier registration of the same one, so each
		// Activity appears once, at the end.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).isFinishing() || list.get(i) == activity) {
				list.remove(i);
			}
		}
		list.add(activity);
	}

	/** 关闭所有登记的页面（不退出进程） */
	public void exit() {
		// Copies both lists and clears them before finishing, so finish callbacks that register
		// again or touch the lists cannot disturb the loop.
		List<Activity> all = new ArrayList<Activity>(activities);
		all.addAll(chatActivities);
		activities.clear();
		chatActivities.clear();
		for (Activity activity : all) {
			// Activities that are already finishing are skipped rather than finished again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 环信账号 */
	public void setUserName(String userName) {
		hxSDKHelper.setUserName(userName);
	}

	/** 聊天密码不保存：登录时由调用方直接交给聊天服务 */
	public void setPassword(String password) {
	}

	/**
	 * Delegates to the chat helper, passing unbindToken and the callback through unchanged.
	 */
	public void logout(boolean unbindToken, EMCallBack callback) {
		hxSDKHelper.logout(unbindToken, callback);
	}

	/** 以下几项调用方会设置，但没有地方读取，不保存 */
	public void setHxPaw(String hxPaw) {
	}

	public void setHxland(boolean hxland) {
	}

	public void setHxChat(HXChat hxChat) {
	}

	public void setClients(DefaultHttpClient clients) {
	}

	public boolean isPrevention() {
		return prevention;
	}

	public void setPrevention(boolean prevention) {
		this.prevention = prevention;
	}

	public boolean isSqueezeDropped() {
		return squeezeDropped;
	}

	public void setSqueezeDropped(boolean squeezeDropped) {
		this.squeezeDropped = squeezeDropped;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public boolean isChatCon() {
		return chatCon;
	}

	public void setChatCon(boolean chatCon) {
		this.chatCon = chatCon;
	}

	public void setBackstageFunction(boolean backstageFunction) {
	}

	public int getCountdown() {
		return countdown;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	public int getBackPassword() {
		return backPassword;
	}

	public void setBackPassword(int backPassword) {
		this.backPassword = backPassword;
	}

	public int getApplyCon() {
		return applyCon;
	}

	public void setApplyCon(int applyCon) {
		this.applyCon = applyCon;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes are seen by every other
	 * reader.
	 */
	public List<String> getApplyUserId() {
		return applyUserId;
	}

	public void setApplyUserId(List<String> applyUserId) {
		this.applyUserId = applyUserId;
	}

	/** 媒体服务器地址，拼在相对路径前 */
	public String getResourceAddress() {
		return resourceAddress;
	}

	public void setResourceAddress(String resourceAddress) {
		this.resourceAddress = resourceAddress;
	}
}
