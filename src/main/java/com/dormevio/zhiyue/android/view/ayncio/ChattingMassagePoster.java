/*
 * Posts text, image and audio chat messages through ChattingMessageManager on background tasks and
 * shows a placeholder message at once. Each poster registers in a shared set and takes a new
 * negative session id. Its subclass constructor then adds the placeholder under that id to the
 * manager's message list and calls onAddFackMessage. When the upload ends, the session is replaced
 * by the server message or stopped, and onPostFinished gets the outcome. retry rebuilds a post
 * from a stored message's type, and cancelAll cancels every tracked poster.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpException;

public class ChattingMassagePoster {

	final HashSet<Poster> posters = new HashSet<ChattingMassagePoster.Poster>();
	/**
	 * Session ids count down from -1: the first poster gets -1, the second -2, and so on, with the
	 * atomic counter giving each poster its own id.
	 */
	final AtomicInteger sessionIdGen = new AtomicInteger(-1);

	final ChattingMessageManager msgManager;

	public ChattingMassagePoster(ChattingMessageManager msgManager) {
		this.msgManager = msgManager;
	}

	public static interface Callback {

		void onAddFackMessage(ChattingMessage fakeMessage);

		void onPostFinished(ChattingMessage msg, Exception ex);

	}

	public void postText(String text, Callback callback) {
		new TextPoster(text, callback).execute();
	}

	public void postImage(String image, int orientation, Callback callback) {
		new ImagePoster(image, orientation, callback).execute();
	}

	public void postAudio(String audioPath, int seconds, Callback callback) {
		new AudioPoster(audioPath, seconds, callback).execute();
	}

	/**
	 * The type codes match those the posters give their placeholders: 0 is text, 1 is an image
	 * with getSecond as the rotation, and 2 is audio with getSecond as the length. A null message
	 * or any other type does nothing. A retry is a new post with a new session id and a new
	 * placeholder.
	 */
	public void retry(ChattingMessage msg, Callback callback) {
		if (msg != null) {
			switch (msg.getType()) {

			case 0:
				postText(msg.getMessage(), callback);
				break;

			case 1:
				postImage(msg.getMessage(), msg.getSecond(), callback);
				break;

			case 2:
				postAudio(msg.getMessage(), msg.getSecond(), callback);
				break;

			}
		}
	}

	public void cancelAll() {
		for (Poster p : posters) {
			if (!p.isCancelled()) {
				p.cancel(true);
			}
		}
		posters.clear();
	}

	private class TextPoster extends Poster {

		final String text;

		private TextPoster(String text, Callback callback) {
			super(callback);
			this.text = text;
			// Called only after the fields are set, because posttingMessage reads text; called
			// from the Poster constructor, it would see null.
			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post() throws NetworkUnusableException,
				IOException, HttpException, DataParserException {
			return msgManager.uploadMpText(text);
		}

		@Override
		protected ChattingMessage posttingMessage() {
			return new ChattingMessage(text, 0, 0);
		}

	}

	private class ImagePoster extends Poster {

		final String imageFile;
		final int rotate;

		public ImagePoster(String imageFile, int rotate, Callback callback) {
			super(callback);
			this.imageFile = imageFile;
			this.rotate = rotate;
			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post() throws NetworkUnusableException,
				IOException, HttpException, DataParserException {
			return msgManager.uploadMpImage(imageFile, rotate);
		}

		@Override
		protected ChattingMessage posttingMessage() {
			return new ChattingMessage(imageFile, 1, rotate);
		}

	}

	private class AudioPoster extends Poster {

		final String audioFile;
		final int len;

		private AudioPoster(String audioFile, int len, Callback callback) {
			super(callback);
			this.audioFile = audioFile;
			this.len = len;
			addPosttingMessage();
		}

		@Override
		protected ChattingMessage post() throws NetworkUnusableException,
				IOException, HttpException, DataParserException {
			return msgManager.uploadMpAudio(audioFile, len);
		}

		@Override
		protected ChattingMessage posttingMessage() {
			return new ChattingMessage(audioFile, 2, len);
		}

	}

	private abstract class Poster extends
			AsyncTask<Void, Void, Result> {

		final Callback callback;
		/**
		 * Key that links the placeholder in the message list to the outcome of this upload.
		 */
		final int sessionId;

		public Poster(Callback callback) {
			// Registering at construction lets cancelAll reach the poster before it has started
			// running.
			posters.add(this);
			this.callback = callback;
			this.sessionId = sessionIdGen.getAndDecrement();
		}

		@Override
		protected void onCancelled(Result result) {
			super.onCancelled(result);
			// A poster cancelled before it ran has no result.
			if (result != null && result.message != null) {
				msgManager.getChattingMessages().updateSession(sessionId, result.message);
			} else if (msgManager.getChattingMessages() != null) {
				// Otherwise the placeholder stops as failed, so it can be posted again.
				msgManager.getChattingMessages().stopSession(sessionId);
			}
			posters.remove(this);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			posters.remove(this);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (msgManager.getChattingMessages() != null) {
				// An upload counts as successful only with no exception and a non-null message;
				// anything else stops the session.
				if (result.exception == null && result.message != null) {
					msgManager.getChattingMessages().updateSession(sessionId, result.message);
				} else {
					msgManager.getChattingMessages().stopSession(sessionId);
				}

				if (callback != null) {
					callback.onPostFinished(result.message, result.exception);
				}
				posters.remove(this);
			}

		}

		@Override
		protected Result doInBackground(Void... v) {
			// Catches every exception, so onPostExecute always gets a Result, with message left
			// null on failure.
			Result result = new Result();
			try {
				result.message = post();
				result.exception = null;
			} catch (Exception e) {
				e.printStackTrace();
				result.exception = e;
			}
			return result;
		}

		protected void addPosttingMessage() {
			// The placeholder is added only when the manager has a message list, but the callback
			// is told about it in either case.
			ChattingMessage msg = posttingMessage();
			if (msgManager.getChattingMessages() != null) {
				msgManager.getChattingMessages().addSession(sessionId, msg);
			}
			if (callback != null) {
				callback.onAddFackMessage(msg);
			}
		}

		protected abstract ChattingMessage posttingMessage();

		protected abstract ChattingMessage post() throws NetworkUnusableException, IOException, HttpException, DataParserException;

	}

	private class Result {

		ChattingMessage message;
		Exception exception;

	}

}
