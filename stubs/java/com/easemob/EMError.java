// Stand-in for the EaseMob SDK's error codes (the values are this stand-in's own).
package com.easemob;

public class EMError {
	public static final int GENERAL_ERROR = -1;
	public static final int INVALID_PASSWORD_USERNAME = -1005;
	public static final int NOT_LOGIN = -1006;
	public static final int CONNECTION_CONFLICT = -1014;
	public static final int INVALID_FILE = -1011;
}
