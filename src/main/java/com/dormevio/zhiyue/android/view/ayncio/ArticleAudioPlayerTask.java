package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Prepares and starts playing an audio file in the screen's player map, keyed by its absolute
 * path; the player reports completion and errors on the main thread.
 */
public class ArticleAudioPlayerTask extends AsyncTask<Void, Void, String> {

	public interface Callback extends AudioPlayer.Callback {
		public void onStarted(String error);
	}

	private final File audioFile;
	private final AudioPlayMap players;
	private Callback callback;

	public ArticleAudioPlayerTask(File audioFile, AudioPlayMap players) {
		this.audioFile = audioFile;
		this.players = players;
	}

	public ArticleAudioPlayerTask setCallBack(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Returns the error, or null once playback runs.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			// The callback goes to the player here, so set it before execute. onPostExecute calls
			// it without a check.
			players.play(audioFile.getAbsolutePath(), callback);
			return null;
		} catch (IOException e) {
			// Only an IOException becomes this message; no other exception is caught here.
			return "播放失败";
		}
	}

	@Override
	protected void onPostExecute(String error) {
		super.onPostExecute(error);
		// A failed start resets the view through onError; a started one stays playing.
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onStarted(null);
		}
	}
}
