/*
 * Registration response carrying the new user id and an IM password, on top of the AllResMsgVo
 * fields.
 */
package ren.ebang.model.user;

import ren.ebang.model.AllResMsgVo;

public class RegisterVo extends AllResMsgVo {
	private static final long serialVersionUID = 1L;
	private String imPassword;
	private Long userId;
	
	/**
	 * Accessors use the upper-case IMPassword spelling, while LandVo names the same kind of field
	 * getImPassword.
	 */
	public String getIMPassword() {
		return imPassword;
	}
	
	public void setIMPassword(String imPassword) {
		this.imPassword = imPassword;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
}
