/*
 * Response object adding one field, isRegister, kept as text rather than a boolean, so callers
 * compare strings.
 */
package ren.ebang.model;

public class CheckPhoneNoVo extends AllResMsgVo {
	private static final long serialVersionUID = 1L;
	private String isRegister;
	public String getIsRegister() {
		return isRegister;
	}
	public void setIsRegister(String isRegister) {
		this.isRegister = isRegister;
	}
}
