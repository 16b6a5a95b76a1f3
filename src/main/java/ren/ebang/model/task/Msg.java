/*
 * One message-board entry: who replied, their avatar paths, the reply time as a compact timestamp
 * string, and the text.
 */
package ren.ebang.model.task;

import ren.ebang.model.user.ImgUrl;

/**
 * 任务留言板的一条留言
 */
public class Msg {
	/**
	 * A boxed Long, so a missing id stays null rather than 0.
	 */
	private Long replyUserId;
	private String replyUserNickname;
	/**
	 * Holds relative paths; callers prepend the resource address before loading the image.
	 */
	private ImgUrl replyHeadImgUrl;
	private String replyTime;	//yyyyMMddHHmmss
	private String content;

	public Long getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(Long replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserNickname() {
		return replyUserNickname;
	}

	public void setReplyUserNickname(String replyUserNickname) {
		this.replyUserNickname = replyUserNickname;
	}

	public ImgUrl getReplyHeadImgUrl() {
		return replyHeadImgUrl;
	}

	public void setReplyHeadImgUrl(ImgUrl replyHeadImgUrl) {
		this.replyHeadImgUrl = replyHeadImgUrl;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
