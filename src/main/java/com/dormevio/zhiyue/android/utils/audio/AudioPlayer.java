/*
 * Owns one MediaPlayer for one path. AudioPlayMap builds it and calls start, which sets the
 * source, prepares synchronously and plays. Completion, an error or a failed start runs finish,
 * which takes it out of the map and releases the player.
 */
package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放一个音频文件. It leaves its AudioPlayMap and frees the MediaPlayer when playback completes or
 * fails; the callback then runs on the main thread.
 */
public class AudioPlayer {

	public interface Callback {
		void onCompleted();

		void onError(String error);
	}

	private final MediaPlayer player = new MediaPlayer();
	private final String path;
	private final AudioPlayMap map;
	private boolean paused;
	/**
	 * Once true, the MediaPlayer is gone, so isPlaying and isPaused answer false without touching
	 * it; release runs at most once.
	 */
	private boolean released;

	AudioPlayer(String path, AudioPlayMap map, final Callback callback) {
		this.path = path;
		this.map = map;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
				callback.onCompleted();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				callback.onError("播放失败");
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
	}

	void start() throws IOException {
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			finish();
			throw e;
		}
	}

	private void finish() {
		map.remove(path, this);
		release();
	}

	synchronized void release() {
		if (!released) {
			released = true;
			player.release();
		}
	}

	public synchronized boolean isPlaying() {
		return !released && player.isPlaying();
	}

	public synchronized boolean isPaused() {
		return !released && paused;
	}

	public synchronized void pause() {
		player.pause();
		paused = true;
	}

	public synchronized void resume() {
		player.start();
		paused = false;
	}
}
