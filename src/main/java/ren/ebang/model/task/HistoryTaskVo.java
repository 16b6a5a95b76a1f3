/*
 * Record of one task in a user's history, combining the poster's profile (id, head image, sex,
 * age, nikename) with the task's text, voice flag, times, fee, status and member counts, and
 * whether it can be evaluated. Unlike the assignment classes it does not implement Serializable,
 * holds userId as a Long and memberCount as an Integer, and uses primitives for kindId, hasVoice
 * and canEvaluate.
 */
package ren.ebang.model.task;

import ren.ebang.model.user.ImgUrl;

public class HistoryTaskVo {
	private Long taskId;		//任务id
	/**
	 * Primitive int, so a missing kind reads 0 instead of null; hasVoice and canEvaluate likewise
	 * default to false.
	 */
	private int kindId;			//任务分类
	private Long userId;
	private ImgUrl headImgUrl;		//头像
	private String sex;			//性别
	/**
	 * Boxed, so an unknown age stays null; unboxing it into an int throws NullPointerException.
	 */
	private Integer age;		//年龄
	private String nikename;	//昵称
	private String descText;	//文字描述
	private boolean hasVoice;	//是否有声音描述
	/**
	 * createTime and endTime stay raw strings; no date parsing happens here.
	 */
	private String createTime;	//创建时间
	private Long remainingTime;	//剩余时间（毫秒）
	private Double fee;			//赏金
	private String authStatus;	//当前人的实名认证状态
	private String taskStatus;	//任务状态：未处理，交易中，评价
	private String endTime;		//交易截止时间
	private Integer needMembers;//所需人数
	/**
	 * needMembers and memberCount are both Integer here, so comparing them unboxes and throws
	 * NullPointerException if either is null.
	 */
	private Integer memberCount;//已报名人数
	private boolean canEvaluate;//表明通过查询该记录是否出现，来进行是否可以进行评价
	
	public String getTaskStatus() {
		return taskStatus;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(Long remainingTime) {
		this.remainingTime = remainingTime;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public Long getTaskId() {
		return taskId;
	}
	
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	
	public int getKindId() {
		return kindId;
	}
	
	public void setKindId(int kindId) {
		this.kindId = kindId;
	}
	
	public ImgUrl getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(ImgUrl headImgUrl) {
		this.headImgUrl = headImgUrl;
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
	
	public String getNikename() {
		return nikename;
	}
	
	public void setNikename(String nikename) {
		this.nikename = nikename;
	}
	
	public String getDescText() {
		return descText;
	}
	
	public void setDescText(String descText) {
		this.descText = descText;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public Double getFee() {
		return fee;
	}
	
	public void setFee(Double fee) {
		this.fee = fee;
	}
	
	public String getAuthStatus() {
		return authStatus;
	}
	
	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
	}
	
	public boolean isHasVoice() {
		return hasVoice;
	}

	public void setHasVoice(boolean hasVoice) {
		this.hasVoice = hasVoice;
	}

	public String getEndTime() {
		return endTime;
	}
	
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public Integer getNeedMembers() {
		return needMembers;
	}
	
	public void setNeedMembers(Integer needMembers) {
		this.needMembers = needMembers;
	}
	
	public Integer getMemberCount() {
		return memberCount;
	}
	
	public void setMemberCount(Integer memberCount) {
		this.memberCount = memberCount;
	}

	public boolean isCanEvaluate() {
		return canEvaluate;
	}

	public void setCanEvaluate(boolean canEvaluate) {
		this.canEvaluate = canEvaluate;
	}

	/**
	 * Leaves out canEvaluate; null fields print as null.
	 */
	@Override
	public String toString() {
		return "HistoryTaskVo [taskId=" + taskId + ", kindId=" + kindId + ", userId="
				+ userId + ", headImgUrl=" + headImgUrl + ", sex=" + sex + ", age=" + age
				+ ", nikename=" + nikename + ", descText=" + descText + ", hasVoice=" + hasVoice
				+ ", createTime=" + createTime + ", remainingTime=" + remainingTime + ", fee=" + fee
				+ ", authStatus=" + authStatus + ", taskStatus=" + taskStatus + ", endTime=" + endTime
				+ ", needMembers=" + needMembers + ", memberCount=" + memberCount + "]";
	}
	
}
