/*
 * Reply to the identity-verification query, adding the status, the submitted card number, the real
 * name and the failure reason to the common fields.
 */
package ren.ebang.model.user;

import ren.ebang.model.AllResMsgVo;

/**
 * 实名认证状态：authStatus 0未认证、1审核中、2认证通过、3认证失败
 */
public class IAuthenticationVo extends AllResMsgVo {
	private static final long serialVersionUID = 1L;
	/**
	 * The status is a string, so test a passed verification with "2" rather than the number 2.
	 */
	private String authStatus;
	private String cardId;
	private String name;
	private String reasonText;	//认证失败原因

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReasonText() {
		return reasonText;
	}

	public void setReasonText(String reasonText) {
		this.reasonText = reasonText;
	}
}
