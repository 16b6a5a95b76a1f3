/*
 * Serializable record of one friend or group request: the sender, the reason text, a time value, a
 * database id and the request's current status.
 */
package ren.ebang.ui.usermanage.im.activity;

import java.io.Serializable;

/**
 * 好友申请消息
 */
public class InviteMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String from;
	private String reason;
	private long time;
	/**
	 * A new message counts as a received friend invitation until a setter changes the status.
	 */
	private InviteMesageStatus status = InviteMesageStatus.BEINVITEED;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/**
	 * InviteMessgeDao stores the ordinal, so reordering or inserting constants changes how saved
	 * rows read back.
	 */
	public enum InviteMesageStatus {
		/** 收到好友邀请 */
		BEINVITEED,
		/** 被拒绝 */
		BEREFUSED,
		/** 对方同意 */
		BEAGREED,
		/** 收到入群申请 */
		BEAPPLYED,
		/** 已同意 */
		AGREED,
		/** 已拒绝 */
		REFUSED
	}
}
