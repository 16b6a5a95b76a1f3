/*
 * Plain data holder for one blocked user, filled from a server reply or from the local blacklist
 * table. The avatar comes either as a server path object or as a local path. All other values are
 * kept as strings exactly as received.
 */
package ren.ebang.model;

import ren.ebang.model.user.ImgUrl;

/**
 * 黑名单中的一个用户（服务器返回及本地黑名单表共用）
 */
public class BlackListData {
	private String userId;
	private String nickname;
	private ImgUrl headImgurl;	//服务器返回的头像
	private String headUrl;		//本地保存的头像路径
	private String sex;
	/**
	 * Age and star are strings here, unlike the numeric fields in UserVo, so callers must parse
	 * them before comparing or doing arithmetic.
	 */
	private String age;
	private String star;
	private String createTime;	//加入黑名单时间
	/**
	 * Status text is stored and returned unchanged; no value is checked here.
	 */
	private String status;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public ImgUrl getHeadImgurl() {
		return headImgurl;
	}

	public void setHeadImgurl(ImgUrl headImgurl) {
		this.headImgurl = headImgurl;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
