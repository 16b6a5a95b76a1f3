/*
 * A UserVo with map coordinates stored as primitive doubles, so a user without coordinates sits at
 * 0.0, 0.0.
 */
package ren.ebang.model.user;

/**
 * 附近的用户：x 经度，y 纬度
 */
public class NearbayUserVo extends UserVo {
	private static final long serialVersionUID = 1L;
	private double x;
	private double y;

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
