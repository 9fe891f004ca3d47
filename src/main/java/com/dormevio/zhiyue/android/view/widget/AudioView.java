package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayer;
import com.dormevio.zhiyue.android.view.ayncio.ArticleAudioLoaderTask;
import com.dormevio.zhiyue.android.view.ayncio.ArticleAudioPlayerTask;

import java.io.File;

/**
 * Holds the audio widgets and switches their visibility across the idle, loading, playing and
 * paused states.
 */
public class AudioView {

	public ProgressBar progressBar;
	public Button playButton;
	public Button continueButton;
	public Button pauseButton;
	public TextView audioSecond;
	protected AudioPlayMeta playMeta;

	public enum Stat {
		NULL, LOADING, PLAYING, PAUSING
	}

	public void setAudioLength(long sec) {
		// Shows the length with a trailing double quote, so 12 is displayed as 12".
		audioSecond.setText(sec + "\"");
	}

	public void resetState() {
		setAudioPlayStat(Stat.NULL);
	}

	/**
	 * Per-item playback data; listeners and callbacks are created lazily and cached, so repeated
	 * getters return the same instance.
	 */
	public class AudioPlayMeta {
		final Context context;
		final AudioPlayMap players;
		final String audioFile;
		final String audioId;
		final boolean onlyLocal;

		/**
		 * Path of the file last handed to playback; the pause and continue listeners look up the
		 * player by this key.
		 */
		String playingAudioFile = null;
		View.OnClickListener continuClickListener = null;
		View.OnClickListener pauseClickListener = null;
		View.OnClickListener playClickListener = null;
		ArticleAudioLoaderTask.Callback remoteAudioLoaderCallBack = null;
		ArticleAudioPlayerTask.Callback audioPlayeCallBack = null;

		public AudioPlayMeta(Context context, AudioPlayMap players,
				String audioFile, String audioId, boolean onlyLocal) {
			this.context = context;
			this.players = players;
			this.audioFile = audioFile;
			this.audioId = audioId;
			this.onlyLocal = onlyLocal;
		}

		public ArticleAudioPlayerTask.Callback getAudioPlayeCallBack() {
			if (audioPlayeCallBack == null) {
				audioPlayeCallBack = new ArticleAudioPlayerTask.Callback() {
					@Override
					public void onStarted(String error) {
						if (StringUtils.isNotBlank(error)) {
							Notice.notice(context, error);
						}
					}

					@Override
					public void onCompleted() {
						// A finished playback returns the widgets to the idle state.
						resetState();
					}

					@Override
					public void onError(String error) {
						if (StringUtils.isNotBlank(error)) {
							Notice.notice(context, error);
						}
						resetState();
					}
				};
			}
			return audioPlayeCallBack;
		}

		public ArticleAudioLoaderTask.Callback getRemoteAudioLoaderCallBack() {
			if (remoteAudioLoaderCallBack == null) {
				remoteAudioLoaderCallBack = new ArticleAudioLoaderTask.Callback() {
					@Override
					public void handle(ArticleAudioLoaderTask.Result result) {
						File file = result.getFile();
						// A null file means the download failed, so the user gets a network
						// notice.
						if (file == null) {
							resetState();
							Notice.notice(context, "请检查网络配置");
						} else {
							// Stored before the error check, so the path is kept even when
							// playback does not start.
							playingAudioFile = file.getAbsolutePath();
							if (StringUtils.isNotBlank(result.getError())) {
								Notice.notice(context, result.getError());
								resetState();
							} else if (file.exists()) {
								setAudioPlayStat(Stat.PLAYING);
								new ArticleAudioPlayerTask(file, players)
										.setCallBack(getAudioPlayeCallBack())
										.execute();
							} else {
								resetState();
								Notice.notice(context, "未知错误");
							}
						}
					}
				};
			}
			return remoteAudioLoaderCallBack;
		}

		public View.OnClickListener getContinueClickListener() {
			if (continuClickListener == null) {
				continuClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Does nothing until something has started playing, and only resumes a
						// player that is paused.
						if (!StringUtils.isBlank(playingAudioFile)) {
							AudioPlayer audioPlayer = players
									.get(playingAudioFile);
							if (audioPlayer != null && audioPlayer.isPaused()) {
								audioPlayer.resume();
								setAudioPlayStat(Stat.PLAYING);
							}
						}
					}
				};
			}
			return continuClickListener;
		}

		public View.OnClickListener getPauseClickListener() {
			if (pauseClickListener == null) {
				pauseClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!StringUtils.isBlank(playingAudioFile)) {
							AudioPlayer audioPlayer = players
									.get(playingAudioFile);
							// Only a player that is currently playing is paused; a repeated click
							// changes nothing.
							if (audioPlayer != null && audioPlayer.isPlaying()) {
								audioPlayer.pause();
								setAudioPlayStat(Stat.PAUSING);
							}
						}
					}
				};
			}
			return pauseClickListener;
		}

		public View.OnClickListener getPlayClickListener() {
			if (playClickListener == null) {
				playClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Refuses to start when the shared player map already holds more than 3
						// entries.
						if (players.size() > 3) {
							Notice.notice(context, "你打开太多语音播放了");
							return;
						}

						// A missing local file falls back to a download, unless the id is absent,
						// is "-1", or the item is local-only.
						if (audioFile == null || !new File(audioFile).exists()) {
							if (audioId == null || audioId.equals("-1")
									|| onlyLocal) {
								Notice.notice(context, "本地数据已被删除");
								return;
							} else {
								// The loading state is set before the task starts; its callback
								// later switches to playing or resets.
								setAudioPlayStat(Stat.LOADING);
								ZhiyueApplication app = (ZhiyueApplication) context
										.getApplicationContext();
								new ArticleAudioLoaderTask(app.getZhiyueModel(),
										audioId).setCallBack(
										getRemoteAudioLoaderCallBack())
										.execute();
							}
						} else {
							playingAudioFile = audioFile;
							setAudioPlayStat(Stat.PLAYING);
							new ArticleAudioPlayerTask(new File(audioFile),
									players).setCallBack(
									getAudioPlayeCallBack()).execute();

						}
					}
				};
			}
			return playClickListener;
		}
	}

	/**
	 * Replaces any earlier playMeta and rebinds all three buttons, then shows the idle state.
	 */
	public void registePlayEvent(final Context context,
			final AudioPlayMap players, final String audioFile,
			final String audioId, boolean onlyLocal) {
		playMeta = new AudioPlayMeta(context, players, audioFile, audioId,
				onlyLocal);
		playButton.setOnClickListener(playMeta.getPlayClickListener());
		pauseButton.setOnClickListener(playMeta.getPauseClickListener());
		continueButton.setOnClickListener(playMeta.getContinueClickListener());

		resetState();
	}

	/**
	 * The continue button shows only when paused. Play is INVISIBLE-free: VISIBLE when idle or
	 * loading, GONE when playing or paused.
	 */
	protected void setAudioPlayStat(Stat stat) {
		switch (stat) {
		case NULL:
			playButton.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
			break;
		case LOADING:
			playButton.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
			break;
		case PLAYING:
			playButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.VISIBLE);
			break;
		case PAUSING:
			playButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
