package ren.ebang.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles" }) 
public class PMyInformation {
	private Context context = null;
	private String signinConflict;
	private String usersex;
	private String usersta;
	private String userauthentication;
	private String signIn;
	private String userurl;
	private String userage;
	
	public String getSigninConflict() {
		return signinConflict;
	}


	public void setSigninConflict(String signinConflict) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.signinConflict = signinConflict;
		cookiePrefs.edit().putString(SIGNIN_CONFLICT, this.signinConflict).commit();
	}


	public String getUsersex() {
		return usersex;
	}


	public String getUsersta() {
		return usersta;
	}


	public String getUserauthentication() {
		return userauthentication;
	}


	public String getSignIn() {
		return signIn;
	}


	public String getUserurl() {
		return userurl;
	}


	public String getUserage() {
		return userage;
	}


	public void setUserage(String userage) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userage = userage;
		cookiePrefs.edit().putString(USER_AGE, this.userage).commit();;
	}


	public void setUsersex(String usersex) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.usersex = usersex;
		cookiePrefs.edit().putString(USER_SEX, this.usersex).commit();
	}


	public void setUsersta(String usersta) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.usersta = usersta;
		cookiePrefs.edit().putString(USER_STA, this.usersta).commit();
	}


	public void setUserauthentication(String userauthentication) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userauthentication = userauthentication;
		cookiePrefs.edit().putString(USER_AUTHENTICATION, this.userauthentication).commit();;
	}


	public void setUserurl(String userurl) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userurl = userurl;
		cookiePrefs.edit().putString(USER_URL, this.userurl).commit();
	}


	public void setSignIn(String signIn) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.signIn = signIn;
		cookiePrefs.edit().putString(SIGNIN, this.signIn).commit();
	}


	private static final String USER_ID_KEY = "userId";
	private String userId;	
	private static final String USER_NAME_KEY = "user";
	private String userName;	
	private static final String EBPWD_KEY = "ebPwd";
	private String ebPwd;
	private static final String HXPWD_KEY = "hxPwd";
	private String hxPwd;
	private static final String KIND_UPDATE = "kindLastUpdate";
	private String kindLastUpdate;
	private static final String CONFIG_UPDATE = "configLastUpdate";
	private String configLastUpdate;
	private static final String CODE_UPDATE = "codeLastUpdate";
	private String codeLastUpdate;
	private static final String TASK_ADDRESS = "taskAddress";
	private String taskAddress;
	private static final String TASK_LONGITUDE = "taskLongitude";
	private String taskLongitude;
	private static final String TASK_LATITUDE = "taskLatitued";
	private String taskLatitued;
	private static final String SIGNIN = "signIn";
	private static final String RECOMMENDFRIEND = "recommendfriend";
	private String recommendfriend;
	private static final String RECOMMENDTIME = "recommendtime";
	private String recommendtime;	
	private static final String USER_URL = "userurl";
	private static final String USER_AUTHENTICATION = "userauthentication";
	private static final String USER_STA = "usersta";
	private static final String USER_SEX = "usersex";
	private static final String USER_AGE = "userage";
	private static final String SIGNIN_CONFLICT = "signinConflict";
	private SharedPreferences cookiePrefs;

	public PMyInformation(Context context) {
		this.context = context;
		load();
	}

	private void load()
	{
		cookiePrefs = this.context.getSharedPreferences("MyInformation", Context.MODE_PRIVATE);  
		if(cookiePrefs!=null)
		{
			userName = cookiePrefs.getString(USER_NAME_KEY, null);
			ebPwd = cookiePrefs.getString(EBPWD_KEY, null);
			hxPwd = cookiePrefs.getString(HXPWD_KEY, null);
			userId = cookiePrefs.getString(USER_ID_KEY, null);
			kindLastUpdate = cookiePrefs.getString(KIND_UPDATE, null);
			configLastUpdate = cookiePrefs.getString(CONFIG_UPDATE, null);
			codeLastUpdate = cookiePrefs.getString(CODE_UPDATE, null);	
			signIn = cookiePrefs.getString(SIGNIN, null);
			recommendfriend = cookiePrefs.getString(RECOMMENDFRIEND, null);
			recommendtime = cookiePrefs.getString(RECOMMENDTIME, null);
			userurl = cookiePrefs.getString(USER_URL, null);
			userauthentication = cookiePrefs.getString(USER_AUTHENTICATION, null);
			usersta = cookiePrefs.getString(USER_STA, null);
			usersex = cookiePrefs.getString(USER_SEX, null);
			userage = cookiePrefs.getString(USER_AGE, null);
			signinConflict = cookiePrefs.getString(SIGNIN_CONFLICT, null);
			taskAddress = cookiePrefs.getString(TASK_ADDRESS, null);
			taskLongitude = cookiePrefs.getString(TASK_LONGITUDE, null);
			taskLatitued = cookiePrefs.getString(TASK_LATITUDE, null);
		}
	}
	
	
	/**保存信息到sharepreferences
	 */
	public Boolean save(String userName,String ebPassWord,String hxPwd,String userId
			,String kindLastUpdate,String configLastUpdate,String codeLastUpdate
			,String signIn)
	{	
		cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		if(userName != null)
		{
			this.userName = userName;
			cookiePrefs.edit().putString(USER_NAME_KEY, this.userName).commit();
		}
		this.ebPwd = ebPassWord;
		this.hxPwd = hxPwd;
		this.signIn = signIn;
		this.userId = userId;
		if(kindLastUpdate != null)
		{
			this.kindLastUpdate = kindLastUpdate;
			cookiePrefs.edit().putString(KIND_UPDATE, this.kindLastUpdate).commit();
		}
		if(configLastUpdate != null)
		{
			this.configLastUpdate = configLastUpdate;
			cookiePrefs.edit().putString(CONFIG_UPDATE, this.configLastUpdate).commit();
		}		
		if(codeLastUpdate != null)
		{
			this.codeLastUpdate = codeLastUpdate;
			cookiePrefs.edit().putString(CODE_UPDATE, this.codeLastUpdate).commit();
		}	
		cookiePrefs.edit().putString(EBPWD_KEY, this.ebPwd).commit();
		cookiePrefs.edit().putString(HXPWD_KEY, this.hxPwd).commit();
		cookiePrefs.edit().putString(USER_ID_KEY, this.userId).commit();
		cookiePrefs.edit().putString(SIGNIN, this.signIn).commit();
		return true;
	}


	public String getRecommendtime() {
		return recommendtime;
	}


	public void setRecommendtime(String recommendtime) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.recommendtime = recommendtime;
		cookiePrefs.edit().putString(RECOMMENDTIME, this.recommendtime).commit();;
	}


	public String getRecommendfriend() {
		return recommendfriend;
	}


	public void setRecommendfriend(String recommendfriend) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.recommendfriend = recommendfriend;
		cookiePrefs.edit().putString(RECOMMENDFRIEND, this.recommendfriend).commit();;
	}


	public String getKindLastUpdate() {
		return kindLastUpdate;
	}
	
	public String getTaskLongitude() {
		return taskLongitude;
	}


	public void setTaskLongitude(String taskLongitude) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.taskLongitude = taskLongitude;
		cookiePrefs.edit().putString(TASK_LONGITUDE, this.taskLongitude).commit();;
	}


	public String getTaskLatitued() {
		return taskLatitued;
	}


	public void setTaskLatitued(String taskLatitued) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.taskLatitued = taskLatitued;
		cookiePrefs.edit().putString(TASK_LATITUDE, this.taskLatitued).commit();;
	}


	public void setKindLastUpdate(String kindLastUpdate) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.kindLastUpdate = kindLastUpdate;
		cookiePrefs.edit().putString(KIND_UPDATE, this.kindLastUpdate).commit();
	}


	public String getConfigLastUpdate() {
		return configLastUpdate;
	}


	public void setConfigLastUpdate(String configLastUpdate) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.configLastUpdate = configLastUpdate;
		cookiePrefs.edit().putString(CONFIG_UPDATE, this.configLastUpdate).commit();
	}


	public String getCodeLastUpdate() {
		return codeLastUpdate;
	}


	public void setCodeLastUpdate(String codeLastUpdate) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.codeLastUpdate = codeLastUpdate;
		cookiePrefs.edit().putString(CODE_UPDATE, this.codeLastUpdate).commit();
	}

	public String getUserName() {
		return userName;
	}
	
	public String getTaskAddress() {
		return taskAddress;
	}


	public void setTaskAddress(String taskAddress) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.taskAddress = taskAddress;
		cookiePrefs.edit().putString(TASK_ADDRESS, this.taskAddress).commit();;;;;;;;;
	}


	public void setUserName(String userName) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userName = userName;
		cookiePrefs.edit().putString(USER_NAME_KEY, this.userName).commit();;
	}


	public String getEbPwd() {
		return ebPwd;
	}


	public void setEbPwd(String ebPwd) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.ebPwd = ebPwd;
		cookiePrefs.edit().putString(EBPWD_KEY, this.ebPwd).commit();
	}


	public String getHxPwd() {
		return hxPwd;
	}


	public void setHxPwd(String hxPwd) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.hxPwd = hxPwd;
		cookiePrefs.edit().putString(HXPWD_KEY, this.hxPwd).commit();
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.cookiePrefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userId = userId;
		cookiePrefs.edit().putString(USER_ID_KEY, this.userId).commit();
	}

	
}
