/*
 * Mutable holder for one task listing: who posted it, its text and voice description, coordinates,
 * fee, wanted and signed-up member counts, remaining time and area. Every field uses a boxed or
 * reference type, so a value that was never set reads back as null rather than zero. A class with
 * the same simple name and a superset of these fields lives in the task package, so the import
 * decides which one a caller gets; this one does not implement Serializable.
 */
package ren.ebang.model;

import ren.ebang.model.user.ImgUrl;

public class AssignmentDataVo {
	private String joinStatus;	//参加任务状态（joined、not_join）
	private String authStatus;	//当前人的实名认证状态
	private String userId;
	private Long taskId;		//任务id
	private Long kindId;		//任务分类
	private String nickname;	//昵称
	private ImgUrl headImgUrl;		//头像
	private String descText;	//文字描述
	private String descVoiceUrl;//声音描述
	private Double x;			//经度
	private Double y;			//纬度
	private Double fee;			//赏金
	private Integer needMembers;//所需人数
	/**
	 * Long here while needMembers is an Integer, so comparing the two unboxes both and throws
	 * NullPointerException if either is still null.
	 */
	private Long memberCount;	//已报名人数
	private String sex;			//性别
	private Long remainingTime;	//剩余时间（毫秒）
	private Double area;		//该任务所在区域id
	
	public String getJoinStatus() {
		return joinStatus;
	}

	public void setJoinStatus(String joinStatus) {
		this.joinStatus = joinStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}

	public String getAuthStatus() {
		return authStatus;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Long getTaskId() {
		return taskId;
	}
	
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	
	public Long getKindId() {
		return kindId;
	}
	
	public void setKindId(Long kindId) {
		this.kindId = kindId;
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
	
	public String getDescText() {
		return descText;
	}
	
	public void setDescText(String descText) {
		this.descText = descText;
	}
	
	public String getDescVoiceUrl() {
		return descVoiceUrl;
	}
	
	public void setDescVoiceUrl(String descVoiceUrl) {
		this.descVoiceUrl = descVoiceUrl;
	}
	
	public Double getX() {
		return x;
	}
	
	public void setX(Double x) {
		this.x = x;
	}
	
	public Double getY() {
		return y;
	}
	
	public void setY(Double y) {
		this.y = y;
	}
	
	public Double getFee() {
		return fee;
	}
	
	public void setFee(Double fee) {
		this.fee = fee;
	}
	
	public Integer getNeedMembers() {
		return needMembers;
	}
	
	public void setNeedMembers(Integer needMembers) {
		this.needMembers = needMembers;
	}
	
	public Long getMemberCount() {
		return memberCount;
	}
	
	public void setMemberCount(Long memberCount) {
		this.memberCount = memberCount;
	}
	
	public String getSex() {
		return sex;
	}
	
	public void setSex(String sex) {
		this.sex = sex;
	}
	
	public Long getRemainingTime() {
		return remainingTime;
	}
	
	public void setRemainingTime(Long remainingTime) {
		this.remainingTime = remainingTime;
	}
	
	public Double getArea() {
		return area;
	}
	
	public void setArea(Double area) {
		this.area = area;
	}

	/**
	 * Leaves out joinStatus, authStatus and userId; any null field prints as the text null through
	 * string concatenation.
	 */
	@Override
	public String toString() {
		return "AssignmentDataVo [taskId=" + taskId + ", kindId=" + kindId + ", nickname=" + nickname
				+ ", headImgUrl=" + headImgUrl + ", descText=" + descText + ", descVoiceUrl=" + descVoiceUrl + ", area="
				+ area + ", sex=" + sex + ", x=" + x + ", y=" + y + ", remainingTime=" + remainingTime
				+ ", fee=" + fee + ", needMembers=" + needMembers + ", memberCount=" + memberCount
				+ "]";
	}
}
