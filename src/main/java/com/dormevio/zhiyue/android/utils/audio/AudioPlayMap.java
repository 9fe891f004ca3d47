package com.dormevio.zhiyue.android.utils.audio;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个界面的播放器, keyed by the file path. A player stays here while it plays or is paused.
 */
public class AudioPlayMap {

	private final Map<String, AudioPlayer> players = new HashMap<String, AudioPlayer>();

	public synchronized AudioPlayer get(String path) {
		return players.get(path);
	}

	public synchronized int size() {
		return players.size();
	}

	/**
	 * Starts playing the file; a player already playing that path is released first.
	 */
	public AudioPlayer play(String path, AudioPlayer.Callback callback) throws IOException {
		AudioPlayer player = new AudioPlayer(path, this, callback);
		AudioPlayer old;
		synchronized (this) {
			// Only the map update is locked. The old player is released and the new one started
			// outside the lock.
			old = players.put(path, player);
		}
		if (old != null)
			old.release();
		player.start();
		return player;
	}

	synchronized void remove(String path, AudioPlayer player) {
		// The path is removed only while it still maps to this player, so a finished old player
		// cannot drop its replacement.
		if (players.get(path) == player)
			players.remove(path);
	}

	/**
	 * Stops and releases every player.
	 */
	public synchronized void recycle() {
		for (AudioPlayer player : players.values())
			player.release();
		players.clear();
	}
}
