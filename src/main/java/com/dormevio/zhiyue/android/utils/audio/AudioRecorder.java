package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaRecorder;

/**
 * 录音: AAC in an MPEG-4 file (.m4a) of at most 60 seconds. The file name is fixed at creation.
 */
public class AudioRecorder {

	public interface Listener {
		void onError(String msg);

		void onDurationReached();
	}

	private static final int MAX_SECONDS = 60;

	protected final String mFileName;
	private MediaRecorder recorder;
	private Listener listener;
	private long startTime;
	private long stopTime;

	public AudioRecorder(String filePathWithoutExt) {
		mFileName = filePathWithoutExt + ".m4a";
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void startRecording() {
		// Any recording in progress is stopped and released before a new one starts writing to the
		// same file.
		stopRecording();
		recorder = new MediaRecorder();
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && listener != null)
					listener.onDurationReached();
			}
		});
		recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				if (listener != null)
					listener.onError("录音出错");
			}
		});
		// MediaRecorder requires this order: source, format, encoder, file and duration, then
		// prepare and start.
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(mFileName);
			recorder.setMaxDuration(MAX_SECONDS * 1000);
			recorder.prepare();
			recorder.start();
			// startTime is set only once recording has started. On failure the previous times
			// remain.
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			if (listener != null)
				listener.onError("无法录音：" + e.getMessage());
		}
	}

	public void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped already or nothing recorded
			}
			recorder.release();
			recorder = null;
			stopTime = System.currentTimeMillis();
		}
	}

	/**
	 * Seconds recorded so far, or of the last recording once stopped; a started second counts.
	 */
	public long getDuration() {
		long end = recorder != null ? System.currentTimeMillis() : stopTime;
		// Rounds up to whole seconds, then clamps: 1,200 ms gives 2, and 0 ms still shows 1.
		return formatSecond((end - startTime + 999) / 1000);
	}

	public String getCurFileName() {
		return mFileName;
	}

	/**
	 * A length in seconds as shown: between 1 and 60.
	 */
	public static long formatSecond(long second) {
		return Math.max(1, Math.min(second, MAX_SECONDS));
	}
}
