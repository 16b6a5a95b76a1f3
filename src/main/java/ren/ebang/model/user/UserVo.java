/*
 * Full user profile, extending the base friend record with personal details, verification state,
 * distance, skill tags and the relation to the current user.
 */
package ren.ebang.model.user;

import java.util.List;

/**
 * 用户资料
 */
public class UserVo extends EBangFriendVo {
	private static final long serialVersionUID = 1L;
	private String sex;
	private Integer age;
	private Integer star;			//0-10
	private Long endTaskCount;		//完成的任务数
	/**
	 * Kept as a string, using the same codes as IAuthenticationVo's authStatus.
	 */
	private String authStatus;		//0未认证、1审核中、2认证通过、3认证失败
	private String phoneNo;
	private String headUrl;			//本地保存的头像路径
	private Double area;			//距离（米）
	/**
	 * Tags are Long category ids while SaveTagsVo uses Integer, so convert before comparing the
	 * two.
	 */
	private List<Long> tags;		//技能标签（分类id）
	/**
	 * A primitive int, so an unset value reads 0, a stranger.
	 */
	private int relationship;		//0陌生人、1已拉黑、2好友

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getStar() {
		return star;
	}

	public void setStar(Integer star) {
		this.star = star;
	}

	public Long getEndTaskCount() {
		return endTaskCount;
	}

	public void setEndTaskCount(Long endTaskCount) {
		this.endTaskCount = endTaskCount;
	}

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public Double getArea() {
		return area;
	}

	public void setArea(Double area) {
		this.area = area;
	}

	public List<Long> getTags() {
		return tags;
	}

	public void setTags(List<Long> tags) {
		this.tags = tags;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}
}
