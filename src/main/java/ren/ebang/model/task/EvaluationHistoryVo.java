/*
 * One evaluation entry as returned by the server; the time, star and role values are kept raw and
 * interpreted by the caller.
 */
package ren.ebang.model.task;

/**
 * 一条评价记录
 */
public class EvaluationHistoryVo {
	private String sex;
	/**
	 * A boxed Integer, so it stays null when no age was set; unbox it with care.
	 */
	private Integer age;
	private String nickname;	//对方昵称
	private String createTime;	//yyyyMMddHHmmss
	private String star;		//0-10
	private String content;		//评价内容
	/**
	 * A primitive int, so an unset role reads as 0, which falls into the non-1 case.
	 */
	private int role;			//1 人人帮我，其它 我帮人人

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
