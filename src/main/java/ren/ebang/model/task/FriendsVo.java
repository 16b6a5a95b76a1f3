/*
 * A user from a search or recommendation; adds nothing to EBangFriendVo.
 */
package ren.ebang.model.task;

import ren.ebang.model.user.EBangFriendVo;

/**
 * 搜索 / 推荐得到的用户，与好友列表中的用户同构
 */
public class FriendsVo extends EBangFriendVo {
	private static final long serialVersionUID = 1L;
}
