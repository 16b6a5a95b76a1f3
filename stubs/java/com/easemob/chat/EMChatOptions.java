// Stand-in for the EaseMob SDK's EMChatOptions: chat settings. acceptInvitationAlways makes incoming friend
// invitations accepted automatically; the notification/speaker flags are kept for the app to read.
package com.easemob.chat;

public class EMChatOptions {
	private boolean acceptInvitationAlways;
	private boolean useRoster;
	private boolean notifyBySoundAndVibrate = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;

	public boolean getAcceptInvitationAlways() {
		return acceptInvitationAlways;
	}

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public boolean getUseRoster() {
		return useRoster;
	}

	public void setUseRoster(boolean value) {
		useRoster = value;
	}

	public boolean getNotifyBySoundAndVibrate() {
		return notifyBySoundAndVibrate;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	public boolean getNoticedBySound() {
		return noticeBySound;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public boolean getUseSpeaker() {
		return useSpeaker;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}
}
