/*
 * Exposes the chat voice-message click listener under the task package and passes the icon view,
 * activity and audio path straight to it.
 */
package ren.ebang.ui.task;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 任务语音播放（与聊天语音共用播放状态，录音时可停止）
 */
public class VoicePlayClickListener extends ren.ebang.ui.usermanage.im.adapter.VoicePlayClickListener {
	public VoicePlayClickListener(ImageView voiceIconView, Activity activity, String path) {
		super(voiceIconView, activity, path);
	}
}
