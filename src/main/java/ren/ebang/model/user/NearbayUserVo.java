package ren.ebang.model.user;

/**
 * 附近的用户：x 经度，y 纬度
 */
public class NearbayUserVo extends EBangFriendVo {
	private static final long serialVersionUID = 1L;
	private String sex;
	private Integer age;
	private Integer star;			//0-10
	private String authStatus;		//2 为已实名认证
	private double x;
	private double y;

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

	public String getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(String authStatus) {
		this.authStatus = authStatus;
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
}
