// Stand-in for the EaseMob SDK's VoiceRecorder: records 8 kHz mono 16-bit sound from the microphone (AudioRecord)
// into <external files dir or files dir>/voice/<name>.wav, paced by the time held, and every 100 ms sends the
// sound level 0..13 as Message.what to the given handler. stopRecoding() returns the seconds held, or -1011 when
// the microphone gave nothing (typically no permission).
package com.easemob.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import com.easemob.EMError;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VoiceRecorder {
	private static final int RATE = 8000;
	private final Handler handler;
	private AudioRecord recorder;
	private RandomAccessFile out;
	private File file;
	private long startTime, samples;
	private boolean failed;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	public synchronized String startRecording(String unused, String fileBaseName, Context context) {
		discardRecording();
		File base = context.getExternalFilesDir(null);
		File dir = new File(base != null ? base : context.getFilesDir(), "voice");
		dir.mkdirs();
		file = new File(dir, fileBaseName + ".wav");
		AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(RATE / 5, AudioRecord.getMinBufferSize(RATE,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		try {
			r.startRecording();
			out = new RandomAccessFile(file, "rw");
			out.setLength(0);
			out.write(new byte[44]);
		} catch (IOException | RuntimeException e) {
			r.release();
			discardRecording();
			throw new IllegalStateException("cannot record: " + e.getMessage(), e);
		}
		recorder = r;
		samples = 0;
		failed = false;
		startTime = SystemClock.elapsedRealtime();
		new Thread(new Runnable() {
			public void run() {
				while (pump(r)) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
		return file.getAbsolutePath();
	}

	/** Reads and writes the samples due by now and reports their level; false once recording has ended. */
	private synchronized boolean pump(AudioRecord r) {
		if (recorder != r)
			return false;
		int due = (int) ((SystemClock.elapsedRealtime() - startTime) * RATE / 1000 - samples);
		if (due <= 0)
			return true;
		short[] pcm = new short[due];
		int n = r.read(pcm, 0, due);
		if (n <= 0) {
			failed = true;
			return false;
		}
		byte[] bytes = new byte[n * 2];
		int peak = 0;
		for (int i = 0; i < n; i++) {
			bytes[2 * i] = (byte) pcm[i];
			bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
			peak = Math.max(peak, Math.abs((int) pcm[i]));
		}
		try {
			out.write(bytes);
		} catch (IOException e) {
			failed = true;
			return false;
		}
		samples += n;
		handler.sendEmptyMessage(Math.min(13, peak * 14 / 32768));
		return true;
	}

	/** Stops; returns the seconds held (0 when under one), or -1011 when nothing was captured. */
	public synchronized int stopRecoding() {
		AudioRecord r = recorder;
		if (r == null)
			return 0;
		long held = SystemClock.elapsedRealtime() - startTime;
		pump(r);
		recorder = null;
		r.stop();
		r.release();
		try {
			header();
			out.close();
		} catch (IOException e) {
			failed = true;
		}
		out = null;
		return failed || samples == 0 && held >= 1000 ? EMError.INVALID_FILE : (int) (held / 1000);
	}

	/** Fills in the 44-byte WAV header now that the data length is known. */
	private void header() throws IOException {
		int data = (int) (samples * 2);
		out.seek(0);
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + data));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(RATE));
		out.writeInt(Integer.reverseBytes(RATE * 2));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(data));
	}

	/** Stops if recording and deletes the file. */
	public synchronized void discardRecording() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		try {
			if (out != null)
				out.close();
		} catch (IOException ignored) {
		}
		out = null;
		if (file != null)
			file.delete();
		file = null;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}
}
