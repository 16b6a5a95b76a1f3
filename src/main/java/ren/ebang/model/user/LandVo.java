/*
 * Login response fields, read through plain getters and setters, on top of those inherited from
 * AllResMsgVo.
 */
package ren.ebang.model.user;

import ren.ebang.model.AllResMsgVo;

/**
 * 登录接口返回Vo
 */
public class LandVo extends AllResMsgVo {
	/**
	 * Boxed, so it stays null when the response has no user id.
	 */
	private Long userId;
	private String imPassword;
	/**
	 * An int here, unlike the String authStatus in PlayVoiceData.
	 */
	private int authStatus;
	private boolean hasTags;//是否有标签
	/**
	 * Defaults to false when the response omits it, since it is a primitive boolean.
	 */
	private boolean needVerifyCode;
	
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getImPassword() {
		return imPassword;
	}
	public void setImPassword(String imPassword) {
		this.imPassword = imPassword;
	}
	public int getAuthStatus() {
		return authStatus;
	}
	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}
	public boolean isHasTags() {
		return hasTags;
	}
	public void setHasTags(boolean hasTags) {
		this.hasTags = hasTags;
	}
	
	public boolean isNeedVerifyCode() {
	    return needVerifyCode;
	}
	  
	public void setNeedVerifyCode(boolean needVerifyCode) {
	    this.needVerifyCode = needVerifyCode;
	}
	@Override
	public String toString() {
		// Builds a one-line dump of all five fields, including imPassword in full.
		return "LandVo [userId=" + userId + ", imPassword=" + imPassword
				+ ", authStatus=" + authStatus + ", hasTags=" + hasTags + ", needVerifyCode=" + needVerifyCode +"]";
	}
	
	
	
}
