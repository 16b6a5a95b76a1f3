/*
 * Response object for a password change; besides the AllResMsgVo fields it carries only the
 * needVerifyCode flag.
 */
package ren.ebang.model.user;

import ren.ebang.model.AllResMsgVo;

public class ModifyPasswordResponse extends AllResMsgVo {
    
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so it reads false when the response omits it.
     */
    private boolean needVerifyCode;

    public boolean isNeedVerifyCode() {
	return needVerifyCode;
    }

    public void setNeedVerifyCode(boolean needVerifyCode) {
	this.needVerifyCode = needVerifyCode;
    }

}
