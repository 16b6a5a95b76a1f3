// Stand-in for the EaseMob SDK's VoiceRecorder: records AMR from the microphone with MediaRecorder into
// <external files dir or files dir>/voice/<name>.amr and, while recording, sends the sound level 0..13 as
// Message.what to the given handler every 100 ms. stopRecoding() returns the length in seconds, or -1011 when
// the recorder captured nothing (typically no microphone permission).
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.easemob.EMError;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	private final Handler handler;
	private MediaRecorder recorder;
	private File file;
	private long startTime;
	private volatile boolean recording;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	public String startRecording(String unused, String fileBaseName, Context context) {
		discardRecording();
		File base = context.getExternalFilesDir(null);
		File dir = new File(base != null ? base : context.getFilesDir(), "voice");
		dir.mkdirs();
		file = new File(dir, fileBaseName + ".amr");
		final MediaRecorder r = new MediaRecorder();
		try {
			file.createNewFile();
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setAudioChannels(1);
			r.setAudioSamplingRate(8000);
			r.setAudioEncodingBitRate(64);
			r.setOutputFile(file.getAbsolutePath());
			r.prepare();
			r.start();
		} catch (IOException | RuntimeException e) {
			r.release();
			file.delete();
			file = null;
			throw new IllegalStateException("cannot record: " + e.getMessage(), e);
		}
		recorder = r;
		recording = true;
		startTime = System.currentTimeMillis();
		new Thread(new Runnable() {
			public void run() {
				while (recording && recorder == r) {
					try {
						int level = r.getMaxAmplitude() * 13 / 0x7FFF;
						handler.sendEmptyMessage(Math.max(0, Math.min(13, level)));
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
			}
		}).start();
		return file.getAbsolutePath();
	}

	public boolean isRecording() {
		return recording;
	}

	/** Stops; returns the recorded length in seconds (0 when too short), or -1011 when nothing was captured. */
	public int stopRecoding() {
		if (recorder == null)
			return 0;
		recording = false;
		boolean captured = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			captured = false;
		}
		recorder.release();
		recorder = null;
		if (!captured || file == null || !file.exists())
			return EMError.INVALID_FILE;
		return (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	/** Stops if recording and deletes the file. */
	public void discardRecording() {
		if (recorder != null) {
			recording = false;
			try {
				recorder.stop();
			} catch (RuntimeException ignored) {
			}
			recorder.release();
			recorder = null;
		}
		if (file != null)
			file.delete();
		file = null;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}
}
