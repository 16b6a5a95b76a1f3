/*
 * Keeps a set of user and app values as plain strings, backed by the private SharedPreferences
 * file "MyInformation" and mirrored in instance fields. The constructor calls load once, which
 * copies each stored key into its field with null as the default. From then on the getters only
 * return those cached copies and never reread the file. Each setter reopens the preferences file,
 * updates the field and commits that one key, so field and file stay in step for changes made
 * through this instance. Writes made by another instance are not seen here until a new object is
 * built.
 */
package ren.ebang.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint({ "WorldWriteableFiles", "WorldReadableFiles" }) 
public class PMyInformation {
	// Used by every write, because each setter and save fetch the preferences again from this
	// context rather than relying only on the prefs field.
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
		// Refetch the file, set the cached field, then write the key, the same steps every setter
		// follows; the getter reflects the new value even if the write fails, since the boolean
		// returned by commit is ignored.
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.signinConflict = signinConflict;
		// commit writes on the calling thread. A null value removes the key, so a later load reads
		// it back as null.
		prefs.edit().putString(SIGNIN_CONFLICT, this.signinConflict).commit();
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
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userage = userage;
		prefs.edit().putString(USER_AGE, this.userage).commit();
	}


	public void setUsersex(String usersex) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.usersex = usersex;
		prefs.edit().putString(USER_SEX, this.usersex).commit();
	}


	public void setUsersta(String usersta) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.usersta = usersta;
		prefs.edit().putString(USER_STA, this.usersta).commit();
	}


	public void setUserauthentication(String userauthentication) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userauthentication = userauthentication;
		prefs.edit().putString(USER_AUTHENTICATION, this.userauthentication).commit();
	}


	public void setUserurl(String userurl) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userurl = userurl;
		prefs.edit().putString(USER_URL, this.userurl).commit();
	}


	public void setSignIn(String signIn) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.signIn = signIn;
		prefs.edit().putString(SIGNIN, this.signIn).commit();
	}


	// Preference key names: renaming any of them orphans values already saved under the old name,
	// and load would then return null for that field.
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
	// The stored key string is used exactly as written here by load and setTaskLatitued, so both
	// must keep it identical.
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
	// Most recently fetched handle to the preferences file; load, save and every setter reassign
	// it.
	private SharedPreferences prefs;

	// Reads the whole file at construction, so the context must be non-null and usable at this
	// point.
	public PMyInformation(Context context) {
		this.context = context;
		load();
	}

	private void load()
	{
		prefs = this.context.getSharedPreferences("MyInformation", Context.MODE_PRIVATE);  
		if(prefs!=null)
		{
			// Any key missing from the file yields null, so on a first run every getter returns
			// null until something has been saved.
			userName = prefs.getString(USER_NAME_KEY, null);
			ebPwd = prefs.getString(EBPWD_KEY, null);
			hxPwd = prefs.getString(HXPWD_KEY, null);
			userId = prefs.getString(USER_ID_KEY, null);
			kindLastUpdate = prefs.getString(KIND_UPDATE, null);
			configLastUpdate = prefs.getString(CONFIG_UPDATE, null);
			codeLastUpdate = prefs.getString(CODE_UPDATE, null);	
			signIn = prefs.getString(SIGNIN, null);
			recommendfriend = prefs.getString(RECOMMENDFRIEND, null);
			recommendtime = prefs.getString(RECOMMENDTIME, null);
			userurl = prefs.getString(USER_URL, null);
			userauthentication = prefs.getString(USER_AUTHENTICATION, null);
			usersta = prefs.getString(USER_STA, null);
			usersex = prefs.getString(USER_SEX, null);
			userage = prefs.getString(USER_AGE, null);
			signinConflict = prefs.getString(SIGNIN_CONFLICT, null);
			taskAddress = prefs.getString(TASK_ADDRESS, null);
			taskLongitude = prefs.getString(TASK_LONGITUDE, null);
			taskLatitued = prefs.getString(TASK_LATITUDE, null);
		}
	}
	
	
	/**保存信息到sharepreferences
	 */
	public Boolean save(String userName,String ebPassWord,String hxPwd,String userId
			,String kindLastUpdate,String configLastUpdate,String codeLastUpdate
			,String signIn)
	{	
		// save writes several keys, each through its own editor and commit, instead of as one
		// batch.
		prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		// userName and the three update stamps are written only when non-null, so a null argument
		// keeps both the current field and the stored value. For example, save(null, "a", "b",
		// "1", null, null, null, "x") leaves the user name and all three stamps untouched.
		if(userName != null)
		{
			this.userName = userName;
			prefs.edit().putString(USER_NAME_KEY, this.userName).commit();
		}
		// These four fields are replaced unconditionally, so a null argument clears the field and,
		// at the commits below, removes its stored key.
		this.ebPwd = ebPassWord;
		this.hxPwd = hxPwd;
		this.signIn = signIn;
		this.userId = userId;
		if(kindLastUpdate != null)
		{
			this.kindLastUpdate = kindLastUpdate;
			prefs.edit().putString(KIND_UPDATE, this.kindLastUpdate).commit();
		}
		if(configLastUpdate != null)
		{
			this.configLastUpdate = configLastUpdate;
			prefs.edit().putString(CONFIG_UPDATE, this.configLastUpdate).commit();
		}		
		if(codeLastUpdate != null)
		{
			this.codeLastUpdate = codeLastUpdate;
			prefs.edit().putString(CODE_UPDATE, this.codeLastUpdate).commit();
		}	
		// Each put commits separately, so a failure part way through leaves the earlier keys
		// written and the later ones not.
		prefs.edit().putString(EBPWD_KEY, this.ebPwd).commit();
		prefs.edit().putString(HXPWD_KEY, this.hxPwd).commit();
		prefs.edit().putString(USER_ID_KEY, this.userId).commit();
		prefs.edit().putString(SIGNIN, this.signIn).commit();
		// Returns true whether or not any commit succeeded.
		return true;
	}


	public String getRecommendtime() {
		return recommendtime;
	}


	public void setRecommendtime(String recommendtime) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.recommendtime = recommendtime;
		prefs.edit().putString(RECOMMENDTIME, this.recommendtime).commit();
	}


	public String getRecommendfriend() {
		return recommendfriend;
	}


	public void setRecommendfriend(String recommendfriend) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.recommendfriend = recommendfriend;
		prefs.edit().putString(RECOMMENDFRIEND, this.recommendfriend).commit();
	}


	public String getKindLastUpdate() {
		return kindLastUpdate;
	}
	
	public String getTaskLongitude() {
		return taskLongitude;
	}


	public void setTaskLongitude(String taskLongitude) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.taskLongitude = taskLongitude;
		prefs.edit().putString(TASK_LONGITUDE, this.taskLongitude).commit();
	}


	public String getTaskLatitued() {
		return taskLatitued;
	}


	public void setTaskLatitued(String taskLatitued) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.taskLatitued = taskLatitued;
		prefs.edit().putString(TASK_LATITUDE, this.taskLatitued).commit();
	}


	// Unlike save, this writes even a null value, which removes the stored stamp.
	public void setKindLastUpdate(String kindLastUpdate) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.kindLastUpdate = kindLastUpdate;
		prefs.edit().putString(KIND_UPDATE, this.kindLastUpdate).commit();
	}


	public String getConfigLastUpdate() {
		return configLastUpdate;
	}


	public void setConfigLastUpdate(String configLastUpdate) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.configLastUpdate = configLastUpdate;
		prefs.edit().putString(CONFIG_UPDATE, this.configLastUpdate).commit();
	}


	public String getCodeLastUpdate() {
		return codeLastUpdate;
	}


	public void setCodeLastUpdate(String codeLastUpdate) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.codeLastUpdate = codeLastUpdate;
		prefs.edit().putString(CODE_UPDATE, this.codeLastUpdate).commit();
	}

	public String getUserName() {
		return userName;
	}
	
	public String getTaskAddress() {
		return taskAddress;
	}


	public void setTaskAddress(String taskAddress) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.taskAddress = taskAddress;
		prefs.edit().putString(TASK_ADDRESS, this.taskAddress).commit();
	}


	// Unlike save, a null name is stored here, which removes the key so a later load returns null.
	public void setUserName(String userName) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userName = userName;
		prefs.edit().putString(USER_NAME_KEY, this.userName).commit();
	}


	public String getEbPwd() {
		return ebPwd;
	}


	public void setEbPwd(String ebPwd) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.ebPwd = ebPwd;
		prefs.edit().putString(EBPWD_KEY, this.ebPwd).commit();
	}


	public String getHxPwd() {
		return hxPwd;
	}


	public void setHxPwd(String hxPwd) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.hxPwd = hxPwd;
		prefs.edit().putString(HXPWD_KEY, this.hxPwd).commit();
	}


	public String getUserId() {
		return userId;
	}


	// Writes the same key that save writes for userId, so whichever of the two runs last wins.
	public void setUserId(String userId) {
		this.prefs = this.context.getSharedPreferences("MyInformation",Context.MODE_PRIVATE);
		this.userId = userId;
		prefs.edit().putString(USER_ID_KEY, this.userId).commit();
	}

	
}
