/*
 * Serializable record of one task as shown to a user: the poster, text and voice description,
 * coordinates, fee, wanted and joined member counts, remaining time and area, plus headUrl,
 * taskStatus and maxTaskId, which the model-package class of the same name lacks.
 * NearbyAssignmentVo in this package holds a list of these. Every field is a reference type, so
 * anything never set reads back as null.
 */
package ren.ebang.model.task;

import java.io.Serializable;

import ren.ebang.model.user.ImgUrl;

public class AssignmentDataVo implements Serializable{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String joinStatus;	//参加任务状态（joined、not_join）
	private String authStatus;	//当前人的实名认证状态
	private String userId;
	private Long taskId;		//任务id
	private Long kindId;		//任务分类
	private String nickname;	//昵称
	/**
	 * When this field is set, ImgUrl must itself be Serializable, or writing an instance throws
	 * NotSerializableException.
	 */
	private ImgUrl headImgUrl;		//头像
	private String descText;	//文字描述
	private String descVoiceUrl;//声音描述
	private Double x;			//经度
	private Double y;			//纬度
	private Double fee;			//赏金
	private Integer needMembers;//所需人数
	/**
	 * Long while needMembers is an Integer; comparing them unboxes both and throws
	 * NullPointerException if either is null.
	 */
	private Long memberCount;	//已报名人数
	private String sex;			//性别
	private Long remainingTime;	//剩余时间（毫秒）
	private Double area;		//该任务所在区域id
	/**
	 * A plain string head image reference kept alongside the ImgUrl object; nothing here keeps the
	 * two in step.
	 */
	private String headUrl;
	private String taskStatus;
	/**
	 * Held as a String while taskId is a Long, so moving a value between them needs an explicit
	 * conversion.
	 */
	private String maxTaskId;	//需要历史任务页签指定最大taskId
	public String getMaxTaskId() {
		return maxTaskId;
	}

	public void setMaxTaskId(String maxTaskId) {
		this.maxTaskId = maxTaskId;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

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
	 * Omits joinStatus, authStatus, userId, headUrl, taskStatus and maxTaskId; null fields print
	 * as null.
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
