/*
 * Base user record shared by the friend, search and profile models. The id is a boxed Long that
 * may be null, and the avatar holds relative original and thumbnail paths.
 */
package ren.ebang.model.user;

import java.io.Serializable;

/**
 * 好友（用户）的基本信息
 */
public class EBangFriendVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long userId;
	private String nickname;
	private ImgUrl headImgUrl;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public ImgUrl getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(ImgUrl headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
}
