/*
 * Full task detail reply. Beyond the common status fields it carries the publisher's profile, the
 * task's fee, distance, timing, capacity and join eligibility, its text, image and voice
 * description, its location and status, and the members who joined. Boxed fields stay null when
 * not set, while the primitive ones (memberCount, canJoin, x, y, taskStatus) fall back to 0 or
 * false. Inside this class the nested UserVo shadows the package's UserVo, so joinMembers holds
 * the nested type.
 */
package ren.ebang.model.user;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

/**
 * 任务详情（含发布人信息与参加的人）
 */
public class TaskDetailsVo extends AllResMsgVo {
	private static final long serialVersionUID = 1L;
	private Long userId;	//发布人id
	private String nickname;
	private String sex;
	private Integer age;
	private Integer star;	//0-10
	private Long endTaskCount;	//完成的任务数
	private ImgUrl headImgUrl;	//发布人头像
	private String phoneNo;	//发布人电话
	private Long kindId;	//任务分类
	private Double fee;	//赏金
	private Double area;	//距离（米）
	private Long remainingTime;	//剩余时间
	/**
	 * memberCount is an int but needMembers is a boxed Integer, so check needMembers for null
	 * before working out the remaining places: with 3 joined and needMembers 5, two places remain.
	 */
	private int memberCount;	//已参加人数
	private Integer needMembers;	//所需人数
	/**
	 * Primitive, so an unset flag reads false and the user is treated as unable to join;
	 * canNotJoinReason may still be null then.
	 */
	private boolean canJoin;	//当前用户能否参加
	private String canNotJoinReason;
	private String descText;	//文字描述
	private List<ImgUrl> descImgUrls;	//描述图片
	private String descVoiceUrl;	//声音描述
	private String buildingName;	//地址
	private double x;	//经度
	private double y;	//纬度
	/**
	 * An unset status reads 0, the recruiting state.
	 */
	private int taskStatus;	//0招募中、1进行中、2取消、9结束
	private List<UserVo> joinMembers;	//参加的人

	/**
	 * 参加任务的人
	 */
	public static class UserVo extends ren.ebang.model.user.UserVo {
		private static final long serialVersionUID = 1L;
	}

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

	public ImgUrl getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(ImgUrl headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public Long getKindId() {
		return kindId;
	}

	public void setKindId(Long kindId) {
		this.kindId = kindId;
	}

	public Double getFee() {
		return fee;
	}

	public void setFee(Double fee) {
		this.fee = fee;
	}

	public Double getArea() {
		return area;
	}

	public void setArea(Double area) {
		this.area = area;
	}

	public Long getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(Long remainingTime) {
		this.remainingTime = remainingTime;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public Integer getNeedMembers() {
		return needMembers;
	}

	public void setNeedMembers(Integer needMembers) {
		this.needMembers = needMembers;
	}

	public boolean isCanJoin() {
		return canJoin;
	}

	public void setCanJoin(boolean canJoin) {
		this.canJoin = canJoin;
	}

	public String getCanNotJoinReason() {
		return canNotJoinReason;
	}

	public void setCanNotJoinReason(String canNotJoinReason) {
		this.canNotJoinReason = canNotJoinReason;
	}

	public String getDescText() {
		return descText;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public List<ImgUrl> getDescImgUrls() {
		return descImgUrls;
	}

	public void setDescImgUrls(List<ImgUrl> descImgUrls) {
		this.descImgUrls = descImgUrls;
	}

	public String getDescVoiceUrl() {
		return descVoiceUrl;
	}

	public void setDescVoiceUrl(String descVoiceUrl) {
		this.descVoiceUrl = descVoiceUrl;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	/**
	 * Returns the stored list reference, not a copy.
	 */
	public List<UserVo> getJoinMembers() {
		return joinMembers;
	}

	public void setJoinMembers(List<UserVo> joinMembers) {
		this.joinMembers = joinMembers;
	}
}
